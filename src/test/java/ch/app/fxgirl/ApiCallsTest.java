/*
 * Robolectric tests that drive the app's network tasks, URL builders, list dialogs, base view,
 * encoding web view and the channel list adapter against a local replacement server. The server is
 * started before each test and stopped after it, and a plain Activity serves as the context.
 * Results from callbacks go into local lists, and waitUntil polls those lists while moving the
 * main looper's clock. The tests check both what the callbacks heard and the request strings the
 * server logged, which are read by index, so the order of requests within a test matters.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvodex.chapp.adapter.CopyOfChannelVideoListAdapter;
import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.CategoryData;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.ChannelPlaylist;
import com.jalvodex.chapp.entity.Language;
import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.entity.SortingType;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.network.CategoryListTask;
import com.jalvodex.chapp.network.PlayLogTask;
import com.jalvodex.chapp.network.URLLoader;
import com.jalvodex.chapp.type.M_IF_CHANNEL;
import com.jalvodex.chapp.type.M_IF_LIST;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.view.BaseView;
import com.jalvodex.chapp.view.LanguageDialog;
import com.jalvodex.chapp.view.SortingTypeDialog;
import com.jalvodex.chapp.view.VideoEncodingWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

	/**
	 * Fresh per test, so requests() starts empty and index 0 is the first call a test makes.
	 */
	private ReplacementServer server;
	private Activity ctx;

	@Before
	public void setUp() {
		server = ReplacementServer.start();
		// setup() takes the activity through create, start and resume, so it can host dialogs and
		// inflate views.
		ctx = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void categoriesComeAfterAllAndAPlayLogReachesTheStatsServer() {
		// addAll puts the whole result in at once, so the wait below ends with the full list and
		// not a partial one.
		List<CategoryData> got = new ArrayList<>();
		// Only setResultListObj and getContext matter here; the paging and loading-bar hooks are
		// left empty.
		new CategoryListTask(new M_IF_LIST<CategoryData>() {
			public void setResultListObj(List<CategoryData> result, Object requestInfo) {
				got.addAll(result);
			}
			public void setTotalPage(int totalpage) { }
			public void setCurrPage(int currPage) { }
			public void showLoadingBar(boolean show) { }
			public Context getContext() {
				return ctx;
			}
		}).execute();
		// The task's result is posted back to the main looper, which waitUntil keeps running for
		// up to ten seconds.
		AppRun.waitUntil("the categories", () -> !got.isEmpty());
		List<String> labels = new ArrayList<>();
		for (CategoryData c : got)
			labels.add(c.getId() + " " + c.getLabel());
		// The id 0 "All categories" entry comes first, then the three categories the server
		// returns, four rows in all.
		assertEquals(Arrays.asList("0 All categories", "1 Music", "2 Food", "3 Travel"), labels);
		// The category request comes first, and its language parameter comes last with the value
		// en.
		assertTrue(server.requests().get(0).contains("/app/api/categorys?") && server.requests().get(0).endsWith("language=en"));

		new PlayLogTask().execute(1014L);
		// playCount counts the plays the server received for one video id, so exactly one play log
		// must have arrived.
		AppRun.waitUntil("the play log", () -> server.playCount(1014) == 1);
		// The second logged request, with device_name, video and channel_id in that order.
		assertTrue(server.requests().get(1).endsWith("/playLog?device_name=app_android&video=1014&channel_id=2494078"));
	}

	@Test
	public void urlBuildersPutEachValueInItsPlaceAndTheBlockingLoaderReturnsTheBody() throws Exception {
		// Arguments map as shown in the assertion: 503 to playlist_id, 2 to page, 12 to pagesize
		// and 3 to sort_type, with adult=false added last.
		String list = JalvodexApiConfig.getVideoListURL("en", 503, 2, 12, 3);
		assertTrue(list, list.endsWith("&ch_account=SampleChannel&playlist_id=503&page=2&pagesize=12&sort_type=3&adult=false"));
		SearchOption opt = new SearchOption(ctx);
		// A non-ASCII keyword with a space checks form encoding: UTF-8 percent escapes, and a plus
		// sign for the space.
		opt.setKeyword("바다 walk");
		opt.setSort_type(1);
		opt.setPage(1);
		String search = JalvodexApiConfig.getSearchVideoURL("ko", opt, 12);
		// The trailing "&" shows that more parameters follow pagesize.
		assertTrue(search, search.contains("language=ko&account=SampleChannel&keyword=%EB%B0%94%EB%8B%A4+walk&sort_type=1&page=1&pagesize=12&"));

		URLLoader loader = new URLLoader();
		// The one-argument load blocks and returns the body; page 2 of playlist 503 reports 14
		// videos in total.
		assertTrue(loader.load(new URLLoader.URLRequest(list)).contains("\"totalCount\":14,\"page\":2,"));
		opt.setKeyword("바다");
		String[] heard = new String[1];
		// heard[0] is read right after this call with no wait, so the callback must have run
		// before load returned.
		loader.load(new URLLoader.URLRequest(JalvodexApiConfig.getSearchVideoURL("ko", opt, 12)), data -> heard[0] = data);
		assertTrue(heard[0], heard[0].contains("\"totalCount\":1,"));
		// A URL the server does not serve yields an empty string, not an exception.
		assertEquals("", loader.load(new URLLoader.URLRequest("http://img.videoapp.example/img/missing.png")));

		// 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so the result is "01:02:05".
		assertEquals("01:02:05", Utils.getDuration(3725000));
		// 1080 * 9 / 16 is 607.5, and integer math cuts it to 607.
		assertEquals(607, Utils.getHeightByRatio(1080, 16, 9));
	}

	@Test
	public void dialogsReportTheChosenRowAndMarkTheCurrentOne() {
		// Shared by both dialogs, so the sort dialog's report lands at index 2, after "en1" and
		// "close".
		List<String> heard = new ArrayList<>();
		LanguageDialog lang = new LanguageDialog(ctx);
		lang.setOnListViewDialogListener(new LanguageDialog.OnListViewDialogListener() {
			public void setSelectedLanguage(Language locale, int pos) {
				heard.add(locale.getLocale() + pos);
			}
			public void onClickDialogClose() {
				heard.add("close");
			}
			public void showLanguageDialog() { }
		});
		// Marks the English row as the current one, which the colour checks below rely on.
		lang.setNowLocale("en");
		lang.show();
		ListView rows = lang.findViewById(R.id.list_view_dialog);
		// Lets the ListView lay out its rows, so getChildAt finds them.
		AppRun.idleFor(10);
		assertEquals("Korean English", labels(rows));
		// The current row uses the selected colour, and the other row keeps the plain one.
		assertEquals(ctx.getColor(R.color.dialog_label_s), label(rows, 1).getCurrentTextColor());
		assertEquals(ctx.getColor(R.color.dialog_label), label(rows, 0).getCurrentTextColor());
		// Row 1 reports locale en with position 1, which is heard as "en1".
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		lang.findViewById(R.id.btn_dialog_close).performClick();
		assertEquals(Arrays.asList("en1", "close"), heard);

		SortingTypeDialog sort = new SortingTypeDialog(ctx);
		sort.setOnListViewDialogListener(new SortingTypeDialog.OnListViewDialogListener() {
			public void setSelectedSortType(SortingType sortType) {
				heard.add("sort" + sortType.getSort_type());
			}
			public void onClickDialogClose() { }
		});
		// Sort codes start at 1, so code 3 marks row index 2, "Most played".
		sort.setNowSortType(3);
		sort.show();
		ListView sorts = sort.findViewById(R.id.list_view_dialog);
		AppRun.idleFor(10);
		assertEquals("Latest Title Most played", labels(sorts));
		assertEquals(ctx.getColor(R.color.dialog_label_s), label(sorts, 2).getCurrentTextColor());
		// Row 1 reports sort type 2, one more than its position.
		sorts.performItemClick(sorts.getChildAt(1), 1, 1);
		assertEquals("sort2", heard.get(2));
	}

	@Test
	public void baseViewEncodingViewAndTheOldChannelListAdapter() {
		BaseView base = new BaseView(ctx);
		// The inflated layout becomes part of the view, so its label id can be found from base.
		base.setBodyView(R.layout.item_dialog_list);
		assertNotNull(base.findViewById(R.id.dialog_item_label));
		LinearLayout sub = base.makeSubTitleView(R.drawable.icon_sub_title_setting, R.string.menu_settings);
		assertEquals("Settings", ((TextView) sub.findViewById(R.id.sub_title_text)).getText().toString());

		List<String> heard = new ArrayList<>();
		VideoEncodingWebView enc = new VideoEncodingWebView(ctx, null);
		enc.setOnEncodingListener(new VideoEncodingWebView.OnEncodingListener() {
			public void sslErrorEncoding(String error) {
				heard.add("ssl" + error);
			}
			public void finishEncoding() {
				heard.add("done");
			}
		});
		// Loads the player page for the given video id, as the next assertion shows.
		enc.load(1026);
		assertEquals("http://next.player.example/play/view/1026", shadowOf(enc).getLastLoadedUrl());
		// Only the SERVICE start below adds "done"; this ENCODING start adds nothing to heard.
		shadowOf(enc).getWebViewClient().onPageStarted(enc, "http://next.player.example/play/view/1026?pvs=ENCODING", null);
		shadowOf(enc).getWebViewClient().onPageStarted(enc, "http://next.player.example/play/view/1026?pvs=SERVICE", null);
		// The handler's cancel runs before the listener hears "ssl" followed by the error's
		// numeric code.
		shadowOf(enc).getWebViewClient().onReceivedSslError(enc, new SslErrorHandler() {
			@Override
			public void cancel() {
				heard.add("cancel");
			}
		}, new SslError(SslError.SSL_EXPIRED, new SslCertificate("a", "b", "c", "d"), "http://next.player.example/"));
		assertEquals(Arrays.asList("done", "cancel", "ssl1"), heard);

		VideoData v = new VideoData(1001, "SampleChannel");
		v.setvTitle("Guitar Lesson 1: First Chords");
		// 312000 ms is 312 s, shown as "05:12" with no hour part.
		v.setDuration(312000);
		v.setCntPlay(5230);
		// Two entries, so the adapter has a video row after its cover row.
		List<VideoData> videos = new ArrayList<>(Arrays.asList(v, v));
		CopyOfChannelVideoListAdapter adapter = new CopyOfChannelVideoListAdapter(new M_IF_CHANNEL() {
			public void showSortingTypeDialog() {
				heard.add("sortDialog");
			}
			public void loadInfo(ChannelData channelData) { }
			public Context getContext() {
				return ctx;
			}
			public void updateChannelInfo(ChannelData channelData) { }
			public void showLoadingBar(boolean show) { }
		}, R.layout.gridview_item_video, videos);
		ChannelData channel = new ChannelData();
		// A channel with one playlist, which makes the cover read "All uploads".
		channel.setPlaylist(new ArrayList<ChannelPlaylist>(Arrays.asList(new ChannelPlaylist())));
		adapter.setChannelData(channel);
		adapter.setNowSortingType(3);
		adapter.setOnVideoListener(new CopyOfChannelVideoListAdapter.OnVideoListener() {
			public void getLoadData() {
				heard.add("more");
			}
			public void setScrollStatus(boolean status) {
				heard.add("scrolling " + status);
			}
		});
		ListView parent = new ListView(ctx);
		// Position 0 is the channel cover, not a video.
		View cover = adapter.getView(0, null, parent);
		assertEquals("All uploads", ((TextView) cover.findViewById(R.id.ch_title)).getText().toString());
		TextView sortLabel = cover.findViewById(R.id.sort_type_list);
		assertEquals("Most played", sortLabel.getText().toString());
		// Clicking the sort label asks the M_IF_CHANNEL for the sorting dialog, which is heard as
		// "sortDialog".
		sortLabel.performClick();
		View row = adapter.getView(1, null, parent);
		assertEquals("Guitar Lesson 1: First Chords", ((TextView) row.findViewById(R.id.gv_v_title)).getText().toString());
		assertEquals("05:12", ((TextView) row.findViewById(R.id.gv_v_duration)).getText().toString());
		// The row height is 16:9 for a 320-pixel width: 320 * 9 / 16 = 180.
		assertEquals(320 * 9 / 16, row.getLayoutParams().height);
		// The same position is reported twice, but "more" is heard only once.
		adapter.onScroll(parent, 1, 3, 5);
		adapter.onScroll(parent, 1, 3, 5);
		// FLING reports scrolling as true, and IDLE below reports it as false.
		adapter.onScrollStateChanged(parent, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		adapter.onScrollStateChanged(parent, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(Arrays.asList("done", "cancel", "ssl1", "sortDialog", "more", "scrolling true", "scrolling false"), heard);
	}

	/**
	 * Only rows the ListView has laid out are children, so i must be on screen.
	 */
	private static TextView label(ListView rows, int i) {
		return rows.getChildAt(i).findViewById(R.id.dialog_item_label);
	}

	/**
	 * Joins the labels with single spaces, for example "Korean English".
	 */
	private static String labels(ListView rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			b.append(i == 0 ? "" : " ").append(label(rows, i).getText());
		return b.toString();
	}
}
