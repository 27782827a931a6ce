/*
 * Callbacks a channel screen implements so channel data can be loaded and updated, a loading bar
 * toggled and a sorting dialog shown.
 */
package com.jalvodex.chapp.type;

import android.content.Context;

import com.jalvodex.chapp.entity.ChannelData;

public interface M_IF_CHANNEL {

	public void showSortingTypeDialog();
	
	public void loadInfo(ChannelData channelData);

	public Context getContext();
	
	public void updateChannelInfo(ChannelData channelData);


	public void showLoadingBar(boolean show);
}
