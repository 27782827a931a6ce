/*
 * Receives GCM broadcasts and hands each one to GCMIntentService by its fully qualified class
 * name.
 */
package ch.app.fxgirl;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		
		return "ch.app.fxgirl.GCMIntentService";
		
	}

}
