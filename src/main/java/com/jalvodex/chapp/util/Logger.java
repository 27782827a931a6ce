/*
 * Static wrappers over android.util.Log that write under one fixed tag and do nothing until
 * setLOG(true) is called, since logging starts disabled.
 */
package com.jalvodex.chapp.util;

import android.util.Log;

public class Logger {
	private static boolean LOG = false;
	private static String TAG = "ChannelAndroid";

	public static boolean isLOG() {
		return LOG;
	}

	public static void setLOG(boolean enabled) {
		LOG = enabled;
	}

	public static void d(String msg) {
		if (LOG) {
			Log.d(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (LOG) {
			Log.w(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (LOG) {
			Log.v(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg, Throwable err) {
		if (LOG) {
			Log.e(TAG, msg, err);
		}
	}
}
