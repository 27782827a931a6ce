/*
 * Stand-in for Google's GCM client library (not served by any registry here): the intent service
 * that turns push broadcasts into the app's four callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * REGISTRATION intents go to onRegistered, onUnregistered or onError; RECEIVE intents go to
 * onMessage. Callbacks run on the service's worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The sender ids are taken for the callers' sake; there is no push service here to check
	 * them with.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/**
	 * The id given at registration is kept, so onUnregistered can name the id being dropped.
	 */
	private void handleRegistration(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);

		if (registrationId != null) {
			prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String oldId = prefs.getString(KEY_REGISTRATION_ID, unregistered);
			prefs.edit().remove(KEY_REGISTRATION_ID).commit();
			onUnregistered(context, oldId);
		} else if (error != null) {
			onError(context, error);
		}
	}
}
