package com.jalvodex.chapp.entity;

/**
 * One playlist of the channel as listed in the side menu.
 */
public class ChannelPlaylist {
	private int id;
	private String label;
	private int video_cnt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The count as text, ready for a TextView (an int there would be taken as a resource id).
	 */
	public String getVideo_cnt() {
		return String.valueOf(video_cnt);
	}

	public void setVideo_cnt(int video_cnt) {
		this.video_cnt = video_cnt;
	}
}
