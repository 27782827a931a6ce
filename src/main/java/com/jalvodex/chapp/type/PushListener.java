/*
 * Single-method callback; PushManager keeps a shared list of these listeners.
 */
package com.jalvodex.chapp.type;

public interface PushListener {
	
	public void onPushListener();
	
}
