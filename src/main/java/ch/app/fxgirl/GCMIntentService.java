/*
 * Handles the app's GCM push lifecycle. GCMReceiver routes broadcasts here. On registration the
 * service stores the token in shared preferences, reports it with SendPushKeyTask using action
 * "1", and then calls the static listener so SplashActivity can continue. Incoming messages become
 * a single notification that reopens SplashActivity with a PushData parcel. Errors show a toast on
 * the main thread and then also call the listener, so the splash flow goes on after either
 * outcome.
 */
package ch.app.fxgirl;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.PushData;
import com.jalvodex.chapp.network.SendPushKeyTask;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

public class GCMIntentService extends GCMBaseIntentService {

	private Context context;

	/**
	 * Created when the system constructs the service on the main thread, so the error toast posted
	 * here runs on that thread rather than on the worker thread that delivers GCM callbacks.
	 */
	Handler handler = new Handler();
	private String pushToken;

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Static so the listener set by registerID reaches the service instance the system creates.
	 * The last caller replaces any earlier listener; SplashActivity clears it when destroyed.
	 */
	private static OnGCMListener gcmListener;

	public interface OnGCMListener {
		public void requestFinished();
	}

	public GCMIntentService() {
		super(SENDER_ID);
	}

	public void showToast(String text, Context context) {
		handler.post(new DisplayToast(text, context));
	}

	static void setOnGCMListener(OnGCMListener listener) {
		gcmListener = listener;
	}

	/**
	 * The listener is stored before register is called because the answer arrives later in
	 * onRegistered or onError, and both read the static field.
	 */
	public static void registerID(Context context, OnGCMListener listener) {
		setOnGCMListener(listener);
		GCMRegistrar.register(context, SENDER_ID);

	}

	public static void unRegisterID(Context context, OnGCMListener listener) {
		setOnGCMListener(listener);
		GCMRegistrar.unregister(context);
	}

	@Override
	protected void onError(Context context, String msg) {
		showToast(msg, context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			showNotification(context, intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(Context context, Intent intent) {

		// Only the locale "ko" switches to the Korean extras; every other locale keeps the English
		// title and description.
		String locale = Utils.getLocale(context);

		String title = intent.getStringExtra("title_en");
		String msg = intent.getStringExtra("description_en");
		if (locale.equals("ko")) {
			title = intent.getStringExtra("title_ko");
			msg = intent.getStringExtra("description_ko");
		}

		// A missing push_type defaults to "0" before parsing; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String push_type = intent.getStringExtra("push_type");
		if (push_type == null)
			push_type = "0";

		PushData push = new PushData();
		push.setTitle(title);
		push.setDescription(msg);
		push.setPush_type(Integer.parseInt(push_type));
		push.setVideo_link(intent.getStringExtra("video_link"));
		push.setChannel_link(intent.getStringExtra("channel_link"));
		push.setWeb_link(intent.getStringExtra("web_link"));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent splashIntent = new Intent();
		splashIntent.setClass(this, SplashActivity.class);
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		splashIntent.putExtra("pushdata", push);
		Logger.d("GCMIntentService## pushData ");
		Logger.d(push.toString());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// PushData extra with the latest push.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(this);
	
		builder.setAutoCancel(false);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);

		// Notification id 0 is fixed, so each new push replaces the one already shown instead of
		// stacking.
		notificationManager.notify(0, builder.build()); // int은 노티번호를 뜻함.
	}

	@Override
	protected void onRegistered(Context mContext, String registrationId) {
		// The token is saved before SendPushKeyTask reports it. The listener is called last, so
		// SplashActivity's intro request starts only after the preferences hold PUSH_ALARM "Y" and
		// the token.
		this.context = mContext;
		this.pushToken = registrationId;
		Logger.d("push_registration token : " + registrationId);
		savePreperenceValue(PreferenceKey.PUSH_ALARM, "Y");
		savePreperenceValue(PreferenceKey.PUSH_TOKEN, pushToken);
		SendPushKeyTask task = new SendPushKeyTask(this);
		task.execute("1", this.pushToken);
		if (gcmListener != null)
			gcmListener.requestFinished();
	}

	@Override
	protected void onUnregistered(Context mContext, String registrationId) {
		this.context = mContext;
		// Only the token is removed and PUSH_ALARM keeps its value; the server is sent action "0"
		// with the given registration id.
		removePreperenceValue(PreferenceKey.PUSH_TOKEN);
		SendPushKeyTask task = new SendPushKeyTask(this);
		task.execute("0", registrationId);
	}

	public void savePreperenceValue(String key, String value) {
		SharedPreferences prefs = this.getSharedPreferences(
				PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public void removePreperenceValue(String key) {
		SharedPreferences prefs = this.getSharedPreferences(
				PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * GCM에러시 발생하는 메시지
	 *
	 */
	private class DisplayToast implements Runnable {
		String mText;
		Context mContext;

		public DisplayToast(String text, Context context) {
			mText = text;
			mContext = context;
		}

		/**
		 * Calling requestFinished after the toast lets SplashActivity load its intro data even
		 * when registration failed.
		 */
		public void run() {

			Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
			if (gcmListener != null)
				gcmListener.requestFinished();

		}
	}

}
