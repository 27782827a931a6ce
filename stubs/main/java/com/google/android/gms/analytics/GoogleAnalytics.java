/*
 * Stand-in for Google Play services analytics (not served by any registry here): a plain
 * analytics service that only logs its hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process; hands out trackers.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/**
	 * A tracker set up by the given XML resource (its id is only kept for the log).
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
