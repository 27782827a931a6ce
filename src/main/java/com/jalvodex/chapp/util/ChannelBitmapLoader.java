/*
 * Loads channel images into an ImageView the same way as the plain loader: a cache lookup first,
 * otherwise a background download tracked by a placeholder drawable that carries the task. It also
 * resizes the view: its layout height is set from the image's aspect ratio at full device width,
 * with a minimum of 26/79 of that width. Both cache hits and finished downloads go through
 * setImageView, so the height rule applies to each. The Context given to loadBitmapTo is kept in a
 * field and read later for the screen width.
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

import com.jalvodex.chapp.network.ImageLoader;

import java.util.Objects;

public class ChannelBitmapLoader extends ImageLoader {

	/**
	 * Replaced on each loadBitmapTo call; getViewHeight reads it, including when a download
	 * finishes later.
	 */
	private Context mContext;
	
	/**
	 * The default drawable becomes the placeholder bitmap at its intrinsic size; with a null
	 * drawable the placeholder is empty.
	 */
	public void loadBitmapTo(Context context,String bitmapUrl, ImageView imageView, Drawable drawable) {
		this.mContext = context;
		Bitmap bitmap = null;
		if(drawable != null) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		
		Bitmap cachedImage = getBitmapCache(bitmapUrl);

		// A cache hit replaces any placeholder, so a pending task on this view will no longer own
		// it and will not draw.
		if (cachedImage != null) {
			setImageView(imageView,cachedImage);
		} else {
			// A pending task on this view for the same URL blocks a new one.
			if (cancleBimapLoadTask(imageView, bitmapUrl)) {
				try {
					
					BitmapLoadTask task = new BitmapLoadTask(imageView);
					DownloadDrawable downloadedDrawable = new DownloadDrawable(task,bitmap);
					imageView.setImageDrawable(downloadedDrawable);
					// Set before execute so a repeat request can see the URL while the task is
					// still queued.
					task.bitmapUrl = bitmapUrl;
					task.execute(bitmapUrl);
				} catch (Exception e) {
					Log.e("BitmapLoader", e.toString());
				}
			}
		}
	}
	

	/**
	 * Sets the layout height before the bitmap so the next layout pass uses it; the width is left
	 * as it is. The view must already have layout params.
	 */
	private void setImageView(ImageView imageView, Bitmap bitmap) {
		// Written only when Logger has been enabled.
		Logger.d("ChannelBitmapLoader setImageView bitmap : "+bitmap);
		imageView.getLayoutParams().height = getViewHeight(bitmap.getWidth(), bitmap.getHeight());
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Scales the height to the full device width keeping the aspect ratio, but never returns less
	 * than 26/79 of the device width. Example: on a 1080-pixel screen the floor is 1080*26/79 =
	 * 355; a 600x150 image scales to 150*1080/600 = 270, which is raised to 355, while a 600x300
	 * image gives 540 and is kept.
	 */
	private int getViewHeight(int w, int h) {
		int divice_width = mContext.getResources().getDisplayMetrics().widthPixels;
		int default_h = (divice_width * 26 / 79);
		// Multiplying before dividing keeps integer precision.
		int rh = h * divice_width / w;
		
		if (rh < default_h) {
			rh = default_h;
		}
		
		return rh;
	}
	
	/**
	 * Returns true when a new task may start. A pending task on this view for the same URL is kept
	 * and false is returned; a task for any other URL is cancelled.
	 */
	private boolean cancleBimapLoadTask(ImageView oldImageView, String url) {
		boolean cancle = true;
		BitmapLoadTask mThumbTask = getBitmapTaskByView(oldImageView);
		if (mThumbTask != null) {
			ImageView _oldImageView = mThumbTask.imageView;
			if ((oldImageView != null) && (oldImageView == _oldImageView) && Objects.equals(url, mThumbTask.bitmapUrl)) {
				cancle = false;
			} else {
				mThumbTask.cancel(true);
			}
		}
		return cancle;
	}

	/**
	 * Keeps its target view and URL for the ownership check and the cache key.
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
			// Only the task the view's placeholder still names may draw; cancelled tasks get
			// onCancelled instead of this method.
			BitmapLoadTask downloadTask = getBitmapTaskByView(imageView);
			if (this == downloadTask) {
				setImageView(imageView,bitmap);
				
				// Cached after the view is set, under the URL the task downloaded.
				addBitmapToCache(bitmapUrl, bitmap);
			}
		}
	}
	
	/**
	 * Placeholder that draws the default bitmap, or nothing, and carries its pending task.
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
	 * Returns the task tied to the view's placeholder, or null once another drawable has replaced
	 * it.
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
