/*
 * Holds one channel's display, subscription and playlist data as a mutable bean whose setters
 * store values as given, with no checks. Its one derived value, getformatSince, passes the stored
 * since value and a caller-supplied pattern to Utils.getDate. If since was never set, that call
 * formats the default of zero.
 */
package com.jalvodex.chapp.entity;

import com.jalvodex.chapp.util.Utils;

import java.util.List;

public class ChannelData {
	private int id;
	private String channelImg;
	private String profileImg;
	/**
	 * The snake_case accessor names here and below match the field names exactly, so renaming a
	 * field means renaming its getter and setter as well.
	 */
	private String channel_name;
	private int video_count;
	
	private int channel_type_id;
	
	private String account;
	private int subscribers_count; // 채널 구독자수
	private int sort_num; // 전달 받은 구독순 순서
	private long since; // 구독을 시작한 시간
	
	private boolean isBookmark; // 채널 즐겨찾기 여부
	
	/**
	 * Null until setPlaylist is called; the setter stores the caller's list reference rather than
	 * a copy, so later changes to that list show through here.
	 */
	private List<ChannelPlaylist> playlist;
	private int now_playlist; // 서버에서 기본으로 보여줄 플레이리스트 id
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getChannelImg() {
		return channelImg;
	}
	public void setChannelImg(String channelImg) {
		this.channelImg = channelImg;
	}
	public String getProfileImg() {
		return profileImg;
	}
	public void setProfileImg(String profileImg) {
		this.profileImg = profileImg;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	public int getVideo_count() {
		return video_count;
	}
	public void setVideo_count(int video_count) {
		this.video_count = video_count;
	}
	public int getChannel_type_id() {
		return channel_type_id;
	}
	public void setChannel_type_id(int channel_type_id) {
		this.channel_type_id = channel_type_id;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	
	public int getSubscribers_count() {
		return subscribers_count;
	}
	public void setSubscribers_count(int subscribers_count) {
		this.subscribers_count = subscribers_count;
	}

	public int getSort_num() {
		return sort_num;
	}
	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}
	
	public long getSince() {
		return since;
	}
	public void setSince(long since) {
		this.since = since;
	}
	/**
	 * Reads since on every call, so a later setSince changes the next result; the output format
	 * depends entirely on the pattern the caller passes to Utils.getDate.
	 */
	public String getformatSince(String sformat) {
		return Utils.getDate(this.since, sformat);
	}

	public boolean isBookmark() {
		return isBookmark;
	}
	public void setBookmark(boolean isBookmark) {
		this.isBookmark = isBookmark;
	}

	public List<ChannelPlaylist> getPlaylist() {
		return playlist;
	}
	public void setPlaylist(List<ChannelPlaylist> playlist) {
		this.playlist = playlist;
	}

	public int getNow_playlist() {
		return now_playlist;
	}
	public void setNow_playlist(int now_playlist) {
		this.now_playlist = now_playlist;
	}

}
