package com.jalvodex.chapp.util;

import com.jalvodex.chapp.type.PushListener;

import java.util.ArrayList;

public class PushManager {

	private static PushManager manager;
	private ArrayList<PushListener> pushManager = null;

	public PushManager() {
		if (pushManager == null) {
			pushManager = new ArrayList<PushListener>();
		}
	}

	/**
	 * Lazily creates one shared instance, with no locking around the first creation.
	 */
	public static PushManager getInstance() {
		if (manager == null) {
			manager = new PushManager();
		}

		return manager;
	}

	/**
	 * Returns the live list, so callers add and remove listeners on it directly.
	 */
	public ArrayList<PushListener> getList() {
		return pushManager;
	}
}
