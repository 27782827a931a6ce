/*
 * Stand-in for the banner ad SDK (not served by any registry here): a plain placeholder view.
 * There is no ad network, so every request ends with "no ad".
 */
package com.mapps.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mapps.android.listner.ManAdListner;

/**
 * A banner-sized grey block. StartService answers its listener with onFailedToReceive on the main
 * thread; StopService withdraws an answer not yet given.
 */
public class AdView extends View {

	private static final String TAG = "AdView";
	/** The code the caller knows as "no ad". */
	private static final int NO_AD = -700;
	private static final int BANNER_HEIGHT_DP = 50;

	private final String mAppId;
	private String mWindowId;
	private ManAdListner mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mNoAd = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "no ad for app " + mAppId + ", window " + mWindowId);
			if (mListener != null)
				mListener.onFailedToReceive(AdView.this, NO_AD);
		}
	};

	/**
	 * The three numbers are the caller's banner options; a placeholder has no use for them.
	 */
	public AdView(Context context, String appId, int option1, int option2, int option3) {
		super(context);
		mAppId = appId;
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAD_Infomation(String appId, String blockId, String windowId) {
		mWindowId = windowId;
	}

	public void setManAdListner(ManAdListner listener) {
		mListener = listener;
	}

	public void StartService() {
		mHandler.removeCallbacks(mNoAd);
		mHandler.post(mNoAd);
	}

	public void StopService() {
		mHandler.removeCallbacks(mNoAd);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
