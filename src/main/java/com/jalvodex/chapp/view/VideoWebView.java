/*
 * A WebView that plays a video page, lets native code drive the player by running JavaScript
 * functions in it, and lets the page call back into the app through a bridge object named
 * JalvodexApp. load builds the player URL from the id and the device locale, configures the
 * settings, and installs the bridge and both clients. The play, pause and fullscreen helpers only
 * work once that page has loaded. Page events, bridge calls and intercepted links all go to the
 * one OnVideoWebViewListener.
 */
package com.jalvodex.chapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class VideoWebView extends WebView{

	public Context mContext;
	private WebSettings mSet;
	private OnVideoWebViewListener mListener;
	
	public VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSet = getSettings();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void playVideo()
	{
		Logger.d("##VideoWebView##javascript:playVideo()");
		loadUrl("javascript:playerPlay()");
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void pauseVideo()
	{
		Logger.d("##VideoWebView##javascript:playerPause()");
		loadUrl("javascript:playerPause()");
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void isAppFullscreen(final boolean isfullscreen)
	{
		Logger.d("##VideoWebView##javascript:isAppFullscreen() : "+isfullscreen);
		// The boolean is concatenated as its literal, so true produces
		// javascript:isAppFullscreen(true).
		loadUrl("javascript:isAppFullscreen("+isfullscreen+")");
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void load(long video_id)
	{
        String url = JalvodexApiConfig.getPlayerUrl(video_id, Utils.getLocale(mContext));
        Logger.d("##VideoWebView## url : "+url);
        
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        mSet.setJavaScriptEnabled(true);
        mSet.setBuiltInZoomControls(false);
        // History and cache are cleared and caching is turned off, so every load fetches the
        // player page from the network instead of reusing an earlier copy.
        clearHistory();
        clearCache(true);
        mSet.setCacheMode(mSet.LOAD_NO_CACHE);
        mSet.setSupportMultipleWindows(false);
        // File access is allowed, but on API levels above JELLY_BEAN, pages loaded from file URLs
        // are not given access to content from any origin.
        mSet.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mSet.setAllowUniversalAccessFromFileURLs(false);
        }
        
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
    	    // present an older Chrome version in the user agent
    	    String agent = mSet.getUserAgentString();
    	    // The pattern matches Chrome/ followed by four dot-separated numeric groups. Only the
    	    // first match is replaced, and if none is found the agent is set back unchanged.
    	    String chromePattern = "(Chrome/[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)";
    	    
    	    Pattern pattern = Pattern.compile(chromePattern);
    	    Matcher matcher = pattern.matcher(agent);

    	    if (matcher.find())
    	    {
    	        agent = matcher.replaceFirst("Chrome/30.0.0.0");
    	    }

    	    mSet.setUserAgentString(agent);
    	}

    	// The bridge is registered as JalvodexApp, so page script calls, for example,
    	// JalvodexApp.fullscreen(). It is added before loadUrl so that the loaded page can see it.
    	addJavascriptInterface(new JalvodexVideoBridge(), "JalvodexApp");
        setWebChromeClient(new VideoChromeClient());
        setWebViewClient(new VideoWebClient());
 
        loadUrl(url);
	}
	
	public void setOnVideoWebViewListener(OnVideoWebViewListener listener)
	{
		mListener = listener;
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void test()
	{
		
	}
	
	final class JalvodexVideoBridge{
		
		/**
		 * The handler is created when load builds the bridge, so it posts to the looper of the
		 * thread that called load. Only openAd uses it to leave the JavaScript bridge thread; the
		 * other bridge methods call the listener on that thread directly.
		 */
		private final Handler handler = new Handler();
		
		@JavascriptInterface
		public void fullscreen(){
			Logger.d(" JalvodexVideoBridge:: fullscreen");
			if(mListener!=null)
				mListener.fullscreen();
		}
		
		@JavascriptInterface
		public void miniscreen(){
			Logger.d(" JalvodexVideoBridge:: miniscreen");	
			if(mListener!=null)
				mListener.miniscreen();
		}
		
		@JavascriptInterface
		public void openAd(final String url){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(mListener!=null)
						mListener.openAd(url);
				}
			});
		}
		
		@JavascriptInterface
		public void shareMVideo()
		{
			if(mListener!=null)
				mListener.shareMVideo();
		}
	}
	
	@Override
	public void destroy() {
		
		Logger.d("destroy");
		// The displayed content and the history are cleared before the native WebView is released,
		// after which this view must not be used.
		clearView();
		clearHistory();
		super.destroy();
	}

	class VideoChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Logger.d("##VideoWebView## onShowCustomView");
			super.onShowCustomView(view, callback);
		}
	}
	
	class VideoWebClient extends WebViewClient
	{
		
		/**
		 * Each load installs a new client, so this counter restarts at zero for every load and
		 * only the first onPageFinished of that load is handled. If that first URL contains
		 * javascript, no completion callback is sent for that load.
		 */
		private int pageFinishedCount = 0;

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load, and the primary SSL error code goes to the listener as a
            // decimal string.
            handler.cancel();
            mListener.sslError(Integer.toString(error.getPrimaryError()));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(" onPageStarted::"+url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);			
			if(pageFinishedCount<=0)
			{
                if(mListener!=null && url.indexOf("javascript")==-1)
                	mListener.completVideoPage();
                
                Logger.d("onPageFinished pageFinishedCount : "+pageFinishedCount);
                pageFinishedCount++;
				
	            Logger.d("Encoding:: onPageFinished::"+url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(mListener!=null)
				mListener.pageError();
			
			// The toast shows the error as [code ]description, after the listener has been told.
			Toast.makeText(mContext, "["+errorCode+" ]"+ description, Toast.LENGTH_LONG).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL means this view never follows a link itself. URLs
			// without /play/view/app/ go to the listener as ads, and player URLs are simply
			// dropped.
			if(url!=null && url.indexOf("/play/view/app/")==-1){
				if(mListener!=null)
					mListener.openAd(url);
			}
				
			return true;
		}
		
	}
	


	public interface OnVideoWebViewListener
	{
		public void sslError(String error);
		public void pageError();
		public void completVideoPage();
		public void fullscreen();
		public void miniscreen();
		public void openAd(String url);
		public void shareMVideo();
	}
}
