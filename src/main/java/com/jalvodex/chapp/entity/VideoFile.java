/*
 * Describes one file of a video: its label, URL, format and whether it is the default choice. The
 * flag stays false until setDefault(true) is called.
 */
package com.jalvodex.chapp.entity;

/**
 * One playable file of a video, in one quality.
 */
public class VideoFile {
	private String label;
	private String file_url;
	/**
	 * Read through isDefault(), the bean form for a boolean.
	 */
	private boolean isDefault;
	private String format;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
