package com.jalvodex.chapp.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.jalvodex.chapp.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the bitmap loaders: one memory cache shared by all of them, keyed by URL, and the
 * download.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap getBitmapCache(String url) {
		if (url == null)
			return null;
		return mCache.get(url);
	}

	/**
	 * A failed download (null bitmap) is not cached, so the next request tries again.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null)
			mCache.put(url, bitmap);
	}

	/**
	 * Fetches and decodes the image on the calling thread; returns null on any failure.
	 */
	public Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() >= 400)
				return null;
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Logger.e("##ImageLoader##downloadBitmap : " + url, e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
