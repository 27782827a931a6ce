/*
 * Runs the start command end to end: it builds the launcher activity and runs by hand the service
 * that activity started. It then opens the ChannelActivity that was started next and waits until
 * the video grid has rows. It prints the channel name read from the activity's private field, the
 * menu's playlists with their video counts, and every video title, then renders the window into a
 * PNG file.
 */
package ch.app.fxgirl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvodex.chapp.activity.ChannelActivity;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.ChannelPlaylist;
import com.jalvodex.chapp.entity.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.ReplacementServer;

/**
 * The start command (see README): runs the app in Robolectric against the server replacement,
 * from the launcher screen through push registration to the channel screen, prints what that
 * screen shows and writes a screenshot to target/channel.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AppRun.runStartedService();
			ChannelActivity channel = AppRun.openNext(splash, ChannelActivity.class);
			ListView videos = ((com.mgoonmedia.util.PullToRefreshListView) channel.findViewById(R.id.cv_listview)).getRefreshableView();
			ListView menu = (ListView) channel.findViewById(R.id.menu_list_view);
			// The grid fills asynchronously, so reading it before the first page arrives would
			// print no videos.
			AppRun.waitUntil("the first page of videos", () -> videoCount(videos) > 0);

			// the screen keeps the channel's reply to itself; the start command reads it from there
			Field data = ChannelActivity.class.getDeclaredField("mChannelData");
			data.setAccessible(true);
			System.out.println("Channel: " + ((ChannelData) data.get(channel)).getChannel_name());
			System.out.println("Playlists:");
			// The menu's last row is Settings, not a playlist, so count - 1 skips it; row 0 prints
			// the All uploads string instead of its label.
			for (int i = 0; i < menu.getAdapter().getCount() - 1; i++) {
				ChannelPlaylist pl = (ChannelPlaylist) menu.getAdapter().getItem(i);
				System.out.println("  " + (i == 0 ? channel.getString(R.string.playlist_all_uploads) : pl.getLabel()) + " (" + pl.getVideo_cnt() + ")");
			}
			System.out.println("Videos:");
			ListAdapter grid = ((HeaderViewListAdapter) videos.getAdapter()).getWrappedAdapter();
			// Starting at 1 skips the cover row at index 0 of the wrapped adapter.
			for (int i = 1; i < grid.getCount(); i++)
				System.out.println("  " + ((VideoData) grid.getItem(i)).getvTitle());
			screenshot(channel.getWindow().getDecorView(), new File("target/channel.png"));
			System.out.println("Screenshot: target/channel.png");
		} finally {
			server.stop();
		}
	}

	private static int videoCount(ListView list) {
		// the grid's first row is the channel cover
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() - 1;
	}

	private static void screenshot(View root, File file) throws Exception {
		// The window has no real size here, so a fixed 480 by 800 measure and layout is needed
		// before draw gives any pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target folder if it is not there, so the file stream can open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
