/*
 * Tests how ChannelActivity handles a "notice" or "pushdata" extra. The item's title is shown in
 * an alert dialog, and pressing OK opens a video, opens a web page or closes the screen, depending
 * on the item's type. clickOk is the shared step: it checks the latest dialog's title, clicks its
 * positive button and returns whatever screen was started. The last test follows a push broadcast
 * through a notification and the splash screen to that same dialog. A replacement server runs for
 * each test, started in setUp and stopped in tearDown.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.activity.VideoDetailActivity;
import com.jalvodex.chapp.activity.WebViewActivity;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.Notice;
import com.jalvodex.chapp.entity.PushData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndPushTest {

	private ReplacementServer server;
	private Application app;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void videoNoticeOpensTheVideo() {
		// Type 3 is a video notice. Its video_link string "1014" arrives on the video screen as
		// the long extra "vid" 1014.
		ChannelActivity channel = channelWith("notice", notice(3, "New video", "Watch it", "1014", "SampleChannel", null));
		Intent next = clickOk(channel, "New video");
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1014L, next.getLongExtra("vid", 0));
	}

	@Test
	public void noticeAndPushTypesLeadWhereTheySay() {
		ChannelActivity channel = channelWith("notice", notice(2, "Notice", "Closing", "", "", ""));
		// A type 2 notice cannot be dismissed with back; OK is the only way out.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		clickOk(channel, "Notice");
		// OK on a type 2 notice finishes the channel screen instead of opening another.
		assertTrue(channel.isFinishing());

		// Type 5 sends its web_link to WebViewActivity as the "url" extra.
		channel = channelWith("notice", notice(5, "Sale", "Open it", "", "", "http://www.videoapp.example/sale"));
		Intent next = clickOk(channel, "Sale");
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.videoapp.example/sale", next.getStringExtra("url"));

		// The count of dialogs shown so far is the baseline, because the dialog shadows keep
		// earlier dialogs from this test.
		int shown = ShadowDialog.getShownDialogs().size();
		// A title of a single space counts as blank, so no dialog is added.
		channelWith("notice", notice(5, " ", "No title", "", "", "http://www.videoapp.example/sale"));
		assertEquals("a blank notice shows nothing", shown, ShadowDialog.getShownDialogs().size());

		PushData push = new PushData();
		push.setPush_type(1);
		push.setTitle("New video");
		push.setDescription("Out now");
		push.setVideo_link("1001");
		push.setChannel_link("SampleChannel");
		// The intent carries both a push and a notice. Exactly one new dialog shows the push
		// title, so the push is shown instead of the notice.
		Intent intent = new Intent(app, ChannelActivity.class).putExtra("pushdata", push)
				.putExtra("notice", notice(2, "Notice", "Closing", "", "", ""));
		channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		assertEquals("the push replaces the notice", shown + 1, ShadowDialog.getShownDialogs().size());
		next = clickOk(channel, "New video");
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		// Push type 1 behaves like a video notice: "1001" becomes vid 1001.
		assertEquals(1001L, next.getLongExtra("vid", 0));
	}

	@Test
	public void pushMessageNotifiesAndReachesTheChannelScreen() {
		// Korean locale, alarm on and a stored key set the conditions the notification is checked
		// under. Its texts come from the _ko extras.
		app.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE).edit().putString(PreferenceKey.LOCALE, "ko")
				.putString(PreferenceKey.PUSH_ALARM, "Y").putString(PreferenceKey.PUSH_TOKEN, "key1").commit();
		// A channel screen already open before the push arrives. It is later checked to be
		// finishing.
		ChannelActivity open = Robolectric.buildActivity(ChannelActivity.class).setup().get();

		// The push RECEIVE action, addressed to this package, with push_type sent as the string
		// "3".
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("title_ko", "새 소식").putExtra("title_en", "News").putExtra("description_ko", "할인 중")
				.putExtra("description_en", "On sale").putExtra("push_type", "3").putExtra("video_link", "")
				.putExtra("web_link", "http://www.videoapp.example/sale"));
		// Runs the service started by the broadcast handling, which posts the notification.
		AppRun.runStartedService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitUntil("the notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("새 소식", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("할인 중", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the notification targets the splash screen, not the channel screen directly.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
		ChannelActivity channel = AppRun.openNext(splash, ChannelActivity.class);
		PushData push = channel.getIntent().getParcelableExtra("pushdata");
		assertEquals(3, push.getPush_type());
		// Opening the pushed screen closes both the older channel screen and the splash.
		assertTrue("the open screens are closed", open.isFinishing() && splash.isFinishing());
		push.setId(7);
		Parcel parcel = Parcel.obtain();
		push.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading. Otherwise createFromParcel would start reading at the
		// end of the written data.
		parcel.setDataPosition(0);
		assertEquals("the id survives a parcel", 7, PushData.CREATOR.createFromParcel(parcel).getId());

		// The dialog title uses the Korean title, matching the stored locale.
		Intent next = clickOk(channel, "새 소식");
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.videoapp.example/sale", next.getStringExtra("url"));
	}

	private ChannelActivity channelWith(String name, Parcelable extra) {
		Intent intent = new Intent(app, ChannelActivity.class).putExtra(name, extra);
		return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
	}

	private static Notice notice(int type, String title, String text, String video, String channel, String web) {
		Notice n = new Notice();
		n.setNotice_type(type);
		n.setTitle(title);
		n.setDescription(text);
		n.setVideo_link(video);
		n.setChannel_link(channel);
		n.setWeb_link(web);
		return n;
	}

	/** Clicks OK on the dialog showing the given title; returns the screen then started, if any. */
	private static Intent clickOk(ChannelActivity channel, String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the click run before the started activity is read.
		AppRun.idleFor(0);
		return shadowOf(channel).getNextStartedActivity();
	}
}
