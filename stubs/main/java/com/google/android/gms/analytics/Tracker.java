/*
 * Stand-in for Google Play services analytics (not served by any registry here): a plain
 * analytics service that only logs its hits.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits; here a hit is written to the log and goes nowhere else.
 */
public class Tracker {

	private static final String TAG = "Analytics";

	private final int mConfigResId;

	Tracker(int configResId) {
		mConfigResId = configResId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit (tracker 0x" + Integer.toHexString(mConfigResId) + "): " + params);
	}
}
