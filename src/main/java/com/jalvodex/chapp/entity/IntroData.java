/*
 * Groups the intro reply's two banner strings with its nested Version and Notice objects. The
 * getters hand back the stored references themselves, so a change a caller makes to the Version or
 * Notice is seen here too.
 */
package com.jalvodex.chapp.entity;

/**
 * Intro reply: banner settings, the latest version and an optional notice.
 */
public class IntroData {
	private String ad_banner;
	private String bandBanner;
	private Version version;
	private Notice notice;

	public String getAd_banner() {
		return ad_banner;
	}

	public void setAd_banner(String ad_banner) {
		this.ad_banner = ad_banner;
	}

	public String getBandBanner() {
		return bandBanner;
	}

	public void setBandBanner(String bandBanner) {
		this.bandBanner = bandBanner;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
