/*
 * Downloads images and shows them cropped to a fixed 164x164 circle, using the same
 * cache-or-download flow as the other loaders. While loading, the view shows a placeholder that
 * carries the task, and only the task still named by the view's drawable may draw. The rounded
 * bitmap, not the downloaded one, is cached under the URL, so a cache hit is shown as it is
 * without rounding again. The default drawable used for the placeholder is not rounded. The
 * Context from the latest loadBitmapTo call is kept and used when wrapping the rounded bitmap.
 */
package com.jalvodex.chapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.jalvodex.chapp.network.ImageLoader;

import java.util.Objects;

public class RoundBitmapLoader extends ImageLoader {

	/**
	 * Replaced on each loadBitmapTo call; round reads it after a download finishes.
	 */
	Context context;
	/**
	 * Added to the destination size in round; at 0 the final copy is one-to-one.
	 */
	private final int IMGPADDING = 0;

	public void loadBitmapTo(Context context,String bitmapUrl, ImageView imageView, Drawable drawable) {
		this.context = context;
		Bitmap bitmap = null;
		if(drawable != null) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		
		Bitmap cachedImage = getBitmapCache(bitmapUrl);
		// The cache holds bitmaps that were already rounded.
		if (cachedImage != null) {
			imageView.setImageBitmap(cachedImage);
		} else {
			// A pending task on this view for the same URL blocks a new one.
			if (cancleBimapLoadTask(imageView, bitmapUrl)) {
				try {
					BitmapLoadTask task = new BitmapLoadTask(imageView);
					DownloadDrawable downloadedDrawable = new DownloadDrawable(task,bitmap);
					imageView.setImageDrawable(downloadedDrawable);
					// Set before execute so a repeat request can compare URLs while the task is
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
	 * Turns any image into a 164x164 circle regardless of its aspect ratio: it is scaled without
	 * filtering, drawn through a circle mask, then copied into a second bitmap of the same size.
	 */
	private BitmapDrawable round(Bitmap img) {
		float width = 82*2;
		float height = 82*2;
		Bitmap scaled = Bitmap.createScaledBitmap(img , (int)width, (int)height, false); //사진의 사이즈를 고정한다. 

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true); 
        Bitmap result = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        
        Bitmap output = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output); 
         
        // Fills the inscribed circle centred at (82, 82) with radius 82; only these pixels will
        // take the image.
        canvas.drawCircle(width/2, height/2, width/2, paint);
        // The circle must be drawn before the mode switch: SRC_ATOP paints the image only where
        // the canvas already has pixels, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)); canvas.drawBitmap(scaled, 0,0, paint);

        final Rect src = new Rect(0, 0, (int)width, (int)height);
        // With IMGPADDING at 0, src and dst are the same 164x164 rectangle, so output is copied
        // into result unchanged.
        final Rect dst = new Rect(0, 0, (int)(width+this.IMGPADDING),(int)(height+this.IMGPADDING)); //좌표 위치 조절..
        Canvas canvas2 = new Canvas(result);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setAntiAlias(true);
        canvas2.drawBitmap(output, src, dst, paint2);
		
		return new BitmapDrawable(context.getResources(), result);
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
			BitmapLoadTask downloadTask = getBitmapTaskByView(imageView);
			if (this == downloadTask) {
				// Rounding runs here on the UI thread, and only for the task that still owns the
				// view; cancelled tasks get onCancelled instead of this method.
				BitmapDrawable drawable = round(bitmap);
				imageView.setImageDrawable(drawable);
				addBitmapToCache(bitmapUrl, drawable.getBitmap());
			}
		}
	}
	
	/**
	 * Placeholder that draws the unrounded default bitmap, or nothing, and carries its pending
	 * task.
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
