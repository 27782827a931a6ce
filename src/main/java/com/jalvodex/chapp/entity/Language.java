/*
 * Pairs a locale code with a Context so that getLabel can return that language's display name from
 * string resources.
 */
package com.jalvodex.chapp.entity;

import android.content.Context;

import ch.app.fxgirl.R;

public class Language {

	private static final String LOCALE_KOREAN = "ko";
	private static final String LOCALE_ENGLISH = "en";
	
	private Context mContext;
	private String label;
	private String locale;
	
	public Language(Context mContext, String locale) {
		this.mContext = mContext;
		this.locale = locale;
	}
	
	/**
	 * Only "en" selects the English label; any other code, including "ko" or an unknown one, gets
	 * the Korean label, and a null locale throws on equals.
	 */
	public String getLabel() {
		if (this.locale.equals(LOCALE_ENGLISH))
			label = mContext.getResources().getString(R.string.label_setting_language_en);
		else
			label = mContext.getResources().getString(R.string.label_setting_language_ko);
		return label;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
}
