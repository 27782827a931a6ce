/*
 * Robolectric tests of the splash screen's intro request. Each test launches SplashActivity
 * against a local HTTP server, waits for the screen it starts, then checks two things: what the
 * reply left in the default shared preferences and what it put on the started intent. setUp stores
 * push alarm "N", so the splash reads the alarm as off, which is the state StartTest shows starts
 * no push registration. Two tests use the replacement server, stopped in finally. The third test
 * answers with a caller-set string instead, so one test can feed three replies through consecutive
 * splash launches.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.Notice;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is already stored when the activity under
		// test reads it during setup.
		prefs.edit().putString(PreferenceKey.PUSH_ALARM, "N").commit();
	}

	@Test
	public void introSavesAdSettingsAndHandsNoticeToChannel() {
		ReplacementServer server = ReplacementServer.start();
		try {
			Intent main = startedBySplash();
			// With the stub server's reply and no version mismatch, the splash moves on to the
			// channel screen.
			assertEquals(ChannelActivity.class.getName(), main.getComponent().getClassName());
			// The three preference values below are written from the intro reply before the next
			// screen is started.
			assertEquals("Y", prefs.getString(PreferenceKey.AD_BANNER, null));
			assertEquals("http://ads.example/band/banner", prefs.getString(PreferenceKey.AD_BAND_BANNER, null));
			assertEquals("1.0", prefs.getString(PreferenceKey.LATEST_VERSION, null));
			// The reply's notice is passed on as a parcelable extra rather than shown on the
			// splash.
			Notice notice = main.getParcelableExtra("notice");
			assertEquals(2, notice.getNotice_type());
			assertEquals("Notice", notice.getTitle());
			assertEquals("New videos every week.", notice.getDescription());
			// No dialog: the installed version and the reported latest version are both "1.0", so
			// no update prompt appears.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.stop();
		}
	}

	@Test
	public void otherVersionWithRequiredUpdateAsksToUpdate() {
		// Makes the installed version 0.9, so it differs from the 1.0 the stub server reports and
		// the required-update path is taken.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		ReplacementServer server = ReplacementServer.start();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// The dialog exists only after the reply is handled, so the test polls instead of
			// asserting right after setup.
			AppRun.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// Not cancelable, so the user cannot dismiss the prompt and slip past it to the app.
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			// Idling 1.5 s passes the splash delay (1 s is enough in StartTest), so a missing
			// channel screen proves the dialog holds the flow.
			AppRun.idleFor(1500);
			assertNull("no channel screen behind the dialog", shadowOf(splash).peekNextStartedActivity());

			// Pressing the positive button opens the store page through ACTION_VIEW and finishes
			// the splash.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.idleFor(0);
			Intent market = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=ch.app.fxgirl", market.getDataString());
			assertTrue(splash.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void introRepliesWithoutNoticeOrRequiredUpdateGoStraightToMain() throws Exception {
		// A one-element array lets the server lambda read a reply that the test replaces between
		// launches. This first reply has no notice, ad_banner "N", no ad_banner_tag and an
		// optional update to 2.0.
		String[] reply = {"{\"resultCode\":\"100\",\"resultMsg\":\"\",\"ad_banner\":\"N\",\"notice\":null,\"version\":"
				+ "{\"version\":\"2.0\",\"update_type\":1,\"update_type_name\":\"optional\",\"title_ko\":\"t\",\"title_en\":\"t\","
				+ "\"description_ko\":\"d\",\"description_en\":\"d\"}}"};
		HttpServer fixed = AppRun.answerWith(() -> reply[0]);
		try {
			Intent main = startedBySplash();
			assertEquals(ChannelActivity.class.getName(), main.getComponent().getClassName());
			// No notice in the reply means no "notice" extra. A missing ad_banner_tag leaves the
			// band banner preference unset.
			assertFalse(main.hasExtra("notice"));
			assertEquals("N", prefs.getString(PreferenceKey.AD_BANNER, null));
			assertNull(prefs.getString(PreferenceKey.AD_BAND_BANNER, null));
			assertEquals("2.0", prefs.getString(PreferenceKey.LATEST_VERSION, null));

			// The second reply has a null version and a web notice (type 5).
			reply[0] = "{\"resultCode\":\"100\",\"resultMsg\":\"\",\"ad_banner\":\"Y\",\"version\":null,\"ad_banner_tag\":null,\"notice\":"
					+ "{\"notice_type\":5,\"notice_type_name\":\"web\",\"title\":\"Sale\",\"description\":\"Open\",\"video_link\":\"\","
					+ "\"channel_link\":\"\",\"web_link\":\"http://www.videoapp.example/sale\"}}";
			main = startedBySplash();
			assertEquals("http://www.videoapp.example/sale", ((Notice) main.getParcelableExtra("notice")).getWeb_link());
			assertEquals("Y", prefs.getString(PreferenceKey.AD_BANNER, null));
			// A null version leaves the stored "2.0" from the first launch untouched.
			assertEquals("2.0", prefs.getString(PreferenceKey.LATEST_VERSION, null));

			// A reply that is not JSON still lets the splash go on to the channel screen, with no
			// notice and no dialog.
			reply[0] = "server error";
			main = startedBySplash();
			assertEquals(ChannelActivity.class.getName(), main.getComponent().getClassName());
			assertFalse(main.hasExtra("notice"));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			fixed.stop(0);
			// Clears the JVM-wide HTTP proxy properties, so later HTTP in this JVM does not go to
			// a proxy setting left from this test.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Builds a fresh splash each call and polls until it starts an activity. The array carries the
	 * intent assigned inside the lambda back out.
	 */
	private Intent startedBySplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		AppRun.waitUntil("the channel screen to be started", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}
}
