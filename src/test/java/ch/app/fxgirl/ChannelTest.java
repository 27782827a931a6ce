/*
 * Robolectric tests of the channel screen against the replacement server. open() builds the
 * activity and waits for its first page of 12 videos. pages() rebuilds each videoList request the
 * server logged as playlist/page/sort, so tests can assert the exact sequence of loads. The list
 * has a pull-to-refresh header at position 0, the cover at 1, videos from 2, and a footer last.
 * row() maps those adapter positions to the children currently on screen.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.activity.SettingActivity;
import com.jalvodex.chapp.entity.VideoData;
import com.mgoonmedia.util.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	private ReplacementServer server;
	private ChannelActivity activity;
	/**
	 * Wraps list; pull() drags this view, while scrolling and row lookups go through list.
	 */
	private PullToRefreshListView pullList;
	private ListView list;
	private ListView menu;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void channelScreenShowsCoverMenuVideosAndPages() {
		open();
		assertEquals("All uploads", AppRun.text(row(1), R.id.ch_title));
		assertEquals("Latest", AppRun.text(row(1), R.id.sort_type_list));
		// The cover image loads on its own, after the rows are shown.
		AppRun.waitUntil("the channel cover image", () -> ((ImageView) row(1).findViewById(R.id.channel_cover)).getDrawable() instanceof BitmapDrawable);
		// Playlist rows show label|count; Settings has no count label and is read as plain text.
		assertEquals(List.of("All uploads|30", "Guitar Lessons|5", "Kitchen Basics|8", "Slow Days|14", "Settings"), menuRows());
		assertEquals("Late Night Lo-fi Beats", AppRun.text(row(2), R.id.gv_v_title));

		scrollToEnd();
		// Page 2 adds 12 more videos: 12 + 12 = 24.
		AppRun.waitUntil("the second page", () -> videos().size() == 24);
		assertEquals(List.of("0/1/1", "0/2/1"), pages());

		// Brings the cover to the top, so the drag in pull() starts at the list's top and counts
		// as a pull.
		list.setSelection(1);
		AppRun.idleFor(100);
		pull();
		// The reload asks for page 1 again as the third request, and the list shrinks back to 12.
		AppRun.waitUntil("the reload", () -> pages().size() == 3 && videos().size() == 12);
		assertEquals("0/1/1", pages().get(2));
		assertEquals(1030L, videos().get(0).getId());
	}

	@Test
	public void sortLabelAndSortButtonsReloadPageOneInOrder() {
		open();
		row(1).findViewById(R.id.sort_type_list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = dialog.findViewById(R.id.list_view_dialog);
		AppRun.idleFor(100);
		assertEquals(List.of("Latest", "Title", "Most played"), labels(choices));
		// Row 1 is Title, which is sort code 2, so the request below ends in "/2".
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// A scroll while the reply is pending must not stop the reload or keep the dialog open.
		flick();
		assertFalse(dialog.isShowing());
		AppRun.waitUntil("the list by title", () -> pages().size() == 2 && videos().size() == 12);
		assertEquals("0/1/2", pages().get(1));
		assertEquals("Autumn Park Walk", videos().get(0).getvTitle());
		assertEquals("Title", AppRun.text(row(1), R.id.sort_type_list));

		// Guitar Lessons is menu position 1, so playlist 501.
		choose(1, "Guitar Lessons");
		row(1).findViewById(R.id.sort_plays).performClick();
		flick();
		// Four requests: the first page, the one by title, the playlist chosen, and the playlist
		// by plays with code 3.
		AppRun.waitUntil("the playlist by plays", () -> pages().size() == 4 && videos().size() == 5);
		assertEquals("501/1/3", pages().get(3));
		assertEquals(1001L, videos().get(0).getId());
	}

	@Test
	public void sideMenuOpensPlaylistsAllUploadsAndSettings() {
		open();
		View layer = activity.findViewById(R.id.layout_menu);
		activity.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.VISIBLE, layer.getVisibility());
		// Closing by the menu key is not immediate, so the test waits; opening again is checked at
		// once.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppRun.waitUntil("the menu to close", () -> layer.getVisibility() != View.VISIBLE);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, layer.getVisibility());

		choose(1, "Guitar Lessons");
		assertEquals(5, videos().size());
		assertEquals("Five lessons from first chords to a first song.", AppRun.text(row(1), R.id.playlist_info_desc));
		AppRun.waitUntil("the playlist image", () -> ((ImageView) row(1).findViewById(R.id.playlist_img)).getDrawable() instanceof BitmapDrawable);
		// Playlist rows use a different title view from the channel grid's.
		assertEquals("Guitar Lesson 5: First Song", AppRun.text(row(2), R.id.li_v_title));

		choose(0, "All uploads");
		assertEquals(12, videos().size());
		assertEquals("Late Night Lo-fi Beats", AppRun.text(row(2), R.id.gv_v_title));

		// Settings gives no playlist label, so choose() only clicks; it starts SettingActivity for
		// result with code 2000.
		choose(4, null);
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(2000, settings.requestCode);

		choose(3, "Slow Days");
		// Slow Days has no description, so the placeholder string shows.
		assertEquals(activity.getString(R.string.playlist_desc_empty), AppRun.text(row(1), R.id.playlist_info_desc));
	}

	@Test
	public void pagingSortCodesAndReloadRules() {
		open();
		// Three pages fill the list: 12, 24, then 30, the last page holding only 6.
		for (int n : new int[] { 24, 30 }) {
			scrollToEnd();
			AppRun.waitUntil(n + " videos", () -> videos().size() == n);
		}
		// Repeated scrolls to the end after the last page; settle gives late requests 300 ms to
		// reach the server.
		for (int i = 0; i < 3; i++) {
			scrollToEnd();
			list.setSelection(1);
			AppRun.idleFor(100);
		}
		AppRun.settle();
		assertEquals(List.of("0/1/1", "0/2/1", "0/3/1"), pages().subList(0, 3));
		// At most one request after page 3, which is the first empty page, and no page is asked
		// twice.
		assertTrue("each page once, none after the first empty one: " + pages(), pages().size() <= 4 && pages().stream().distinct().count() == pages().size());
		assertEquals(30, videos().size());

		row(1).findViewById(R.id.sort_type_list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Closing the dialog without a choice sends no request, so asked holds the count before
		// the sort changes.
		dialog.findViewById(R.id.btn_dialog_close).performClick();
		assertFalse(dialog.isShowing());
		int asked = pages().size();
		String[] labels = { "Latest", "Title", "Most played" };
		// Indexed by code - 1: the first video id expected for each sort.
		long[] firsts = { 1030, 1018, 1001 };
		for (int code : new int[] { 3, 1 }) {
			row(1).findViewById(R.id.sort_type_list).performClick();
			ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_dialog);
			AppRun.idleFor(100);
			// The dialog row for a code is code - 1, for example code 3 is row 2, "Most played".
			choices.performItemClick(choices.getChildAt(code - 1), code - 1, code - 1);
			int n = ++asked;
			AppRun.waitUntil("sort " + code, () -> pages().size() == n && videos().size() == 12);
			assertEquals("0/1/" + code, pages().get(n - 1));
			assertEquals(firsts[code - 1], videos().get(0).getId());
			assertEquals(labels[code - 1], AppRun.text(row(1), R.id.sort_type_list));
		}

		scrollToEnd();
		int sorted = asked;
		// After a reload, paging starts again, so reaching the end asks for page 2 once more.
		AppRun.waitUntil("page 2 asked again at the end of the reloaded list", () -> pages().lastIndexOf("0/2/1") >= sorted);
	}

	@Test
	public void loadsThatAPauseCutShortAreSentAgainOnResume() throws Exception {
		// Every reply from the held server waits for the latch, so the first load is still pending
		// when the activity pauses.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer held = AppRun.holdUntil(release);
		ActivityController<ChannelActivity> c;
		try {
			c = Robolectric.buildActivity(ChannelActivity.class).setup().pause();
		} finally {
			// Points the proxy back at the replacement server before the held reply is let go, so
			// the load resent on resume reaches it.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			release.countDown();
			held.stop(0);
		}
		activity = c.resume().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.cv_listview)).getRefreshableView();
		AppRun.waitUntil("the first page of videos", () -> videos().size() == 12);
		// The held request never reached the replacement server, so only the resent page 1 is
		// logged.
		assertEquals(List.of("0/1/1"), pages());
	}

	private void open() {
		activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		pullList = activity.findViewById(R.id.cv_listview);
		list = pullList.getRefreshableView();
		menu = activity.findViewById(R.id.menu_list_view);
		AppRun.waitUntil("the first page of videos", () -> videos().size() == 12);
		assertEquals(List.of("0/1/1"), pages());
	}

	private List<String> menuRows() {
		AppRun.idleFor(100);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			TextView label = v.findViewById(R.id.playlist_label);
			// A row without a playlist label is a bare TextView, the Settings row.
			rows.add(label == null ? ((TextView) v).getText().toString() : label.getText() + "|" + AppRun.text(v, R.id.playlist_cnt_label));
		}
		return rows;
	}

	private List<VideoData> videos() {
		List<VideoData> videos = new ArrayList<>();
		if (list.getAdapter() == null)
			return videos;
		// Skips the header at 0 and the cover at 1, and stops before the footer.
		for (int i = 2; i < list.getAdapter().getCount() - 1; i++)
			videos.add((VideoData) list.getItemAtPosition(i));
		return videos;
	}

	// each videoList request as playlist/page/sort
	private List<String> pages() {
		return server.requests().stream().filter(r -> r.contains("/app/api/videoList"))
				.map(r -> Uri.parse(r).getQueryParameter("playlist_id") + "/" + Uri.parse(r).getQueryParameter("page") + "/" + Uri.parse(r).getQueryParameter("sort_type"))
				.collect(Collectors.toList());
	}

	// a menu row; a playlist (label given) must be asked for once, from page 1, and shown
	private void choose(int position, String label) {
		int before = pages().size();
		// Clicks the menu button only when the menu layer is hidden.
		if (activity.findViewById(R.id.layout_menu).getVisibility() != View.VISIBLE)
			activity.findViewById(R.id.btn_menu).performClick();
		AppRun.idleFor(100);
		menu.performItemClick(menu.getChildAt(position), position, position);
		if (label == null)
			return;
		flick();
		// The new title on the cover shows the choice took effect; settle then lets any extra
		// request show up.
		AppRun.waitUntil(label, () -> label.equals(coverTitle()));
		AppRun.settle();
		// Playlist ids are 500 plus the menu position, for example position 3 gives 503; position
		// 0 is All uploads with id 0.
		String id = position == 0 ? "0" : String.valueOf(500 + position);
		List<String> asked = pages().subList(before, pages().size());
		// The sort part is cut off, so exactly one page-1 request for the playlist must appear,
		// whatever its sort.
		assertEquals(List.of(id + "/1"), asked.stream().map(r -> r.substring(0, r.lastIndexOf('/'))).collect(Collectors.toList()));
	}

	private String coverTitle() {
		View cover = row(1);
		TextView t = cover.findViewById(R.id.playlist_info_title);
		// A playlist cover has an info title; the channel cover uses ch_title instead.
		return t != null ? t.getText().toString() : AppRun.text(cover, R.id.ch_title);
	}

	private static List<String> labels(ListView choices) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < choices.getChildCount(); i++)
			labels.add(AppRun.text(choices.getChildAt(i), R.id.dialog_item_label));
		return labels;
	}

	private View row(int position) {
		AppRun.idleFor(50);
		// Child indexes count from the first visible position, so a row scrolled off screen gives
		// null and the assertion fails.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " on screen", v);
		return v;
	}

	// the last video row; setSelection skips the footer row
	private void scrollToEnd() {
		list.setSelection(list.getAdapter().getCount() - 2);
		AppRun.idleFor(100);
	}

	// a finger's scroll up the list before the reply comes, as on a phone
	private void flick() {
		AppRun.drag(list, list.getHeight() - 10, 10);
	}

	private void pull() {
		// Four times the touch slop plus 5, so the drag is well past the slop and counts as a
		// pull.
		float to = 5 + ViewConfiguration.get(activity).getScaledTouchSlop() * 4;
		AppRun.drag(pullList, 5, to);
	}
}
