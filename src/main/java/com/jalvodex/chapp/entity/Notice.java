/*
 * Holds one notice's type (as a number and as a name), its title, its description and three links,
 * and flattens them into a Parcel. writeToParcel puts the int first and then the six strings in a
 * fixed order. CREATOR builds a fresh Notice by reading them back in exactly that order, so the
 * two methods must always change together.
 */
package com.jalvodex.chapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice from the intro reply, passed to the channel screen as a Parcelable.
 */
public class Notice implements Parcelable {
	private int notice_type;
	private String notice_type_name;
	private String title;
	private String description;
	private String video_link;
	private String channel_link;
	private String web_link;

	public int getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}

	public String getNotice_type_name() {
		return notice_type_name;
	}

	public void setNotice_type_name(String notice_type_name) {
		this.notice_type_name = notice_type_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideo_link() {
		return video_link;
	}

	public void setVideo_link(String video_link) {
		this.video_link = video_link;
	}

	public String getChannel_link() {
		return channel_link;
	}

	public void setChannel_link(String channel_link) {
		this.channel_link = channel_link;
	}

	public String getWeb_link() {
		return web_link;
	}

	public void setWeb_link(String web_link) {
		this.web_link = web_link;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A Parcel keeps no field names. Adding or moving a value here without the same change in
		// createFromParcel shifts every later read into the wrong field.
		parcel.writeInt(this.notice_type);
		// Null strings survive the round trip, because writeString records a null and readString
		// returns it.
		parcel.writeString(this.notice_type_name);
		parcel.writeString(this.title);
		parcel.writeString(this.description);
		parcel.writeString(this.video_link);
		parcel.writeString(this.channel_link);
		parcel.writeString(this.web_link);
	}

	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {

		@Override
		public Notice createFromParcel(Parcel parcel) {
			// The reads follow writeToParcel's order.
			Notice n = new Notice();
			n.setNotice_type(parcel.readInt());
			n.setNotice_type_name(parcel.readString());
			n.setTitle(parcel.readString());
			n.setDescription(parcel.readString());
			n.setVideo_link(parcel.readString());
			n.setChannel_link(parcel.readString());
			n.setWeb_link(parcel.readString());
			return n;
		}

		@Override
		public Notice[] newArray(int size) {
			// Only allocates the array; every slot starts out null.
			return new Notice[size];
		}
	};
}
