/*
 * Bundles the account, playlist id, page and sort type of one request into a single object. The
 * ints start at 0 and the account at null until they are set.
 */
package com.jalvodex.chapp.network;

/**
 * Request of one page of a playlist's videos, for VideoListTask.
 */
public class VideoListTaskParam {
	private String account;
	private int playlist_id;
	private int page;
	private int sort_type;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getPlaylist_id() {
		return playlist_id;
	}

	public void setPlaylist_id(int playlist_id) {
		this.playlist_id = playlist_id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSort_type() {
		return sort_type;
	}

	public void setSort_type(int sort_type) {
		this.sort_type = sort_type;
	}
}
