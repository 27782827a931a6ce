/*
 * Loads an image URL into an ImageView, either from the cache reached through the inherited
 * getBitmapCache or by a background download whose result is shown and then cached. While
 * downloading, the view shows a placeholder built from the optional default drawable, and that
 * placeholder carries the task. A new request on the same view cancels a pending task for a
 * different URL but leaves one for the same URL running. On completion the task draws only if the
 * view's placeholder still names it, so recycled views don't get stale images.
 */
package com.jalvodex.chapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.jalvodex.chapp.network.ImageLoader;

import java.util.Objects;

public class BitmapLoader extends ImageLoader {

	/**
	 * The default drawable is rasterized at its intrinsic size into an ARGB_8888 bitmap for the
	 * placeholder; with a null drawable the placeholder is empty. This happens even when a cached
	 * bitmap is then used.
	 */
	public void loadBitmapTo(String bitmapUrl, ImageView imageView, Drawable drawable) {
		Bitmap bitmap = null;
		if(drawable != null) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		
		Bitmap cachedImage = getBitmapCache(bitmapUrl);

		// A cache hit replaces any placeholder directly, so an earlier task on this view will find
		// it no longer owns the view and will not draw.
		if (cachedImage != null) {
			imageView.setImageBitmap(cachedImage);
		} else {
			// No new task starts while this view already has one pending for the same URL.
			if (cancleBimapLoadTask(imageView, bitmapUrl)) {
				try {
					BitmapLoadTask task = new BitmapLoadTask(imageView);
					DownloadDrawable downloadedDrawable = new DownloadDrawable(task,bitmap);
					imageView.setImageDrawable(downloadedDrawable);
					// bitmapUrl is set before execute so cancleBimapLoadTask can compare URLs
					// while the task is still waiting to run; doInBackground sets it again from
					// the same argument.
					task.bitmapUrl = bitmapUrl;
					task.execute(bitmapUrl);
				} catch (Exception e) {
					Log.e("BitmapLoader", e.toString());
				}
			}
		}
	}

	/**
	 * Returns true when a new task may start. A pending task on this same view for the same URL is
	 * kept and false is returned; any other pending task is cancelled.
	 */
	private boolean cancleBimapLoadTask(ImageView oldImageView, String url) {
		boolean cancle = true;
		BitmapLoadTask mThumbTask = getBitmapTaskByView(oldImageView);
		if (mThumbTask != null) {
			ImageView _oldImageView = mThumbTask.imageView;
			// The task was found through this view's own drawable, so its view normally matches
			// and the URL decides. Example: the view is waiting on a.jpg; a request for b.jpg
			// cancels that task and returns true, while a repeat request for a.jpg returns false.
			if ((oldImageView != null) && (oldImageView == _oldImageView) && Objects.equals(url, mThumbTask.bitmapUrl)) {
				cancle = false;
			} else {
				mThumbTask.cancel(true);
			}
		}
		return cancle;
	}

	/**
	 * Keeps its target view and URL so onPostExecute can check ownership and cache under the right
	 * key.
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
			BitmapLoadTask downloadTask = getBitmapTaskByView(imageView);
			if (this == downloadTask) {
				imageView.setImageBitmap(bitmap);
				// A task whose view has moved on neither shows nor caches its bitmap; a cancelled
				// AsyncTask gets onCancelled instead of this method.
				addBitmapToCache(bitmapUrl, bitmap);
			}
		}
	}
	
	/**
	 * Placeholder that draws the default bitmap, or nothing, and carries the task that will
	 * replace it.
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
