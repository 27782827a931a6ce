/*
 * Shared holder for a list of PushListener objects: getInstance creates it on the first call, and
 * getList returns the list field itself, so callers add, remove or iterate listeners on it
 * directly.
 */
package com.jalvodex.chapp.util;

import com.jalvodex.chapp.type.PushListener;

import java.util.ArrayList;

public class PushManager {

	private static PushManager instance;
	private ArrayList<PushListener> listeners = null;

	/**
	 * The constructor is public, so an instance built directly has its own list, separate from the
	 * one getInstance returns.
	 */
	public PushManager() {
		if (listeners == null) {
			listeners = new ArrayList<PushListener>();
		}
	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}

		return instance;
	}

	public ArrayList<PushListener> getList() {
		return listeners;
	}
}
