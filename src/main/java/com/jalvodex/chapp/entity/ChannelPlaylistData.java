/*
 * Plain holder of three strings, each with a getter and a setter; nothing checks or copies the
 * values, so an unset field reads back as null.
 */
package com.jalvodex.chapp.entity;

/**
 * Header of a playlist's video list: image, description and label.
 */
public class ChannelPlaylistData {
	private String p_img;
	private String p_desc;
	private String label;

	public String getP_img() {
		return p_img;
	}

	public void setP_img(String p_img) {
		this.p_img = p_img;
	}

	public String getP_desc() {
		return p_desc;
	}

	public void setP_desc(String p_desc) {
		this.p_desc = p_desc;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
