/*
 * Tests each image loader against the replacement server. Two URLs go into one view, then the
 * second URL goes into a new view. The first view must show the last image, the second must be
 * served from the cache, and the server must log just one download of that URL. The same test
 * checks the size rules the channel, round and ad loaders apply to what they show.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvodex.chapp.network.ImageLoader;
import com.jalvodex.chapp.util.AdBitmapLoader;
import com.jalvodex.chapp.util.BitmapLoader;
import com.jalvodex.chapp.util.ChannelBitmapLoader;
import com.jalvodex.chapp.util.RoundBitmapLoader;
import com.jalvodex.chapp.util.VideoBitmapLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	private static final String IMG = "http://img.videoapp.example/img/";

	private final Context ctx = RuntimeEnvironment.getApplication();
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
	public void loadersDownloadOnceCacheAndShowTheImageAskedLast() {
		BitmapLoader plain = new BitmapLoader();
		VideoBitmapLoader video = new VideoBitmapLoader();
		ChannelBitmapLoader channel = new ChannelBitmapLoader();
		RoundBitmapLoader round = new RoundBitmapLoader();
		cached(plain, (u, v) -> plain.loadBitmapTo(u, v, null));
		cached(video, (u, v) -> video.loadBitmapTo(ctx, u, v, null));
		ImageView cover = cached(channel, (u, v) -> channel.loadBitmapTo(ctx, u, v, null));
		int width = ctx.getResources().getDisplayMetrics().widthPixels;
		// The cover height is 40/120 of the screen width, for example 320 * 40 / 120 = 106.
		assertEquals(40 * width / 120, cover.getLayoutParams().height);
		// The round loader's bitmap comes out 164 pixels wide.
		assertEquals(164, shown(cached(round, (u, v) -> round.loadBitmapTo(ctx, u, v, null))).getWidth());

		AdBitmapLoader ad = new AdBitmapLoader();
		ImageView banner = view();
		ad.loadBitmapTo(ctx, IMG + "thumb_red.png", banner);
		// The later URL must win in the banner, as with the other loaders.
		ad.loadBitmapTo(ctx, IMG + "cover.png", banner);
		float density = ctx.getResources().getDisplayMetrics().density;
		// The ad's height is scaled by density, and the cast to int cuts off any fraction.
		AppRun.waitUntil("the ad image", () -> shown(banner) != null && shown(banner).getHeight() == (int) (40 * density));
		assertEquals("an ad narrower than the screen keeps its size", (int) (120 * density), shown(banner).getWidth());
	}

	/** Two loads into one view, then the second URL into another view: one download per URL. */
	private ImageView cached(ImageLoader loader, BiConsumer<String, ImageView> load) {
		// nanoTime makes the URLs unique per call, so no earlier loader's cache can answer and the
		// server count below sees only this call.
		String first = IMG + "thumb_red.png?" + System.nanoTime();
		String last = IMG + "cover.png?" + System.nanoTime();
		ImageView one = view();
		load.accept(first, one);
		load.accept(last, one);
		AppRun.waitUntil(loader.getClass().getSimpleName() + " to show the last image", () -> loader.getBitmapCache(last) != null);
		assertSame(loader.getBitmapCache(last), shown(one));
		ImageView two = view();
		load.accept(last, two);
		assertSame(loader.getBitmapCache(last), shown(two));
		// The server logs the full URL, so a count of 1 means the second view got no download of
		// its own.
		assertEquals(1, server.requests().stream().filter(last::equals).count());
		return two;
	}

	private ImageView view() {
		ImageView v = new ImageView(ctx);
		// MATCH_PARENT width with WRAP_CONTENT height, the layout params the channel loader's
		// height is then set on.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}

	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
