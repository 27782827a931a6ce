/*
 * Loads a bitmap from a URL into an ImageView, using the inherited cache first and otherwise an
 * AsyncTask download whose result is scaled to fit the device width. While a download runs, the
 * view holds a DownloadDrawable that shows the placeholder and points back to its task, so the
 * view's own drawable is the only link between a view and its pending load. A new request for the
 * same view cancels the older task unless it asks for the same URL. A finished task writes to the
 * view only if it is still that link.
 */
package com.jalvodex.chapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.network.ImageLoader;

import java.util.Objects;

public class VideoBitmapLoader  extends ImageLoader {
	
	/**
	 * Kept from the latest loadBitmapTo call because resizeBitmap reads the display width from it
	 * when a download finishes.
	 */
	private Context mContext;

	public void loadBitmapTo(Context context, final String url,
			final ImageView imageView, Drawable placeholder) {
		
		mContext = context;
		
		// The placeholder is drawn into a bitmap of its intrinsic size so that DownloadDrawable, a
		// BitmapDrawable, can show it; with no placeholder it wraps null.
		Bitmap placeBitmap = null;
		if (placeholder != null) {
			placeBitmap = Bitmap.createBitmap(placeholder.getIntrinsicWidth(),
					placeholder.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(placeBitmap);
			placeholder.setBounds(0, 0, placeholder.getIntrinsicWidth(),
					placeholder.getIntrinsicHeight());
			placeholder.draw(canvas);
		}
		
		Bitmap image = getBitmapCache(url);
		if(image != null) {
			imageView.setImageBitmap(image);		
			imageView.setBackgroundResource(R.color.black);
		} else {
			// This returns false when a load of the same url is already pending on this same view.
			// The pending load is then kept and no new task starts.
			if (cancleBimapLoadTask(imageView, url)) {
				try {
					// The drawable is set on the view before execute, so this task's onPostExecute
					// and any later request for this view find the task through
					// getBitmapTaskByView.
					final BitmapLoadTask task = new BitmapLoadTask(imageView);
					final DownloadDrawable downloadedDrawable = new DownloadDrawable(
							task, placeBitmap);
					imageView.setImageDrawable(downloadedDrawable);
					task.bitmapUrl = url;
					task.execute(url);
				} catch (Exception e) {
					Log.e("BitmapLoader", e.toString());
				}
			}
		}
	}
	
	private boolean cancleBimapLoadTask(final ImageView newView, String url) {
		final BitmapLoadTask mThumbTask = getBitmapTaskByView(newView);
		if (mThumbTask != null) {
			final ImageView oldView = mThumbTask.imageView;
			if (newView != null && newView == oldView && Objects.equals(url, mThumbTask.bitmapUrl)) {
				return false;
			} else {
				// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the old
				// task's bitmap is neither shown nor cached.
				mThumbTask.cancel(true);
			}
		}
		return true;
	}

	private BitmapLoadTask getBitmapTaskByView(final ImageView imageView) {
		final Drawable downloadedDrawable = imageView.getDrawable();
		if (downloadedDrawable instanceof DownloadDrawable) {
			final DownloadDrawable downloadedBitmap = (DownloadDrawable) downloadedDrawable;
			return downloadedBitmap.getBitmapTask();
		}
		return null;
	}
	
	private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		
		public String bitmapUrl;
		public ImageView imageView;
		
		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}
		
		@Override
		protected void onPreExecute() {
			imageView.setBackgroundResource(R.drawable.img_thumbnail_loding);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			bitmapUrl = params[0];
			return downloadBitmap(bitmapUrl);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A later loadBitmapTo on this view replaces its drawable, so a result for an earlier
			// URL is dropped here.
			if (this == getBitmapTaskByView(imageView)) {
				Bitmap displayBitmap = resizeBitmap(bitmap);
				
				imageView.setImageBitmap(displayBitmap);
				imageView.setBackgroundResource(R.color.black);
				// The scaled bitmap is cached, not the downloaded one, so cache hits skip
				// resizing.
				addBitmapToCache(this.bitmapUrl, displayBitmap);
			}
		}

	}
	
	private static class DownloadDrawable extends BitmapDrawable {

		private final BitmapLoadTask mTask;

		public DownloadDrawable(BitmapLoadTask task, Bitmap bitmap) {
			super(bitmap);
			mTask = task;
		}

		public BitmapLoadTask getBitmapTask() {
			return mTask;
		}

	}


	/**
	 * Scales only down, keeping the aspect ratio: landscape images are fitted to the device width,
	 * and portrait or square images to a 16:9 height of that width. With a 1080 pixel wide device
	 * the cell is 1080 by 607, so 1920x1080 becomes 1080x607, 720x1280 becomes 341x607, and
	 * 640x360 is returned unchanged.
	 */
	private Bitmap resizeBitmap(Bitmap sourceBmp) {
		
		float density = mContext.getResources().getDisplayMetrics().density;
		
		int cellWidth = Utils.getDeviceWidthPixcel(mContext);
		// Integer arithmetic truncates before the floor, e.g. 1080*9/16 gives 607.
		int cellHeight = (int) Math.floor(cellWidth*9/16);
		
		int bWidth = sourceBmp.getWidth();
		int bHeight = sourceBmp.getHeight();
		
		int dWidth = bWidth;
		int dHeight = bHeight;
		
		Bitmap newBitmap = sourceBmp;
		
		Logger.d("cellWidth : " + cellWidth + ", cellHeight : " +cellHeight);
		Logger.d("bWidth : " + bWidth + ", bHeight : " +bHeight);
		
		// Adjust bitmap size
		if(bWidth > bHeight) {

			if(cellWidth < bWidth) {
				dWidth = cellWidth;
				dHeight = dWidth*bHeight/bWidth;
				
				newBitmap = Bitmap.createScaledBitmap(sourceBmp, dWidth, dHeight, false);
			}
						
		} else {
			if(cellHeight < bHeight) {
				dHeight = cellHeight;
				dWidth = dHeight*bWidth/bHeight;
				
				newBitmap = Bitmap.createScaledBitmap(sourceBmp, dWidth, dHeight, false);
			}
		}
		
		return newBitmap;
	}
	
}
