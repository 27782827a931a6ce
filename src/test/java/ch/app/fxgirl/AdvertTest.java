/*
 * Robolectric tests of the advert flow against a stub HTTP server. Preference flags decide whether
 * a screen requests nothing, shows an image banner or hands a band banner URL to the ad SDK, and
 * AdvertTask delivers a pre-roll or an error to a listener. setUp starts the server before each
 * test and tearDown stops it. The tests check the server's requests() list for the URLs the app
 * asked for, and helpers read the banner bitmap and fire the list's scroll listener directly.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.activity.SearchResultActivity;
import com.jalvodex.chapp.activity.VideoDetailActivity;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.AdInfo;
import com.jalvodex.chapp.network.AdvertTask;
import com.jalvodex.chapp.type.M_IF_ADVERT;
import com.mgoonmedia.util.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	/**
	 * The image banner request; tests look for this exact URL in the server's request list.
	 */
	private static final String BANNER = "http://ads.example/NetInsight/text/site/app/mobile@banner";
	/**
	 * A band banner URL stored in preferences. When it is set, the results screen shows the ad SDK
	 * view and never requests BANNER.
	 */
	private static final String BAND = "http://ads.example/band/banner";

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
	public void imageBannerOnTheChannelScreenShowsOpensItsLinkAndHidesWhileScrolling() {
		// Written before the activity is built, so the screen starts with banners switched on.
		prefs().edit().putString(PreferenceKey.AD_BANNER, "Y").commit();
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ViewGroup banner = a.findViewById(R.id.bottom_ad_banner);
		AppRun.waitUntil("the banner image", () -> shownBitmap(banner) != null);
		assertTrue(server.requests().contains(BANNER));
		ImageView image = (ImageView) banner.getChildAt(0);
		assertEquals(0xFF1E6BB8, ((ColorDrawable) image.getBackground()).getColor());
		Bitmap shown = shownBitmap(banner);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, shown.getWidth());
		// The bitmap is scaled to the screen width at a 320 by 50 ratio with integer division; a
		// 480-pixel-wide screen gives 480 * 50 / 320 = 75 pixels high.
		assertEquals(width * 50 / 320, shown.getHeight());

		// The click goes to the banner container, not to the image, and must start a view intent
		// for the ad's link.
		banner.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.videoapp.example/event/banner", open.getDataString());

		ListView list = ((PullToRefreshListView) a.findViewById(R.id.cv_listview)).getRefreshableView();
		// The adapter count includes the list's two loading rows, so more than 3 means at least
		// two other rows have arrived.
		AppRun.waitUntil("the videos", () -> list.getAdapter().getCount() > 3);
		// A fling only has to stop the banner being visible; the touch-scroll test further down
		// pins the exact state to INVISIBLE.
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertNotEquals(View.VISIBLE, banner.getVisibility());
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void theBandBannerUrlRunsTheAdSdkOnTheResultsScreen() {
		prefs().edit().putString(PreferenceKey.AD_BANNER, "Y").putString(PreferenceKey.AD_BAND_BANNER, BAND).commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "guitar");
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		ViewGroup banner = a.findViewById(R.id.bottom_ad_banner);
		// The band banner ends as exactly one child, an ad SDK AdView, where the image would
		// otherwise be.
		AppRun.waitUntil("the ad SDK view", () -> banner.getChildCount() == 1
				&& banner.getChildAt(0) instanceof com.mapps.android.view.AdView);
		assertTrue(server.requests().contains(BAND));
		assertFalse(server.requests().contains(BANNER));

		ListView list = ((PullToRefreshListView) a.findViewById(R.id.search_listview)).getRefreshableView();
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void bannerSwitchedOffAsksForNoAdOnTheDetailScreen() {
		prefs().edit().putString(PreferenceKey.AD_BANNER, "N").commit();
		// vid goes in as a long extra and playlist_id as an int.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("vid", 1001L).putExtra("playlist_id", 501);
		Activity a = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.vd_listview)).getRefreshableView();
		// 2 + 1 + 5 = 8 adapter rows, the two loading rows included.
		AppRun.waitUntil("the related videos", () -> list.getAdapter().getCount() == 2 + 1 + 5);
		AppRun.settle();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.bottom_ad_banner)).getChildCount());
		// No URL on the ad host at all, whether banner or band.
		assertFalse(server.requests().stream().anyMatch(u -> u.contains("ads.example")));
	}

	@Test
	public void prerollMovieGivesSrcClickAndSkip() throws Exception {
		prefs().edit().putString(PreferenceKey.AD_BAND_BANNER, BAND).commit();
		Advert advert = new Advert();
		// Runs the task for the pre-roll kind; its result arrives through the Advert listener
		// below.
		new AdvertTask(advert, AdvertTask.PLAYER_PREROLL).execute();
		AppRun.waitUntil("the pre-roll", () -> advert.preroll != null);
		// Exactly one request, for the pre-roll URL; the band banner URL in preferences does not
		// change it.
		assertEquals("[http://ads.example/NetInsight/text/site/app/mobile@Pre]", server.requests().toString());
		assertEquals("movie", advert.preroll.getType());
		assertEquals("http://ads.example/movie/preroll.mp4", advert.preroll.getSrc());
		assertEquals("http://www.videoapp.example/event/preroll", advert.preroll.getOnclick());
		// skip has no getter, so reflection reads the private field.
		Field skip = AdInfo.class.getDeclaredField("skip");
		skip.setAccessible(true);
		assertEquals(5, skip.getInt(advert.preroll));
		assertFalse(advert.error);
	}

	@Test
	public void aPrerollWithABadSkipGoesToErrorAdvert() throws Exception {
		// A reply whose skip is the text "five" instead of a number must end in errorAdvert, with
		// no pre-roll delivered.
		HttpServer bad = AppRun.answerWith(() -> "{\"type\":\"movie\",\"src\":\"s\",\"onclick\":\"o\",\"skip\":\"five\"}");
		try {
			Advert advert = new Advert();
			new AdvertTask(advert, AdvertTask.PLAYER_PREROLL).execute();
			AppRun.waitUntil("the advert error", () -> advert.error);
			assertNull(advert.preroll);
		} finally {
			// Sets http.proxyPort back to the main server's port so requests after this test go to
			// it.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			bad.stop(0);
		}
	}

	/**
	 * Listener that records the delivered pre-roll and the error flag; the banner and click
	 * callbacks do nothing.
	 */
	private static class Advert implements M_IF_ADVERT {
		AdInfo preroll;
		boolean error;

		public void updateAdBanner(AdInfo adInfo) { }

		public void updatePreAdvert(AdInfo adInfo) {
			preroll = adInfo;
		}

		public void errorAdvert() {
			error = true;
		}

		public void clickAd(String linkUrl) { }

		/**
		 * The application context, since these task tests build no activity.
		 */
		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}
	}

	private static android.content.SharedPreferences prefs() {
		// The file named by PreferenceKey.DEFALUT_SETTING, where the tests write the banner flags.
		return RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
	}

	private static Bitmap shownBitmap(ViewGroup banner) {
		// Returns null until the first child is an ImageView holding a bitmap drawable, so
		// waitUntil can poll it.
		if (banner.getChildCount() == 0 || !(banner.getChildAt(0) instanceof ImageView))
			return null;
		Object d = ((ImageView) banner.getChildAt(0)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static void scroll(ListView list, int state) {
		// Calls the listener held by the inner ListView directly, with no real scrolling;
		// PullToRefreshListView.setOnScrollListener placed it there.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, state);
	}
}
