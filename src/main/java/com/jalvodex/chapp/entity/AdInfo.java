package com.jalvodex.chapp.entity;

/**
 * One advert from the ad server: its type and, by type, the image, link, skip time or ad SDK ids.
 */
public class AdInfo {
	private String type;
	private String src;
	private String onclick;
	private String background;
	private String man_appId;
	private String man_windowId;
	private int skip;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getMan_appId() {
		return man_appId;
	}

	public void setMan_appId(String man_appId) {
		this.man_appId = man_appId;
	}

	public void setMan_windowId(String man_windowId) {
		this.man_windowId = man_windowId;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}
}
