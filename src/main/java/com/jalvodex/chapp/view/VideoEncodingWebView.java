/*
 * A WebView that loads a video page, either from a numeric id or from a full URL, and reports to
 * an OnEncodingListener when navigation reaches a URL containing pvs=SERVICE or when an SSL error
 * occurs. Both load overloads install fresh chrome and web clients and enable JavaScript before
 * loading. The callbacks use the listener, so setOnEncodingListener is meant to be called before
 * load.
 */
package com.jalvodex.chapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvodex.chapp.util.Logger;

public class VideoEncodingWebView extends WebView {
	
	final static private String VIDEO_URL = "http://next.player.example/play/view/%d";
	private WebSettings mSet;
	private Context mContext;
	private OnEncodingListener mListener;
	
	public VideoEncodingWebView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		mSet = getSettings();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void load(long video_id)
	{
        // %d takes the id directly, so an id of 42 gives a path ending in /play/view/42.
        String url = String.format(VIDEO_URL, video_id);
        
        setWebChromeClient(new VideoChromeClient());
        setWebViewClient(new VideoWebClient());
        
        setBackgroundColor(Color.WHITE);
        setVerticalScrollbarOverlay(true);
        mSet.setJavaScriptEnabled(true);
        mSet.setBuiltInZoomControls(true);
        
        loadUrl(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void load(String url)
	{        
        setWebChromeClient(new VideoChromeClient());
        setWebViewClient(new VideoWebClient());
        
        setBackgroundColor(Color.WHITE);
        setVerticalScrollbarOverlay(true);
        mSet.setJavaScriptEnabled(true);
        mSet.setBuiltInZoomControls(true);
 
        loadUrl(url);
	}
	
	public void setOnEncodingListener(OnEncodingListener listener)
	{
		mListener = listener;
	}
	
	class VideoChromeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class VideoWebClient extends WebViewClient
	{

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load, and the listener gets the primary SSL error code as a
            // decimal string.
            handler.cancel();
            mListener.sslErrorEncoding(Integer.toString(error.getPrimaryError()));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d("Encoding:: onPageStarted::"+url);
			// This is checked when a page starts rather than when it finishes, so finishEncoding
			// fires as soon as navigation reaches a URL containing pvs=SERVICE, and again for each
			// such page.
			if(url.indexOf("pvs=SERVICE")>-1)
			{
				mListener.finishEncoding();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
            Logger.d("onPageFinished");
            Logger.d("Encoding:: onPageFinished::"+url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link navigation inside this
			// view.
			view.loadUrl(url);
			return true;
		}
		
	}
	
	public interface OnEncodingListener
	{
		void sslErrorEncoding(String error);
		void finishEncoding();
	}
}
