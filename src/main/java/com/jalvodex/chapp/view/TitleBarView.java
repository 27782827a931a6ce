/*
 * A title bar widget that inflates the titlebar layout into itself, wires its menu, back and
 * search buttons to one click handler, and hands each click to a single OnTitleBarListener, which
 * tells the buttons apart by the view passed in. setTitlebarType swaps between showing the menu
 * button and the back button, while the search button keeps whatever visibility the layout gives
 * it.
 */
package com.jalvodex.chapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

public class TitleBarView  extends LinearLayout implements View.OnClickListener{

    public static final int TYPE_MAIN_ACTIVITY=0;
    public static final int TYPE_SUB_ACTIVITY=1;
    
    private ImageButton btnMenu = null;
    private ImageButton btnBack = null;
    private ImageButton btnSearch = null;
    private int type=TYPE_MAIN_ACTIVITY;
    
    private Context mContext = null;
    
    private OnTitleBarListener titlebarListener=null;
    
	public TitleBarView(Context context) {
		this(context, null);
	}
	
	public TitleBarView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this LinearLayout and
		// the findViewById calls below can find them.
		factory.inflate(R.layout.titlebar, this, true);
		
		btnMenu = (ImageButton)findViewById(R.id.btn_menu);
		if(btnMenu!=null)
			btnMenu.setOnClickListener(this);
		
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		if(btnBack!=null)
			btnBack.setOnClickListener(this);
		
		btnSearch = (ImageButton)findViewById(R.id.btn_search);
		if(btnSearch!=null)
			btnSearch.setOnClickListener(this);
		
		setTitlebarType(type);
	}
	
	public void setTitlebarType(final int type)
	{
		// Any value other than TYPE_MAIN_ACTIVITY, not only TYPE_SUB_ACTIVITY, hides the menu
		// button and shows the back button.
		if(type==TYPE_MAIN_ACTIVITY)
		{
			btnMenu.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}else //TYPE_SUB_ACTIVITY
		{
			btnMenu.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnTitleBarListener(OnTitleBarListener listener)
	{
		titlebarListener = listener;
	}
	
	public interface OnTitleBarListener
	{
		void onTitleBarBtnClick(View v);
	}

	@Override
	public void onClick(View v) {
		titlebarListener.onTitleBarBtnClick(v);
	}
	
	public void resetTitle()
	{
		TextView tv = (TextView)findViewById(R.id.logo_channel_title);
		tv.setText(R.string.app_title);
	}
}
