/*
 * Pairs a sort code with a Context to produce that sort order's localized label. Sort code 2 maps
 * to the title label and 3 to the plays label; 1 or any unknown code falls back to the latest
 * label.
 */
package com.jalvodex.chapp.entity;

import android.content.Context;

import ch.app.fxgirl.R;

public class SortingType {

	public static final int SORT_TYPE_LATEST = 1;
	public static final int SORT_TYPE_TITLE = 2;
	public static final int SORT_TYPE_PLAYCOUNT = 3;
	
	private Context mContext;
	private String label;
	private int sort_type;
	
	public SortingType(Context mContext, int sort_type) {
		this.mContext = mContext;
		this.sort_type = sort_type;
	}
	
	public String getLabel() {
		if (this.sort_type == SORT_TYPE_TITLE)
			label = mContext.getResources().getString(R.string.label_search_title);
		else if (this.sort_type == SORT_TYPE_PLAYCOUNT)
			label = mContext.getResources().getString(R.string.label_search_plays);
		else
			label = mContext.getResources().getString(R.string.label_search_latest);
		return label;
	}
	
	public int getSort_type() {
		return sort_type;
	}
	
	public void setSort_type(int sort_type) {
		this.sort_type = sort_type;
	}
	
	/**
	 * The stored label only lasts until the next getLabel call, because getLabel overwrites it
	 * every time from the sort code.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
}
