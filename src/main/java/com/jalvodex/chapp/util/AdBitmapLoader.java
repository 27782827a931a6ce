/*
 * Downloads an ad image in the background and shows it in an ImageView, enlarged by screen density
 * and shrunk to fit the device width. loadBitmapTo first puts a placeholder drawable that holds
 * the task into the view, then starts the task. When the download ends on the UI thread, the task
 * draws only if the view's drawable still holds that same task, so a view reused for a later ad
 * keeps the newer image. Unlike the other loaders here, this one neither reads nor fills the
 * bitmap cache. The Context given to loadBitmapTo is kept in a field that setAdImageView reads
 * later.
 */
package com.jalvodex.chapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.jalvodex.chapp.network.ImageLoader;

public class AdBitmapLoader extends ImageLoader {

	/**
	 * Set on each loadBitmapTo call and read by setAdImageView when a download finishes, so with
	 * several ads loading at once every result uses the context of the latest call.
	 */
	private Context mContext;
	
	/**
	 * Starts a download without checking the cache or cancelling a task already bound to the view;
	 * an exception while starting is logged and the view keeps the empty placeholder.
	 */
	public void loadBitmapTo(Context context,String bitmapUrl, ImageView imageView) {
		this.mContext = context;
		try {
			
			BitmapLoadTask task = new BitmapLoadTask(imageView);
			// The placeholder carries the task, so onPostExecute can tell whether the view still
			// belongs to it. It starts with no bitmap.
			DownloadDrawable downloadedDrawable = new DownloadDrawable(task,null);
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(bitmapUrl);
		} catch (Exception e) {
			Log.e("BitmapLoader", e.toString());
		}
	}

	/**
	 * Multiplies the bitmap size by screen density, then, if the result is wider than the screen,
	 * fits it to the screen width keeping its aspect ratio. Example: a 400x100 bitmap at density
	 * 2.0 becomes 800x200; on a 720-pixel-wide screen the height becomes 200*720/800 = 180 and the
	 * width 720. A null bitmap, as from a failed download, leaves the view as it is.
	 */
	public void setAdImageView(ImageView imageView, Bitmap bitmap) {
		if(bitmap != null ) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int deviceWidth = Utils.getDeviceWidthPixcel(mContext);
			int bWidth = (int) (bitmap.getWidth()*density);
			int bHeight = (int) (bitmap.getHeight()*density);
			
			// Height is scaled first because it needs the old width; integer division truncates
			// the result.
			if(deviceWidth < bWidth) {
				bHeight = bHeight * deviceWidth / bWidth;
				bWidth = deviceWidth;
			}
			
			bitmap = Bitmap.createScaledBitmap(bitmap, bWidth, bHeight, false);
			imageView.setImageBitmap(bitmap);
			// Asks for a new layout pass so the view is measured for the new bitmap size.
			imageView.requestLayout();
		}
	}
	

	/**
	 * Keeps its target view so onPostExecute can check that the view still belongs to this task.
	 */
	private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		public ImageView imageView;
		public String bitmapUrl;

		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		// 백그라운드에서 실행
		@Override
		protected Bitmap doInBackground(String... params) {
			this.bitmapUrl = params[0];
			return downloadBitmap(bitmapUrl);
		}

		// UI THREAD
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view's current drawable names the task that owns it; a later loadBitmapTo on the
			// same view replaces the placeholder, so this older result is dropped.
			BitmapLoadTask downloadTask = getBitmapTaskByView(imageView);
			if (this == downloadTask) {
				setAdImageView(imageView,bitmap);
			}
		}
	}
	
	/**
	 * A BitmapDrawable that also carries its load task; here it is built with a null bitmap, so it
	 * draws nothing until replaced.
	 */
	private static class DownloadDrawable extends BitmapDrawable {
	    private final BitmapLoadTask mTask;

	    public DownloadDrawable(BitmapLoadTask loadTask, Bitmap bitmap) { 
	        super(bitmap);
	        mTask = loadTask;
	    }

	    public BitmapLoadTask getBitmapTask() {
	        return mTask;
	    }
	}

	/**
	 * Returns the task tied to the view's placeholder, or null once a real bitmap or any other
	 * drawable has replaced it.
	 */
	private BitmapLoadTask getBitmapTaskByView(ImageView imageView) {
	    Drawable drawable = imageView.getDrawable();
	    if (drawable instanceof DownloadDrawable) {
	        DownloadDrawable downloadedDrawable = (DownloadDrawable)drawable;
	        return downloadedDrawable.getBitmapTask();
	    }
	    return null;
	}
}
