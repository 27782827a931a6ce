/*
 * Tests of SettingActivity: the language choice, the network and push-alarm checkboxes, and the
 * version line with its update button. They also test that a chosen language reaches later channel
 * requests. setUp stores push alarm "N", so the first click on the push checkbox turns it on. The
 * replacement server records registered push keys, which the tests compare with the token stored
 * in preferences. chooseLanguage picks a row in the language dialog by position (0 Korean, 1
 * English) and checks that the dialog closes.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.activity.SettingActivity;
import com.jalvodex.chapp.config.PreferenceKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ReplacementServer server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		prefs.edit().putString(PreferenceKey.PUSH_ALARM, "N").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void settingsChangeLanguageNetworkAlarmAndPush() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Position 0 stores "ko", and the labels on the open screen change at once.
		chooseLanguage(settings, 0);
		assertEquals("ko", prefs.getString(PreferenceKey.LOCALE, null));
		assertEquals("한국어", text(settings, R.id.setting_now_lanauge));
		assertEquals("설정", text(settings, R.id.sub_title_text));

		// One click on the network checkbox stores "N".
		settings.findViewById(R.id.checkbox_setting_network).performClick();
		assertEquals("N", prefs.getString(PreferenceKey.NETWORK_ALARM, null));

		// Turning push on starts a service. The tests run it, then wait until the server holds
		// exactly one key.
		settings.findViewById(R.id.checkbox_setting_pushalarm).performClick();
		AppRun.runStartedService();
		AppRun.waitUntil("the push key on the server", () -> server.pushKeys().size() == 1);
		String token = prefs.getString(PreferenceKey.PUSH_TOKEN, null);
		assertEquals(server.pushKeys().iterator().next(), token);
		assertEquals("Y", prefs.getString(PreferenceKey.PUSH_ALARM, null));
		// The registration request carries the chosen language, status 1 and the saved token.
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("set_push_key?") && r.contains("language=ko&status=1&push_key=" + token)));

		// Turning push off removes the key from the server and from preferences. The request still
		// sends the old token, with status 0.
		settings.findViewById(R.id.checkbox_setting_pushalarm).performClick();
		AppRun.runStartedService();
		AppRun.waitUntil("the push key removed", () -> server.pushKeys().isEmpty());
		assertNull(prefs.getString(PreferenceKey.PUSH_TOKEN, null));
		assertEquals("N", prefs.getString(PreferenceKey.PUSH_ALARM, null));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("set_push_key?") && r.endsWith("status=0&push_key=" + token)));
	}

	@Test
	@Config(qualifiers = "ko")
	public void englishReachesLaterRequestsAndUpdateOnlyWhenVersionsDiffer() {
		// A latest version of "1.1" differs from the installed "1.0", so the update button opens
		// the store page.
		prefs.edit().putString(PreferenceKey.LATEST_VERSION, "1.1").commit();
		Robolectric.buildActivity(ChannelActivity.class).setup();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		assertEquals("현재 버전 : 1.0/최신 버전 : 1.1", text(settings, R.id.txt_current_version));
		settings.findViewById(R.id.btn_update_version).performClick();
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=ch.app.fxgirl", market.getDataString());

		chooseLanguage(settings, 1);
		assertEquals("en", prefs.getString(PreferenceKey.LOCALE, null));
		assertEquals("English", text(settings, R.id.setting_now_lanauge));
		// Choosing English redraws the version line in English straight away.
		assertEquals("Current : 1.0/Latest : 1.1", text(settings, R.id.txt_current_version));

		prefs.edit().putString(PreferenceKey.LATEST_VERSION, "1.0").commit();
		// Pause and resume make the screen read the latest version again.
		controller.pause().resume();
		assertEquals("Current : 1.0/Latest : 1.0", text(settings, R.id.txt_current_version));
		// performClick returns false because no click listener ran: with equal versions the button
		// does nothing, and nothing is started.
		assertFalse(settings.findViewById(R.id.btn_update_version).performClick());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// The device goes back to Korean, yet the new channel request uses the saved "en". The
		// earlier "ko" request came from the channel screen built at the start of this test.
		RuntimeEnvironment.setQualifiers("ko");
		Robolectric.buildActivity(ChannelActivity.class).setup();
		AppRun.waitUntil("the channel request in English after a restart on a Korean device",
				() -> server.requests().stream().anyMatch(r -> r.contains("/app/api/channel?") && r.contains("language=en")));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/app/api/channel?") && r.contains("language=ko")));
	}

	private static void chooseLanguage(SettingActivity settings, int position) {
		settings.findViewById(R.id.btn_setting_language).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// getView builds the row for that position, so the click has a real row view to pass.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
