/*
 * Callbacks a video screen implements to receive, load or fail video info, toggle its loading bar,
 * open a video's detail view and supply its Context.
 */
package com.jalvodex.chapp.type;

import android.content.Context;

import com.jalvodex.chapp.entity.VideoData;

public interface M_IF_VIDEO {
	
	public void updateVideoInfo(VideoData videoData);

	public void loadVideoInfo(VideoData videoData);
	
	public Context getContext();

	public void showLoadingBar(boolean show);
	
	public void errorVideoInfo(VideoData videoData);
	
	public void goVideoDetail(VideoData videoData);
}
