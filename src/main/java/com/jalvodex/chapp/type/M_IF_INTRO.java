/*
 * Callbacks for the intro step: the implementer receives intro data and a version notice, supplies
 * its Context plus a push key and push status, and takes two banner configuration keys.
 */
package com.jalvodex.chapp.type;

import android.content.Context;

import com.jalvodex.chapp.entity.IntroData;
import com.jalvodex.chapp.entity.Version;

public interface M_IF_INTRO {
	
	public void updateIntroData(IntroData introData);

	public Context getContext();
	
	public void showVesionNotice(Version version);
	
	public String getPushKey();
	
	public int getPushStatus();
	
	public void setAdBannerConf(String key);
	
	public void setBandBannerConf(String key);
	
}
