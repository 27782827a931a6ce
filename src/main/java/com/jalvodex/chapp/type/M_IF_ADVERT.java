/*
 * Callbacks that deliver ad data, ad failures and ad clicks to a view, which also supplies its
 * Context.
 */
package com.jalvodex.chapp.type;

import android.content.Context;

import com.jalvodex.chapp.entity.AdInfo;

public interface M_IF_ADVERT {
	
	public void updateAdBanner(AdInfo adInfo);
	
	public void updatePreAdvert(AdInfo adInfo);
	
	public void errorAdvert();
	
	public void clickAd(String linkUrl);
	
	public Context getContext();
}
