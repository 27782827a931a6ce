/*
 * Holds one video's metadata, server result fields, downloadable file variants and pre-roll and
 * marketing information. Playback quality is tracked as an index into videoFiles, where 99999
 * means no quality has been chosen yet. Both constructors start the index at that value. On first
 * use, getPlayUrl resolves it through getDefaultQualityIdx and then reuses it; setQualityIdx can
 * replace it at any time. getCntPlay returns the play count as locale-formatted text, and
 * videoPageUrl builds a web page address from account and id.
 */
package com.jalvodex.chapp.entity;

import com.jalvodex.chapp.util.Logger;

import java.text.NumberFormat;
import java.util.List;

public class VideoData {
	/**
	 * These status strings repeat ErrorData's constants value for value, so the two sets must be
	 * changed together.
	 */
	public static final String MSTATUS_ENCODING = "ENCODING";
	public static final String MSTATUS_SERVICE = "SERVICE";
	public static final String MSTATUS_ENABLE_ENCODING_VIDEO = "ENABLE_ENCODING_VIDEO";
	public static final String MSTATUS_INTERRUPT = "INTERRUPT";
	public static final String MSTATUS_EMPTY_MOBILE_VIDEO = "EMPTY_MOBILE_VIDEO ";
	public static final String MSTATUS_NOENCODE = "NOENCODE";
	public static final String MSTATUS_NONE = "NONE";
	public static final String MSTATUS_REQUEST_ENCODING_VIDEO = "REQUEST_ENCODING_VIDEO";
	
	public static final String MSTATUS_SUBSCRIBE_ONLY = "SUBSCRIBE_ONLY";
	public static final String MSTATUS_PRIVATE = "PRIVATE";
	public static final String MSTATUS_ADULT = "ADULT";
	public static final String MSTATUS_DELETED = "DELETED";
	
	private String resultCode;
	private String errorMsg;

	private String w_access_key;
	private String w_package_id;
	private long id;
	private String vTitle;
	private String vDesc;
	private String vThumbnail;
	private long duration;
	private int cntPlay;
	private String cdate;
	private String nickname;
	private String profileImage;
	private String account;
	private int sort_num; // 전달 받은 최신순/인기순/제목순 순서

	private boolean isBookmark; // 즐겨찾기

	private String mobile_status; // 모바일 리스트에 나오는 영상의 공개 상태

	private List<VideoFile> videoFiles;
	/**
	 * Index into videoFiles of the quality to play; 99999 makes getPlayUrl look up the default
	 * file.
	 */
	private int idx_play_quailty;
	private int categoryId;
	private String videoPageUrl;

	/* PreRoll  : 광고 여부 */
	private boolean isPreRoll;
	private String marketing_link;
	private String marketing_title;
	
	
	
	/**
	 * Starts with the unchosen-quality marker so that the first getPlayUrl call looks for the
	 * default file.
	 */
	public VideoData() {
		this.idx_play_quailty = 99999;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Sets only id and account, which is all videoPageUrl needs; the quality index starts at the
	 * same marker as in the no-argument constructor.
	 */
	public VideoData(long id, String account) {
		this.id = id;
		this.account = account;
		this.idx_play_quailty = 99999;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getW_access_key() {
		return w_access_key;
	}

	public void setW_access_key(String w_access_key) {
		this.w_access_key = w_access_key;
	}

	public String getW_package_id() {
		return w_package_id;
	}

	public void setW_package_id(String w_package_id) {
		this.w_package_id = w_package_id;
	}

	public int getSort_num() {
		return sort_num;
	}

	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getvTitle() {
		return vTitle;
	}

	public void setvTitle(String vTitle) {
		this.vTitle = vTitle;
	}

	public String getvDesc() {
		return vDesc;
	}

	public void setvDesc(String vDesc) {
		this.vDesc = vDesc;
	}

	public String getvThumbnail() {
		return vThumbnail;
	}

	public void setvThumbnail(String vThumbnail) {
		this.vThumbnail = vThumbnail;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Returns text rather than the raw count, with grouping for the default locale: 1234567
	 * becomes "1,234,567" under an English locale.
	 */
	public String getCntPlay() {
		NumberFormat nf = NumberFormat.getNumberInstance();
		return nf.format(cntPlay);
	}

	public void setCntPlay(int cntPlay) {
		this.cntPlay = cntPlay;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public List<VideoFile> getVideoFiles() {
		return videoFiles;
	}

	public void setVideoFiles(List<VideoFile> videoFiles) {
		this.videoFiles = videoFiles;
	}

	public String getMobile_status() {
		return mobile_status;
	}

	public void setMobile_status(String mobile_status) {
		this.mobile_status = mobile_status;
	}

	public String getPlayUrl() {
		VideoFile vf;
		String url;
		// First call, with the marker still set. Suppose there are three files and the second is
		// marked default: the index becomes 1 and that file's URL is returned. If no file is
		// marked default, the index stays 99999 and "" is returned, and the next call tries the
		// lookup again.
		if (idx_play_quailty == 99999) {
			idx_play_quailty = getDefaultQualityIdx();
			if (videoFiles == null || idx_play_quailty > videoFiles.size()) {
				return "";
			}
			vf = videoFiles.get(idx_play_quailty);
			url = vf.getFile_url();
		} else {
			// Once an index has been chosen, it is used without checking for null or range, so
			// videoFiles must still be set and the index must lie inside the list.
			vf = videoFiles.get(idx_play_quailty);
			url = vf.getFile_url();
		}
		// Logs the index and label of the file actually picked, which helps trace which quality
		// played.
		Logger.d(" ##VideData## idx_play_quailty=" + idx_play_quailty
				+ " label =" + vf.getLabel());

		return url;
	}

	/**
	 * Scans the files in order and stores the first one marked default as the play index. If the
	 * list is null or no file is marked, it returns the current index unchanged, which is either
	 * the marker or an earlier choice.
	 */
	public int getDefaultQualityIdx() {
		if (videoFiles != null) {
			for (int i = 0; i < videoFiles.size(); i++) {
				VideoFile vf = videoFiles.get(i);
				if (vf.isDefault()) {
					this.idx_play_quailty = i;
					break;
				}
			}
		}
		return this.idx_play_quailty;
	}

	/**
	 * Stores the index without any check; getPlayUrl uses it directly on the next call unless the
	 * value is 99999.
	 */
	public void setQualityIdx(int qidx) {
		this.idx_play_quailty = qidx;
	}

	public boolean isBookmark() {
		return isBookmark;
	}

	public void setBookmark(boolean isBookmark) {
		this.isBookmark = isBookmark;
	}

	/**
	 * The address is built from the fixed host, the account and the numeric id: account "abc" with
	 * id 42 gives the host followed by "/ch/abc/v/42".
	 */
	public String videoPageUrl() {
		String pageUrlFormat = "%s/ch/%s/v/%d";
		return String.format(pageUrlFormat,
				"http://www.videochannel.example", this.getAccount(), this.getId());
	}
	
	
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isPreRoll() {
		return isPreRoll;
	}

	public void setPreRoll(boolean isPreRoll) {
		this.isPreRoll = isPreRoll;
	}

	public String getMarketing_link() {
		return marketing_link;
	}

	public void setMarketing_link(String marketing_link) {
		this.marketing_link = marketing_link;
	}

	public String getMarketing_title() {
		return marketing_title;
	}

	public void setMarketing_title(String marketing_title) {
		this.marketing_title = marketing_title;
	}

}
