package ch.app.fxgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Plays the parts of Android that Robolectric leaves to the caller: waiting for the app's
 * background work, running the service a broadcast started and opening the activity a screen
 * started. Used by the start command and the tests.
 */
public final class AppRun {

	private AppRun() {
	}

	/**
	 * Lets the main looper's clock run with real time until the condition holds; fails after ten
	 * seconds.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idleFor(50);
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets late requests and replies in: 300 ms of real time, the main looper running along. */
	public static void settle() {
		for (int i = 0; i < 6; i++) {
			idleFor(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger's drag on the view, from one height to another. */
	public static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * A one-off server for replies the server replacement never gives: every request gets the
	 * current reply (status 200 for JSON, 500 otherwise). The proxy setting is pointed at it.
	 */
	public static HttpServer answerWith(Supplier<String> reply) throws IOException {
		HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", ex -> {
			String text = reply.get();
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(text.startsWith("{") ? 200 : 500, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		fixed.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(fixed.getAddress().getPort()));
		return fixed;
	}

	/** Like answerWith, but every reply waits until the latch is released: a slow network. */
	public static HttpServer holdUntil(CountDownLatch release) throws IOException {
		return answerWith(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return "late";
		});
	}

	/** Runs the next service the app started, as Android would. */
	public static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		waitUntil("a started service", () -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the activity to start another of the app's screens, and opens that screen. */
	public static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		waitUntil(type.getSimpleName() + " to be started", () -> {
			if (next[0] == null)
				next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		if (!type.getName().equals(next[0].getComponent().getClassName()))
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
