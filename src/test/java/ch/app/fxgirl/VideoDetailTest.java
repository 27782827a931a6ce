/*
 * Robolectric tests that open the video detail screen with the intent extras vid and playlist_id,
 * then check the list, player WebView, dialogs and started intents it produces. Each test runs
 * against a ReplacementServer started in setUp, and the titles, counts and error texts asserted
 * here come from that server's data. When a test needs a failing, bare or stalled reply, it starts
 * a second HttpServer through AppRun. In a finally block it then points http.proxyPort back at the
 * replacement server before stopping that second server, so the rest of the test and tearDown see
 * the usual server. The helpers at the end build and resume the activity, set the Wi-Fi state,
 * press dialog buttons and call the player bridge by reflection.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalvodex.chapp.activity.VideoDetailActivity;
import com.jalvodex.chapp.entity.VideoData;
import com.mgoonmedia.util.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		// A new server per test gives fresh request, play-count and push-key records, and start()
		// points the JVM's HTTP proxy at it.
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		// stop() clears the proxy properties only while they still name this server's port, which
		// is why every test that swaps in another server restores the port first.
		server.stop();
	}

	@Test
	public void showsTheVideoPlaysOnWifiListsAndPagesItsPlaylistAndOpensARow() throws Exception {
		wifi(true);
		VideoDetailActivity a = open(1030, 503);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.vd_listview)).getRefreshableView();
		// Twelve of these rows are one page at the server's default pagesize of 12; the 2 + 1 rows
		// on top are counted by the adapter besides the videos.
		AppRun.waitUntil("the related videos", () -> list.getAdapter().getCount() == 2 + 1 + 12);
		assertEquals("Late Night Lo-fi Beats", AppRun.text(list, R.id.video_detail_title));
		// The server sends cdate as the video's date at 12:00 UTC in epoch millis, so formatting
		// the same instant in the default zone gives the date text the screen is expected to show.
		long day = LocalDate.parse("2024-07-15").atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
		// The play count is shown with a thousands separator, so 2590 plays appears as 2,590.
		assertEquals("Plays : 2,590 / " + new SimpleDateFormat("yyyy.MM.dd").format(day), AppRun.text(list, R.id.video_detail_info));
		View desc = list.findViewById(R.id.video_detail_desc);
		View more = list.findViewById(R.id.video_detail_desc_more);
		// The description starts hidden, and each click on the more view flips it between GONE and
		// VISIBLE.
		assertEquals(View.GONE, desc.getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, desc.getVisibility());
		assertEquals("A relaxed music clip for studying.", AppRun.text(list, R.id.video_detail_desc));
		more.performClick();
		assertEquals(View.GONE, desc.getVisibility());

		WebView wv = a.findViewById(R.id.web_view_video);
		ShadowWebView web = shadowOf(wv);
		assertTrue(web.getLastLoadedUrl().startsWith("http://www.videoapp.example/play/view/app/1030?"));
		// The page is not rendered here, so the finished-page callback is invoked by hand; with
		// Wi-Fi connected it should answer by loading the playerPlay script URL.
		web.getWebViewClient().onPageFinished(wv, web.getLastLoadedUrl());
		assertEquals("javascript:playerPlay()", web.getLastLoadedUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The first playlist request must ask for page 1 of playlist 503.
		assertTrue(server.requests().stream().anyMatch(u -> u.contains("/videoList?") && u.contains("&playlist_id=503&page=1&")));
		// A one-element array lets the lambda count calls. Each answer is the counter followed by
		// oops, for example 0oops, which is not JSON.
		int[] failed = { 0 };
		HttpServer broken = AppRun.answerWith(() -> failed[0]++ + "oops");
		try {
			// A drag on the list from y 10 to y 310 asks for the next page, which reaches the
			// broken server.
			AppRun.drag(a.findViewById(R.id.vd_listview), 10, 310);
			// This waits until exactly one request has hit the broken server before settling.
			AppRun.waitUntil("the failed page", () -> failed[0] == 1);
			AppRun.settle();
		} finally {
			// Points the proxy back at the replacement server so the next drag and tearDown reach
			// it.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			broken.stop(0);
		}
		// The failed attempt must leave page 2 still to load, so this drag has to request page=2
		// again.
		AppRun.drag(a.findViewById(R.id.vd_listview), 10, 310);
		// Page 2 at size 12 brings the last 2 of playlist 503's 14 videos: 2 + 1 + 14 rows.
		AppRun.waitUntil("the second page", () -> list.getAdapter().getCount() == 2 + 1 + 14);
		assertTrue(server.requests().stream().anyMatch(u -> u.contains("&playlist_id=503&page=2&")));

		// The row is read before the click, so the expected id comes from the same adapter
		// position the click opens.
		VideoData row = (VideoData) list.getItemAtPosition(4);
		list.performItemClick(null, 4, 4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(row.getId(), next.getLongExtra("vid", 0));
		assertEquals(503, next.getIntExtra("playlist_id", 0));
		// Opening a related video starts a new detail screen and finishes this one.
		assertTrue(a.isFinishing());
	}

	@Test
	public void playbackResumesOnReturnAndAfterTheUnlockWhenLocked() {
		wifi(true);
		ActivityController<VideoDetailActivity> c = start(1030, 503);
		WebView wv = c.get().findViewById(R.id.web_view_video);
		AppRun.waitUntil("the player page", () -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("/play/view/app/1030?"));
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertEquals("javascript:playerPlay()", shadowOf(wv).getLastLoadedUrl());

		// Pausing must pause the player through a script URL, and resuming must play it again.
		c.pause();
		assertEquals("javascript:playerPause()", shadowOf(wv).getLastLoadedUrl());
		c.resume();
		assertEquals("javascript:playerPlay()", shadowOf(wv).getLastLoadedUrl());

		c.pause();
		KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
		// With the keyguard in restricted input mode, resume keeps the player paused.
		shadowOf(keyguard).setInRestrictedInputMode(true);
		c.resume();
		assertEquals("javascript:playerPause()", shadowOf(wv).getLastLoadedUrl());
		shadowOf(keyguard).setInRestrictedInputMode(false);
		// The first USER_PRESENT broadcast must resume play. Loading about:blank afterwards leaves
		// a marker, so the second broadcast, which still finds about:blank last, shows the player
		// is not told to play a second time.
		for (String expected : new String[] { "javascript:playerPlay()", "about:blank" }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			AppRun.idleFor(10);
			assertEquals(expected, shadowOf(wv).getLastLoadedUrl());
			wv.loadUrl("about:blank");
		}
	}

	@Test
	public void aDetailThatAPauseCutShortIsAskedAgainOnResume() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer held = AppRun.holdUntil(release);
		ActivityController<VideoDetailActivity> c;
		try {
			// The activity is created and paused while the held server has not been released; only
			// afterwards is the latch counted down and the proxy pointed back.
			c = start(1030, 503).pause();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			release.countDown();
			held.stop(0);
		}
		// Resuming must ask for the video and its playlist again, since the first request never
		// got a usable answer.
		ListView list = ((PullToRefreshListView) c.resume().get().findViewById(R.id.vd_listview)).getRefreshableView();
		AppRun.waitUntil("the video and its playlist", () -> list.getAdapter().getCount() == 2 + 1 + 12);
		assertEquals("Late Night Lo-fi Beats", AppRun.text(list, R.id.video_detail_title));
	}

	@Test
	public void theMoreButtonStillTogglesAfterMoreRelatedVideosArrive() {
		VideoDetailActivity a = open(1030, 503);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.vd_listview)).getRefreshableView();
		AppRun.waitUntil("the related videos", () -> list.getAdapter().getCount() == 2 + 1 + 12);
		list.findViewById(R.id.video_detail_desc_more).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.video_detail_desc).getVisibility());
		// Loading the second page rebuilds the rows, so desc and the more view are looked up again
		// afterwards instead of reused.
		AppRun.drag(a.findViewById(R.id.vd_listview), 10, 310);
		AppRun.waitUntil("the second page", () -> list.getAdapter().getCount() == 2 + 1 + 14);
		View desc = list.findViewById(R.id.video_detail_desc);
		// Only a change of visibility is asserted, since the state after new rows arrive may be
		// either one.
		int before = desc.getVisibility();
		list.findViewById(R.id.video_detail_desc_more).performClick();
		assertNotEquals(before, desc.getVisibility());
	}

	@Test
	public void anUnknownVideoOrNoReplyShowsAnErrorAndOkCloses() throws Exception {
		// Video 9999 is not in the server data, so the video API answers resultCode 400 with the
		// no_video message.
		VideoDetailActivity a = open(9999, 0);
		AppRun.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ERROR(400)", shadowOf(d).getTitle().toString());
		assertEquals("This video does not exist.", shadowOf(d).getMessage().toString());
		// A missing video must never load the player page.
		assertFalse(String.valueOf(shadowOf((WebView) a.findViewById(R.id.web_view_video)).getLastLoadedUrl()).contains("/play/view/"));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// A reply that is not JSON must lead to the generic server error text under a bare ERROR
		// title.
		HttpServer broken = AppRun.answerWith(() -> "oops");
		try {
			VideoDetailActivity b = open(1001, 501);
			// This waits for a dialog other than d, the one left over from the first activity.
			AppRun.waitUntil("the second error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != d);
			AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("ERROR", shadowOf(d2).getTitle().toString());
			assertEquals(b.getString(R.string.alert_server_error), shadowOf(d2).getMessage().toString());
			press(d2, AlertDialog.BUTTON_POSITIVE);
			assertTrue(b.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			broken.stop(0);
		}
	}

	@Test
	public void withoutWifiThePlayerAsksOnceThePageHasLoadedOkPlaysCancelCloses() {
		wifi(false);
		// The same steps run once for OK and once for Cancel, both with Wi-Fi off.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			VideoDetailActivity a = open(1001, 501);
			WebView wv = a.findViewById(R.id.web_view_video);
			AppRun.waitUntil("the player page", () -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("/play/view/app/1001?"));
			shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.alert_not_wifi), shadowOf(d).getMessage().toString());
			// The dialog comes before any play script, so the player page is still the last loaded
			// URL.
			assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/play/view/app/1001?"));
			press(d, button);
			// Only OK leads to playerPlay, and only Cancel finishes the activity.
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, "javascript:playerPlay()".equals(shadowOf(wv).getLastLoadedUrl()));
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, a.isFinishing());
		}
	}

	@Test
	public void marketingLinkAndThePlayerBridge() throws Exception {
		VideoDetailActivity a = open(1014, 501);
		View link = a.findViewById(R.id.layout_video_r_link);
		// The marketing row turns visible only after the video reply arrives.
		AppRun.waitUntil("the marketing link", () -> link.getVisibility() == View.VISIBLE);
		assertEquals("Get the lesson sheet", AppRun.text(link, R.id.video_r_link_text));
		link.performClick();
		assertOpens(a, "http://www.videoapp.example/event/lesson-sheet");

		// This is the object the activity registered under the name JalvodexApp; its methods are
		// called directly, as page script would call them.
		Object bridge = shadowOf((WebView) a.findViewById(R.id.web_view_video)).getJavascriptInterface("JalvodexApp");
		View titleBar = a.findViewById(R.id.view_titlebar_layout);
		call(bridge, "fullscreen");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(View.GONE, titleBar.getVisibility());
		call(bridge, "miniscreen");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(View.VISIBLE, titleBar.getVisibility());

		call(bridge, "openAd", "http://www.videoapp.example/event/player-ad");
		AppRun.idleFor(10);
		assertOpens(a, "http://www.videoapp.example/event/player-ad");

		call(bridge, "shareMVideo");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Guitar Lesson 4: Fingerpicking", send.getStringExtra(Intent.EXTRA_TITLE));
		// The shared text is the title, a space, and the channel page URL ending in the video id.
		assertEquals("Guitar Lesson 4: Fingerpicking http://www.videochannel.example/ch/SampleChannel/v/1014",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// A minimal video reply with no marketing_links, videoFiles or adInfo keys, which the
		// screen must accept without hiding the player or showing a dialog.
		HttpServer bare = AppRun.answerWith(() -> "{\"resultCode\":\"100\",\"posInfo\":{\"errorInfo\":{\"code\":\"NORMAL\"}},\"video\":{\"m_title\":\"Bare Clip\","
				+ "\"m_desc\":\"\",\"thumbnail\":\"\",\"v_duration\":1,\"play_cnt\":1,\"cdate\":1,\"m_category\":1,\"nickname\":\"n\",\"account\":\"a\",\"profileImg\":\"\"}}");
		try {
			VideoDetailActivity b = open(1015, 501);
			WebView player = b.findViewById(R.id.web_view_video);
			AppRun.waitUntil("a video without links, files or ad info", () -> String.valueOf(shadowOf(player).getLastLoadedUrl()).contains("/play/view/app/1015?"));
			assertEquals(View.GONE, b.findViewById(R.id.layout_video_r_link).getVisibility());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			bare.stop(0);
		}
	}

	private static VideoDetailActivity open(long vid, int playlist) {
		return start(vid, playlist).get();
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the returned controller is
	 * already resumed and tests can pause or resume it directly.
	 */
	private static ActivityController<VideoDetailActivity> start(long vid, int playlist) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		i.putExtra("vid", vid);
		i.putExtra("playlist_id", playlist);
		return Robolectric.buildActivity(VideoDetailActivity.class, i).setup();
	}

	/**
	 * Registers a Wi-Fi NetworkInfo in the shadow ConnectivityManager; the last argument sets
	 * whether it counts as connected, together with the detailed state.
	 */
	private static void wifi(boolean on) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	/**
	 * Clicks the button, then idles so that work posted by the click runs before the caller
	 * asserts.
	 */
	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		AppRun.idleFor(10);
	}

	private static void assertOpens(VideoDetailActivity a, String url) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	/**
	 * Chooses the no-argument method or the one taking a single String, so bridge methods called
	 * here take at most one String argument. setAccessible allows calling a public method declared
	 * on a non-public class.
	 */
	private static void call(Object bridge, String name, String... args) throws Exception {
		Method m = args.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}
}
