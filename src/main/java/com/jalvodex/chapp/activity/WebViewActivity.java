/*
 * Opens the URL from the "url" extra in a WebView with JavaScript and zoom turned on, and keeps
 * all link navigation inside it. ProgressChromeClient shows the loading overlay and the back and
 * forward buttons to match the page's history, and WebClient stops pages with SSL errors and
 * reports them in a dialog that closes the screen. The screen does not outlive being paused:
 * onPause, back and onDestroy all call destroy, which releases the WebView and finishes the
 * activity. The toolbar and push events close it as well.
 */
package com.jalvodex.chapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.type.PushListener;

/**
 * @Class WebViewActivity.java
 * 웹뷰
 */
public class WebViewActivity extends JalvodexActivity implements View.OnClickListener
														   	   ,PushListener
{
	private static String SCREENNAME = "Web View";
	private LinearLayout lProgress;
	
	private ImageView btn_back;
	private ImageView btn_forward;
	private ImageView btn_refresh;
	private ImageView btn_close;
	
	private WebView mWebView;
	private WebSettings mSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		lProgress = (LinearLayout) findViewById(R.id.webview_progress);
		lProgress.setVisibility(View.GONE);
		
		btn_back = (ImageView) findViewById(R.id.btn_webview_back);
		btn_forward = (ImageView) findViewById(R.id.btn_webview_forwad);
		btn_refresh = (ImageView) findViewById(R.id.btn_webview_refresh);
		btn_close = (ImageView) findViewById(R.id.btn_webview_close);
		
		btn_back.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		Intent intent = getIntent();
		// The intent has to carry extras containing "url", because getExtras() is dereferenced
		// directly.
		String url = intent.getExtras().getString("url");
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new ProgressChromeClient());
		mWebView.setWebViewClient(new WebClient());
		
		mSet = mWebView.getSettings();
		mSet.setJavaScriptEnabled(true);
		mSet.setBuiltInZoomControls(true);
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setGoolgelAnalytics(SCREENNAME + " :: SampleBrand");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_OK is set before the activity finishes, so the caller receives it.
		setResult(RESULT_OK);
		destroy();
		super.onBackPressed();
	}
	
	class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// The overlay is hidden only at exactly 100 and shown for any lower value, including 0
			// when a new page starts.
			if (newProgress == 100) {
				lProgress.setVisibility(View.GONE);
			} else {
				lProgress.setVisibility(View.VISIBLE);
			}
			
	    	// 이전 버튼 설정
			if(mWebView !=null&&mWebView.canGoBack()){
				btn_back.setVisibility(View.VISIBLE);
			}else{
				btn_back.setVisibility(View.GONE);
			}
			
			// 다음 버튼 설정
			if(mWebView !=null&&mWebView.canGoForward()){
				btn_forward.setVisibility(View.VISIBLE);
			}else{
				btn_forward.setVisibility(View.GONE);
			}
		}
	}
	
	class WebClient extends WebViewClient{
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override 
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) { 
			// The load is cancelled rather than continued, and the numeric primary error code goes
			// to the dialog.
			handler.cancel(); 
			sslError(Integer.toString(error.getPrimaryError())); 
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		destroy();
	}
	
	/**
	 * Safe to call more than once: the null check skips a second WebView.destroy, and every call
	 * finishes the activity.
	 */
	public void destroy(){
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		finish();
	}
	
	public void sslError(String code) 
	{ 
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this); 
		String errorTitle = "ERROR";
		// The error code is filled into the alert_server_ssl_error string, which must therefore
		// accept one string argument.
		String errorMsg = String.format(getResources().getString(R.string.alert_server_ssl_error), code);
		
		errorDialog.setTitle(errorTitle); 
		errorDialog.setMessage(errorMsg); 
		
		errorDialog.setPositiveButton(R.string.alert_ok, 
				new DialogInterface.OnClickListener(){ 
					@Override
					public void onClick(DialogInterface dialog, int whichButton){ 
						// Confirming the dialog closes the screen, since the page was not loaded.
						finish(); 
					} 
				} );
		errorDialog.show(); 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.btn_webview_back:
			clickBtnBack();
			break;

		case R.id.btn_webview_forwad:
			clickBtnForward();
			break;

		case R.id.btn_webview_refresh:
			clickBtnRefresh();
			break;
			
		case R.id.btn_webview_close:
			finish();
			break;
		}
	}
	
	public void clickBtnBack() {
		// Goes back through the page history when there is one; otherwise the button closes the
		// screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
	
	public void clickBtnForward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}
	
	public void clickBtnRefresh() {
		mWebView.reload();
	}

	@Override
	public void onPushListener() {
		// A push event also closes the screen.
		finish();
	}
}
