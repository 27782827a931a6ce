/*
 * Base layout for the main content screens: it inflates a shared frame into itself, subclasses
 * fill its ViewStub through setBodyView, and user actions go to the host through OnBaseListener.
 * recycleView and cancelAcyncTask are empty hooks for subclasses to override.
 */
package com.jalvodex.chapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.entity.SearchOption;

public class BaseView extends LinearLayout  {

	protected Context mContext;
	/**
	 * Set by the host through setOnBaseListener; null until then.
	 */
	protected OnBaseListener baseListener;
	
	public interface OnBaseListener {
		public void onShowLoadingBar(boolean show);
		public void goVideoDetail(long videoId, String videoTitle);
		public void onViewScrollStart();
		public void onViewScrollStop();
		public void goChannel(String channelID);
		public void goSearchOption(String type, SearchOption option);
	}

	public BaseView(Context context) {
		super(context);
		mContext = context;

		LayoutInflater
				inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_main_contents, this, true);
	
	}

	public void setOnBaseListener(OnBaseListener listener) {
		baseListener = listener;
	}

	/**
	 * 서브 클래스들이 레이어를 적용할때 적용할 수 있는 함수 
	 * @param layoutResID
	 */
	public void setBodyView(int layoutResID) {
		// A ViewStub replaces itself in the layout when inflated, so a second call finds no stub
		// here; call this once per view.
		ViewStub stub = (ViewStub)findViewById(R.id.viewStub);
		stub.setLayoutResource(layoutResID);	        
		stub.inflate();	
	}
	
	/**
	 *  서브 타이틀 제작 
	 * @param resImg
	 * @param resLabel
	 * @return
	 */
	public LinearLayout makeSubTitleView(int resImg, int resLabel) {
		
		// Inflated with no parent, so the caller must add the returned layout to a container
		// itself.
		LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.view_main_sub_title, null);
		
		ImageView img = (ImageView) layout.findViewById(R.id.sub_title_icon);
		img.setImageResource(resImg);
		
		TextView label = (TextView) layout.findViewById(R.id.sub_title_text);
		label.setText(resLabel);
		
		return layout;
		
	}
	
	/**
	 * 서브 클래스 오버라이드 
	 */
	public void recycleView() {
		
	}
	
	public void cancelAcyncTask() {
		
	}
}
