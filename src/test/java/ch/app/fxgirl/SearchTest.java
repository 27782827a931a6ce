/*
 * Tests of searching from the channel and result screens: the keyword bar, the search history,
 * paging of the result list and the sort-option screen. All run against a replacement server
 * started in setUp and stopped in tearDown. searches() turns the server's logged requests into
 * "keyword/sort/page" strings, so tests can check the order of requests and which page and sort
 * each asked for. videos() and row() read back what the list shows, skipping its first and last
 * adapter positions. The sort choice is read back from the "SearchName" preferences by sortSaved.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.activity.SearchOptionActivity;
import com.jalvodex.chapp.activity.SearchResultActivity;
import com.jalvodex.chapp.activity.VideoDetailActivity;
import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.manager.JalvodexSqlManager;
import com.mgoonmedia.util.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchBarSavesKeywordsAndOpensResults() {
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		View bar = channel.findViewById(R.id.layout_search);
		// The search button reveals the bar, and a completed search hides it again.
		channel.findViewById(R.id.btn_search).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		search(channel, "guitar");
		assertEquals("guitar", openedKeyword(channel));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		channel.findViewById(R.id.btn_search).performClick();
		search(channel, "walk");
		assertEquals("walk", openedKeyword(channel));

		channel.findViewById(R.id.btn_search).performClick();
		// History lists newest first: "walk" was searched after "guitar".
		assertEquals(List.of("walk", "guitar"), history(channel));
		// A keyword of spaces only is refused with an alert, and no result screen is started.
		search(channel, "   ");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(channel.getString(R.string.alert_input_search_keyword), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(channel).getNextStartedActivity());

		ListView rows = channel.findViewById(R.id.listview_search_history);
		// Clicking row 1 ("guitar") searches it again, which moves it to the top (row order
		// becomes guitar, walk).
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("guitar", openedKeyword(channel));
		channel.findViewById(R.id.btn_search).performClick();
		assertEquals(List.of("guitar", "walk"), history(channel));
		// The remove button on row 1 now deletes "walk", both from the list and from the database.
		rows.getChildAt(1).findViewById(R.id.btn_search_history_remove).performClick();
		assertEquals(List.of("guitar"), history(channel));
		assertEquals(List.of("guitar"), new JalvodexSqlManager(channel).getSearchHistory());
	}

	@Test
	public void searchResultsListPagesShowEmptyAndOpenVideo() throws Exception {
		SearchResultActivity results = results("guitar", 6);
		assertEquals("guitar", ((TextView) results.findViewById(R.id.search_result_keyword)).getText().toString());
		// Position 1 is the first video, because the list's position 0 is taken by the
		// pull-to-refresh header.
		View first = row(results, 1);
		assertEquals("Guitar Lesson 5: First Song", AppRun.text(first, R.id.li_v_title));
		assertEquals("11:42", AppRun.text(first, R.id.li_v_duration));
		assertEquals("Plays : 4,870 / 2024.05.24", AppRun.text(first, R.id.li_v_info));
		// One request so far: keyword guitar, sort 0, page 1.
		assertEquals(List.of("guitar/0/1"), searches());
		list(results).performItemClick(first, 1, 1);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1022L, detail.getLongExtra("vid", 0));

		SearchResultActivity clips = results("clip", 12);
		ListView list = list(clips);
		// Scrolling near the end puts the list where an upward drag can ask for the next page.
		list.setSelection(list.getAdapter().getCount() - 2);
		AppRun.idleFor(100);
		PullToRefreshListView pull = clips.findViewById(R.id.search_listview);
		float from = pull.getHeight() - 5;
		int[] failed = { 0 };
		// Each request to this server bumps the counter and gets a non-JSON reply such as "0oops",
		// so the page load fails.
		HttpServer broken = AppRun.answerWith(() -> failed[0]++ + "oops");
		try {
			// A drag of four touch slops upward from 5 px above the bottom asks for the next page.
			AppRun.drag(pull, from, from - ViewConfiguration.get(clips).getScaledTouchSlop() * 4);
			AppRun.waitUntil("the failed page", () -> failed[0] == 1);
			AppRun.settle();
		} finally {
			// Points the proxy port back at the replacement server before the broken one stops, so
			// the retry reaches the stub again.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			broken.stop(0);
		}
		// The retry after the failed load succeeds: 12 + 12 = 24 videos.
		AppRun.drag(pull, from, from - ViewConfiguration.get(clips).getScaledTouchSlop() * 4);
		AppRun.waitUntil("the second page", () -> videos(clips).size() == 24);
		// The failed attempt went to the other server, so the stub's log reads guitar/0/1,
		// clip/0/1, clip/0/2.
		assertEquals("clip/0/2", searches().get(2));

		SearchResultActivity none = results("zebra", 0);
		// results() does not wait when the count is 0, so the test waits for the fourth request
		// and the list being hidden.
		AppRun.waitUntil("the empty result", () -> searches().size() == 4 && list(none).getVisibility() == View.GONE);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, none.findViewById(R.id.no_list_area).getLayoutParams().height);
		assertEquals("No videos found.", ((TextView) none.findViewById(R.id.no_list_msg)).getText().toString());
	}

	@Test
	public void searchOptionSavesChoiceAndResultsComeInThatOrder() {
		SearchResultActivity results = results("guitar", 6);
		results.findViewById(R.id.btn_search_setting).performClick();
		// The option screen is started for a result, carrying the keyword both as a string and
		// inside a SearchOption.
		Intent asked = shadowOf(results).peekNextStartedActivityForResult().intent;
		assertEquals("guitar", asked.getStringExtra("keyword"));
		assertEquals("guitar", ((SearchOption) asked.getParcelableExtra("searchOpt")).getKeyword());
		SearchOptionActivity option = AppRun.openNext(results, SearchOptionActivity.class);
		// Latest is the choice when nothing has been saved yet.
		assertTrue(((RadioButton) option.findViewById(R.id.opt_value_latest)).isChecked());
		option.findViewById(R.id.opt_value_plays).performClick();
		// Leaving with back saves the choice: plays is stored as sort 1.
		option.onBackPressed();
		assertTrue(option.isFinishing());
		assertEquals(1, sortSaved());

		SearchResultActivity again = AppRun.openNext(option, SearchResultActivity.class);
		AppRun.waitUntil("the results by plays", () -> videos(again).size() == 6);
		// The option screen starts a new result screen, whose request is guitar/1/1. Under plays
		// its first title differs from the latest order.
		assertEquals("guitar/1/1", searches().get(1));
		assertEquals("Guitar Lesson 1: First Chords", AppRun.text(row(again, 1), R.id.li_v_title));

		// The original result screen gets a cancelled result. Its later reload still uses the
		// saved sort.
		shadowOf(results).receiveResult(asked, Activity.RESULT_CANCELED, null);
		// Dragging down from near the bottom to the top is a pull-to-refresh, which reloads page 1
		// with sort 1.
		AppRun.drag(list(results), list(results).getHeight() - 10, 10);
		AppRun.waitUntil("the first results reloaded", () -> searches().size() == 3 && videos(results).size() == 6);
		assertEquals("guitar/1/1", searches().get(2));
		assertEquals(1001L, videos(results).get(0).getId());
	}

	@Test
	public void historyKeepsThirtyNewestAndMovesRepeatsUp() {
		JalvodexSqlManager db = new JalvodexSqlManager(RuntimeEnvironment.getApplication());
		// Sleeps between inserts so no two keywords are added in the same millisecond.
		for (int i = 1; i <= 31; i++) {
			db.addSearchHistory("k" + i);
			pause(3);
		}
		SearchResultActivity screen = results("walk", 2);
		screen.findViewById(R.id.btn_search).performClick();
		ListView rows = screen.findViewById(R.id.listview_search_history);
		// 31 keywords were added, but only the newest 30 are kept: k31 down to k2, and k1 is
		// dropped.
		assertEquals(30, rows.getAdapter().getCount());
		assertEquals("k31", rows.getAdapter().getItem(0));
		assertEquals("k2", rows.getAdapter().getItem(29));

		search(screen, "k7");
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals(List.of("k7", "k31"), history(screen).subList(0, 2));
		pause(3);
		// The trailing space is trimmed away, so "k9 " matches the stored k9 and moves it up
		// instead of adding a duplicate.
		search(screen, "k9 ");
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals("a repeat typed with a trailing space moves up too", List.of("k9", "k7"), history(screen).subList(0, 2));
	}

	@Test
	public void savedSortStartsTheNextOptionScreenAndReachesTheRequest() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchOptionActivity.class).putExtra("keyword", "walk");
		// Indexed by sort: sort 0 (latest) shows video 1018 first, sort 1 (plays) shows 1002
		// first.
		long[] firsts = { 1018, 1002 };
		// Runs with sort 1 first, so the second pass starts from the plays choice saved by the
		// first.
		for (int sort : new int[] { 1, 0 }) {
			SearchOptionActivity option = Robolectric.buildActivity(SearchOptionActivity.class, intent).setup().get();
			// Plays is unchecked on the first pass (nothing saved) and checked on the second (1
			// saved).
			assertEquals(sort == 0, ((RadioButton) option.findViewById(R.id.opt_value_plays)).isChecked());
			option.findViewById(sort == 1 ? R.id.opt_value_plays : R.id.opt_value_latest).performClick();
			// The on-screen back button saves the choice just as onBackPressed does.
			option.findViewById(R.id.btn_back).performClick();
			assertEquals(sort, sortSaved());
			SearchResultActivity results = AppRun.openNext(option, SearchResultActivity.class);
			AppRun.waitUntil("walk by " + sort, () -> videos(results).size() == 2);
			// The newest logged request carries the saved sort.
			assertEquals("walk/" + sort + "/1", searches().get(searches().size() - 1));
			assertEquals(firsts[sort], videos(results).get(0).getId());
		}
	}

	private SearchResultActivity results(String keyword, int count) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", keyword);
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// An expected count of 0 would never be reached by the wait below, so empty searches
		// return at once.
		if (count > 0)
			AppRun.waitUntil(keyword + " results", () -> videos(a).size() == count);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.search_listview)).getRefreshableView();
	}

	private static List<VideoData> videos(Activity a) {
		ListView list = list(a);
		List<VideoData> videos = new ArrayList<>();
		// Skips adapter position 0 and the last position (header and footer). For 6 videos the
		// count is 8, so i runs from 1 to 6.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			videos.add((VideoData) list.getItemAtPosition(i));
		return videos;
	}

	private static View row(Activity a, int position) {
		AppRun.idleFor(50);
		ListView list = list(a);
		// getChildAt counts only visible rows, so the adapter position is offset by the first
		// visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// each search request as keyword/sort/page
	private List<String> searches() {
		// A missing query parameter comes out of Uri as null and appears as "null" in the string.
		return server.requests().stream().filter(r -> r.contains("/app/api/channelVideoSearch")).map(Uri::parse)
				.map(u -> u.getQueryParameter("keyword") + "/" + u.getQueryParameter("sort_type") + "/" + u.getQueryParameter("page"))
				.collect(Collectors.toList());
	}

	private static void search(Activity a, String keyword) {
		EditText input = a.findViewById(R.id.input_search_keword);
		input.setText(keyword);
		// Both key-down and key-up of Enter are sent, so a listener acting on either one sees the
		// key.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AppRun.idleFor(50);
	}

	private static String openedKeyword(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		// Sleeps so the next saved keyword is not added in the same millisecond as this one.
		pause(3);
		return next.getStringExtra("keyword");
	}

	private static List<String> history(Activity a) {
		AppRun.idleFor(100);
		ListView rows = a.findViewById(R.id.listview_search_history);
		List<String> shown = new ArrayList<>();
		// Reads only the rows currently laid out, not every adapter item.
		for (int i = 0; i < rows.getChildCount(); i++)
			shown.add(AppRun.text(rows.getChildAt(i), R.id.search_history_keyword));
		return shown;
	}

	private static int sortSaved() {
		// Returns -1 when no sort has been saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SearchName", Context.MODE_PRIVATE).getInt("sort_type", -1);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Turns an interrupted sleep into a test failure.
			throw new AssertionError(e);
		}
	}
}
