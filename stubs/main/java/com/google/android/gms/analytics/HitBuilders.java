/*
 * Stand-in for Google Play services analytics (not served by any registry here): a plain
 * analytics service that only logs its hits.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the parameter maps that Tracker.send takes.
 */
public class HitBuilders {

	public static class ScreenViewBuilder {

		private final Map<String, String> mParams = new HashMap<String, String>();

		public ScreenViewBuilder() {
			mParams.put("&t", "screenview");
		}

		public ScreenViewBuilder set(String name, String value) {
			mParams.put(name, value);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}
}
