/*
 * Startup screen. It applies the saved locale and starts GCM registration when no push choice or
 * no token is stored; otherwise it loads intro data at once. The intro result saves the banner
 * flags and, when a version is present, may stop on a forced-update dialog. Every other path waits
 * one second and opens ChannelActivity. A PushData extra from a notification tap is forwarded
 * there and announced to the PushManager listeners; without one, the intro notice is forwarded
 * instead.
 */
package ch.app.fxgirl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.entity.IntroData;
import com.jalvodex.chapp.entity.PushData;
import com.jalvodex.chapp.entity.Version;
import com.jalvodex.chapp.network.IntroTask;
import com.jalvodex.chapp.type.M_IF_INTRO;
import com.jalvodex.chapp.type.PushListener;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.PushManager;

import java.util.Locale;

public class SplashActivity extends JalvodexActivity implements M_IF_INTRO {

	private IntroData mIntro;

	private int push_type;

	@Override
	protected void onPostResume() {

		super.onPostResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		JalvodexApiConfig.setAppVersion(getCurrentVersion());

		// set locale
		Locale device_locale = this.getResources().getConfiguration().locale;
		Logger.d("SplashActivity##device_locale :" + device_locale.toString());
		changeLocale(getLocale());

		String push_service = getPreferenceString(PreferenceKey.PUSH_ALARM,
				null);
		String push_key = getPreferenceString(PreferenceKey.PUSH_TOKEN, null);
		
		Logger.d("push_service :" + push_service);
		// Registration runs when PUSH_ALARM was never stored, or when it is "Y" but no token is
		// saved. In both cases intro loading waits for GCMIntentService to call requestFinished,
		// which it does from onRegistered or after an error toast. Any other stored value, or "Y"
		// with a token, goes straight to loadIntroData.
		try {
			if (push_service == null
					|| (push_service.equalsIgnoreCase("Y") && push_key == null)) {
				GCMIntentService.registerID(this,
						new GCMIntentService.OnGCMListener() {

							@Override
							public void requestFinished() {
								loadIntroData();
							}
						});
			} else {
				loadIntroData();
			}
		} catch (Exception e) {
			Logger.e("##SplahActivity##push", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hide the navigation bar.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		View decorView = getWindow().getDecorView();
		// The system clears SYSTEM_UI_FLAG_HIDE_NAVIGATION when the user touches the screen, so it
		// is set again on every resume.
		decorView.setSystemUiVisibility(uiOptions);

	}

	public void loadIntroData() {
		IntroTask task = new IntroTask(this);
		task.execute();
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A registration that answers later no longer reaches this screen.
		GCMIntentService.setOnGCMListener(null);
		super.onDestroy();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void updateIntroData(IntroData intro) {
		// The intro is kept for goMain's notice extra. A null intro skips the banner settings and
		// the version check and goes straight to the delayed main screen.
		this.mIntro = intro;

		if (this.mIntro != null) {
			setAdBannerConf(mIntro.getAd_banner());
			setBandBannerConf(mIntro.getBandBanner());
			if (mIntro.getVersion() != null)
				showVesionNotice(mIntro.getVersion());
			else
				delayAndGoMain();
		} else
			delayAndGoMain();
	}

	/**
	 * On failure it returns an empty string and also schedules goMain itself.
	 */
	public String getCurrentVersion() {
		String currentVersion = "";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			currentVersion = packageInfo.versionName;
		} catch (Exception e) {
			Logger.e("intro :: getCurrentVersion",e);
			delayAndGoMain();
		}

		return currentVersion;
	}

	@Override
	public void showVesionNotice(Version version) {
		if (version == null) {
			delayAndGoMain();
			return;
		}

		// Example: with "1.2" installed, a server "1.3" with update_type 3 shows a dialog that
		// only its buttons can close; the same versions with update_type 1 continue to the main
		// screen. LATEST_VERSION is saved before either branch.
		String currVersion = getCurrentVersion();
		savePreferenceString(PreferenceKey.LATEST_VERSION, version.getVersion());
		int update_type = version.getUpdate_type();
		if (currVersion.equals(version.getVersion())) {
			delayAndGoMain();
		} else if (update_type == 3) {
			AlertDialog.Builder versionDlg = new AlertDialog.Builder(this);
			String title = null;
			String msg = null;
		
				// The dialog uses the Korean title and description whatever the device locale.
				title = version.getTitle_ko();
				msg = version.getDescription_ko();
			
			versionDlg.setTitle(title);
			versionDlg.setMessage(msg);
			versionDlg.setCancelable(false);
			versionDlg.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							goMarket();
						}
					});
			versionDlg.setNegativeButton(R.string.alert_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel ends the whole process, so the app does not reach the main
							// screen without updating.
							System.exit(0);
						}
					});
			versionDlg.show();
		} else {
			delayAndGoMain();
		}

	}

	@Override
	public void setAdBannerConf(String yn) {
		savePreferenceString(PreferenceKey.AD_BANNER, yn);

	}

	@Override
	public int getPushStatus() {

		String push_service = getPreferenceString(PreferenceKey.PUSH_ALARM,
				null);
		// An unset preference counts as enabled (1); any stored value other than "Y" gives 0.
		if (push_service == null || push_service.equalsIgnoreCase("Y"))
			return 1;

		return 0;
	}

	@Override
	public String getPushKey() {
		String pushKey = getPreferenceString(PreferenceKey.PUSH_TOKEN, null);
		if (pushKey == null)
			pushKey = "";

		return pushKey;
	}

	@Override
	public void setBandBannerConf(String banner) {

		savePreferenceString(PreferenceKey.AD_BAND_BANNER, banner);
	}

	public void delayAndGoMain() {
		final Handler mGoHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				goMain();
			}
		};

		// Waits 1000 ms through a Handler on the main looper, keeping the splash visible for a
		// second before goMain.
		mGoHandle.sendEmptyMessageDelayed(0, 1000);
	}

	private void goMain() {
		Intent intent = new Intent(this, ChannelActivity.class);
		PushData push_data = getIntent().getParcelableExtra(
				"pushdata");

		if (push_data != null)
			Logger.d("SplashActivity##goMain##push_data::" + "true");
		else
			Logger.d("SplashActivity##goMain##push_data::" + "false");
		// A notification launch takes priority: the PushData is forwarded and each PushListener in
		// PushManager is called; SearchOptionActivity's implementation finishes itself. The intro
		// notice is forwarded only when there is no push.
		if (push_data != null) {
			intent.putExtra("pushdata", push_data);
			for (PushListener push : PushManager.getInstance().getList()) {
				push.onPushListener();
			}
		} else {
			if (mIntro != null && mIntro.getNotice() != null)
				intent.putExtra("notice", mIntro.getNotice());
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from ChannelActivity does not
		// return here.
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
