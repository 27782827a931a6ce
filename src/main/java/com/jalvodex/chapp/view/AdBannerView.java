/*
 * Shows a bottom banner ad whose kind is decided by an AdvertTask that this view starts and passes
 * itself to as the M_IF_ADVERT receiver. loadAd checks the AD_BANNER preference, clears any
 * previous ad and starts the task. updateAdBanner then builds either an image banner loaded by
 * AdBitmapLoader or an SDK AdView, and errorAdvert tears everything down. destroyAd is the shared
 * cleanup: it cancels the task, stops the SDK view and removes the children. Visibility changes
 * fade in and out, and they take effect only once ad info has arrived.
 */
package com.jalvodex.chapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.app.fxgirl.R;

import com.mapps.android.listner.ManAdListner;
import com.mapps.android.view.AdView;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.AdInfo;
import com.jalvodex.chapp.network.AdvertTask;
import com.jalvodex.chapp.type.M_IF_ADVERT;
import com.jalvodex.chapp.util.AdBitmapLoader;
import com.jalvodex.chapp.util.Logger;

public class AdBannerView extends LinearLayout implements M_IF_ADVERT {
	
	private Context mContext;
	
	private SharedPreferences prefs;
	private AdBitmapLoader bitmapLoader;
	private ImageView adBanner;
	
	private AdView mezzoView;
	
    private Animation animFadeIn;
    private Animation animFadeOut;
    
