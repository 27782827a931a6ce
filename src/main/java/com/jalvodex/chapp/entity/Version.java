/*
 * Holds the latest version string, an update type as both a number and a name, and a title and a
 * description in two language variants each. Every setter stores its value as given, with no
 * check.
 */
package com.jalvodex.chapp.entity;

/**
 * Latest app version from the intro reply, with its update notice texts.
 */
public class Version {
	private String title_ko;
	private String title_en;
	private String description_ko;
	private String description_en;
	private String update_type_name;
	/**
	 * The numeric form of the type; update_type_name carries its text beside it.
	 */
	private int update_type;
	/**
	 * Kept as text exactly as received; any comparison with the installed version happens
	 * elsewhere.
	 */
	private String version;

	public String getTitle_ko() {
		return title_ko;
	}

	public void setTitle_ko(String title_ko) {
		this.title_ko = title_ko;
	}

	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}

	public String getDescription_ko() {
		return description_ko;
	}

	public void setDescription_ko(String description_ko) {
		this.description_ko = description_ko;
	}

	public void setDescription_en(String description_en) {
		this.description_en = description_en;
	}

	public void setUpdate_type_name(String update_type_name) {
		this.update_type_name = update_type_name;
	}

	public int getUpdate_type() {
		return update_type;
	}

	public void setUpdate_type(int update_type) {
		this.update_type = update_type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
