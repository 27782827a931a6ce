/*
 * Tests the splash screen's push setup on first and later starts. On the first start, no alarm
 * setting is stored. The splash runs a registration service: it stores a token and "Y", sends the
 * key to the server and then sends the intro request with status 1 and that key. The channel
 * screen opens only after a one-second wait. On later starts, the stored alarm setting is sent as
 * it is, and no service is started. A replacement server is started in setUp and stopped in
 * tearDown.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.config.PreferenceKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private ReplacementServer server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartRegistersForPushThenOpensChannelAfterDelay() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the registration service the splash started.
		AppRun.runStartedService();

		AppRun.waitUntil("the push key on the server", () -> server.pushKeys().size() == 1);
		String token = prefs.getString(PreferenceKey.PUSH_TOKEN, null);
		assertEquals(server.pushKeys().iterator().next(), token);
		assertEquals("Y", prefs.getString(PreferenceKey.PUSH_ALARM, null));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/app/api/set_push_key?") && r.contains("status=1&push_key=" + token)));
		// A stored latest version shows that the intro reply has been handled.
		AppRun.waitUntil("the intro reply", () -> prefs.getString(PreferenceKey.LATEST_VERSION, null) != null);
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/app/api/intro?") && r.contains("status=1&push_key=" + token)));

		// The reply is in, but the one-second delay has not passed yet.
		assertNull("the channel screen waits for the delay", shadowOf(splash).peekNextStartedActivity());
		AppRun.idleFor(1000);
		assertEquals(ChannelActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterStartSkipsRegistration() {
		// A stored "Y" with a key counts as already registered.
		prefs.edit().putString(PreferenceKey.PUSH_ALARM, "Y").putString(PreferenceKey.PUSH_TOKEN, "storedkey").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppRun.openNext(splash, ChannelActivity.class);
		// No service is started when settings are already stored.
		assertNull(shadowOf(app).peekNextStartedService());
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/app/api/intro?") && r.contains("status=1&push_key=storedkey")));

		// Alarm off with no token: the intro request ends with status 0 and an empty push_key.
		prefs.edit().putString(PreferenceKey.PUSH_ALARM, "N").remove(PreferenceKey.PUSH_TOKEN).commit();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppRun.openNext(splash, ChannelActivity.class);
		assertNull(shadowOf(app).peekNextStartedService());
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/app/api/intro?") && r.endsWith("status=0&push_key=")));
		// Neither start in this test sends a registration request.
		assertFalse(server.requests().stream().anyMatch(r -> r.contains("set_push_key")));
	}
}
