/*
 * Robolectric tests for the in-app web screen opened with a url extra. The first test fakes
 * history entries and progress callbacks to drive the back, forward, refresh and close buttons.
 * The second checks that back with no history closes the screen and that an SSL error cancels the
 * load.
 */
package ch.app.fxgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.jalvodex.chapp.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private static final String PAGE = "http://www.videoapp.example/event/banner";

	@Test
	public void loadsThePageFollowsHistoryRefreshesAndCloses() {
		WebViewActivity a = open();
		WebView wv = a.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(wv);
		View back = a.findViewById(R.id.btn_webview_back);
		View forward = a.findViewById(R.id.btn_webview_forwad);
		View progress = a.findViewById(R.id.webview_progress);
		assertEquals(PAGE, web.getLastLoadedUrl());

		// History entries and onProgressChanged are pushed by hand in place of real navigation;
		// the button and progress-bar visibility is read after each callback.
		web.pushEntryToHistory(PAGE);
		web.getWebChromeClient().onProgressChanged(wv, 30);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.GONE, forward.getVisibility());

		// With two entries the page can go back but not forward, and progress 100 hides the bar.
		web.pushEntryToHistory("http://www.videoapp.example/event/next");
		web.getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, forward.getVisibility());

		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		// After goBack the shadow's history index has moved, so the next progress update shows
		// forward and hides back.
		web.getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.VISIBLE, forward.getVisibility());
		forward.performClick();
		assertEquals(1, web.getGoForwardInvocations());

		a.findViewById(R.id.btn_webview_refresh).performClick();
		assertEquals(1, web.getReloadInvocations());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_webview_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWithoutHistoryClosesAndAnSslErrorCancelsAndShowsItsCode() {
		WebViewActivity a = open();
		// With no history, back finishes the activity instead of navigating.
		a.findViewById(R.id.btn_webview_back).performClick();
		assertTrue(a.isFinishing());

		WebViewActivity b = open();
		WebView wv2 = b.findViewById(R.id.webview);
		boolean[] cancelled = new boolean[1];
		// Only cancel is overridden, to record that the client refused the certificate.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		};
		// SSL_UNTRUSTED has the value 3, which is the code the dialog message is formatted with.
		SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), PAGE);
		shadowOf(wv2).getWebViewClient().onReceivedSslError(wv2, handler, error);
		assertTrue(cancelled[0]);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.alert_server_ssl_error, "3"), shadowOf(d).getMessage().toString());
		// OK on the error dialog finishes the activity once the looper has idled.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idleFor(10);
		assertTrue(b.isFinishing());
	}

	private static WebViewActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}
}