    /**
     * Last ad info from updateAdBanner; destroyAd keeps it, so setVisibility and the click
     * listener still use it afterwards.
     */
    private AdInfo mAdInfo;
    /**
     * Non-null only while a request is running; destroyAd cancels and clears it so loadAd can
     * start another.
     */
    private AdvertTask adverTask;
    
	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		prefs = mContext.getSharedPreferences(
    			PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		
		bitmapLoader = new AdBitmapLoader();
		
        animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.ad_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.ad_fade_out);
	}
	
	/**
	 * load banner adver
	 */
	public void loadAd() {
		Logger.d("AdBannerView loadAd ");
		
		// Clearing first means each call cancels any running request and removes the shown banner,
		// and it leaves adverTask null so the check below starts a new one.
		destroyAd();
		
		boolean isAdBannerVisible = false;
		
		// A missing preference counts as "Y", so banners are shown unless the stored value is
		// something else, compared case-insensitively.
		String adBanner = prefs.getString(PreferenceKey.AD_BANNER, "Y");
		if(adBanner.equalsIgnoreCase("Y")) {
			isAdBannerVisible = true;
		}

		Logger.d("AdBannerView isAdBannerVisible : " + isAdBannerVisible);
		
		if(isAdBannerVisible) {

			String bandBanner = prefs.getString(PreferenceKey.AD_BAND_BANNER, null);
			Logger.d("AdBannerView bandBanner : " + bandBanner);
			
			if(adverTask == null) {
				adverTask = new AdvertTask(this, AdvertTask.BANNER);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

					adverTask.execute();

				} else {

					// From Honeycomb on, plain execute queues tasks one at a time on a shared
					// serial executor; the thread pool lets this request run beside other tasks.
					adverTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);

				}

			}
		}
	}
	
	public void destroyAd() {
		
		Logger.d("AdBannerView destroyAd ");
		
		setBackgroundResource(android.R.color.transparent);
		
		if(adverTask != null) {
			adverTask.cancel(true);
			adverTask = null;
		}
		
		if(mezzoView != null) {
			// The SDK view started in initMezzo is stopped before it is dropped, which keeps
			// StartService and StopService paired.
			mezzoView.StopService();
			mezzoView = null;
		}
		
		removeAllViews();
		
	}

	
	@Override
	public void updatePreAdvert(AdInfo adinfo) {
		
	}

	@Override
	public void updateAdBanner(AdInfo adinfo) {
		
		mAdInfo = adinfo;
		
		this.removeAllViews();
		setBackgroundResource(android.R.color.transparent);
		
		// A null result, or a type other than exactly "image" or "MAN", leaves the banner empty
		// and transparent.
		if(mAdInfo != null) {
			Logger.d("banner Type :" + mAdInfo.getType());
			
			if(mAdInfo.getType().equals("image")) {
				jalvodexAd();
			} else if(mAdInfo.getType().equals("MAN")) {
				initMezzo();
			}
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void clickAd(final String url) {
		if(url != null) {
			Uri marketUri = Uri.parse(url);	
			Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			mContext.startActivity(marketIntent);
		}	
	}
	
	
	@Override
	public void setVisibility(int visibility) {
		// Repeating the current visibility does nothing, and until ad info arrives the call is
		// ignored, so the view keeps its state; GONE is applied without animation.
		if(getVisibility() != visibility) {
			
			if(mAdInfo != null) {
				if(visibility == View.VISIBLE) {
					if (mAdInfo.getType().equals("image"))  {
						// The background is stored as hex digits without the leading '#', e.g.
						// "1A1A1A" becomes "#1A1A1A" for Color.parseColor.
						String bgColor = mAdInfo.getBackground();
						// set background color
						if (bgColor != null && !bgColor.equals("")) {
							adBanner.setBackgroundColor(Color.parseColor("#"+bgColor));
						}
					}
					this.startAnimation(animFadeIn);
					
				} else if (visibility == View.INVISIBLE) {
					this.startAnimation(animFadeOut);
				}
				
				super.setVisibility(visibility);
			}
		}
	}
	
	public void cancelAnimation() {
		animFadeIn.cancel();
		animFadeOut.cancel();
	}
	
	
	public void jalvodexAd() {
		adBanner = new ImageView(mContext);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adBanner.setLayoutParams(lp);
        adBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The banner keeps its aspect ratio within the full width and sits at the bottom center of
        // this layout.
        this.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		this.addView(adBanner);
		
		String bgColor = mAdInfo.getBackground();
		// set background color
		if (bgColor != null && !bgColor.equals("")) {
			adBanner.setBackgroundColor(Color.parseColor("#"+bgColor));
		}

		//load banner bitmap 
		bitmapLoader.loadBitmapTo(mContext, mAdInfo.getSrc(), adBanner);
		
		// The listener reads mAdInfo at click time, so it opens the onclick URL of whichever ad
		// info was set last.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAd(mAdInfo.getOnclick());
			}
		});
	}
	
	public void initMezzo() {
		
		Logger.d("initMezzo start" + " appId : "+mAdInfo.getMan_appId() );
		
		setBackgroundResource(android.R.color.transparent);
		
		// The app id comes from the ad info; the other arguments are passed through as given.
		mezzoView = new AdView(mContext, mAdInfo.getMan_appId(),
				1, 0, 1);
		
		//Set Mediation Ad Info
		mezzoView.setAD_Infomation("YOUR_MAN_APP_ID", 
				"YOUR_MAN_BLOCK_ID", "YOUR_MAN_WINDOW_ID");
		
		mezzoView.setManAdListner(new ManAdListner() {

		@Override
		public void onChargeableBannerType(View view, boolean chargeable) {
			
			// Callbacks are compared with the current mezzoView so that events from a view already
			// replaced or destroyed are ignored.
			if(mezzoView == view){
				if(chargeable)
					Log.v("ADSDK","-------> chargeable advertise !!!");
				else
					Log.v("ADSDK","-------> Non chargeable advertise !!");
			}
			
		}

		@Override
		public void onFailedToReceive(View view, int errorCode) {
	
			if(mezzoView != view)
				return;

			Log.e("ADSDK", "-------> errorCode=" + errorCode);

			// Every error code is only logged; each case breaks without further handling.
			switch (errorCode) {
				case MAN_ID_BAD:
					break;
				case NETWORK_ERROR:
					break;
				case MAN_APP_ID_ERROR:
					break;
				case MAN_API_TYPE_ERROR:
					break;
				case MAN_SERVER_ERROR:
					break;
				case MAN_WINDOW_ID_ERROR:
					break;
				case MAN_ID_NO_AD:
					break;

			}

		}

		// These are final fields with constant values, which makes them constant expressions
		// usable as the case labels above.
		final int NETWORK_ERROR = -100;
		final int MAN_SERVER_ERROR = -200;
		final int MAN_API_TYPE_ERROR = -300;
		final int MAN_APP_ID_ERROR = -400;
		final int MAN_WINDOW_ID_ERROR = -500;
		final int MAN_ID_BAD = -600;
		final int MAN_ID_NO_AD = -700;

	});

	this.addView(mezzoView);
	mezzoView.StartService();
	
	}

	@Override
	public void errorAdvert() {
		// A failed request clears the banner the same way loadAd does before a new request.
		destroyAd();
	}
	
}
