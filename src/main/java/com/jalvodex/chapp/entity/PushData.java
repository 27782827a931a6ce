/*
 * Carries one push notification: its type, Korean and English titles and descriptions, a notice
 * type name, three link fields and an unlocalized title and description. It implements Parcelable
 * so that Android can move it between components. writeToParcel writes the fields in a fixed
 * order, and CREATOR reads them back in that same order into a fresh instance through the setters.
 * Any new field must be written and read at the same position on both sides, or every later value
 * shifts into the wrong field.
 */
package com.jalvodex.chapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushData implements Parcelable {
	/**
	 * Values for push_type; each constant shares its name with one of the three link fields below.
	 */
	public static final int VIDEO_LINK = 1;
	public static final int CHANNEL_LINK = 2;
	public static final int WEB_LINK = 3;

	private int id;
	private int push_type;
	private String title_ko;
	private String title_en;
	private String description_ko;
	private String description_en;
	private String notice_type_name;
	private String video_link;
	private String channel_link;
	private String web_link;
	/**
	 * Kept separate from the _ko and _en variants; nothing in this class derives these two values
	 * from the localized ones, so each must be set on its own.
	 */
	private String title;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPush_type() {
		return push_type;
	}

	public void setPush_type(int push_type) {
		this.push_type = push_type;
	}

	public String getNotice_type_name() {
		return notice_type_name;
	}

	public void setNotice_type_name(String notice_type_name) {
		this.notice_type_name = notice_type_name;
	}

	public String getTitle_ko() {
		return title_ko;
	}

	public void setTitle_ko(String title_ko) {
		this.title_ko = title_ko;
	}

	public String getTitle_en() {
		return title_en;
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

	public String getDescription_en() {
		return description_en;
	}

	public void setDescription_en(String description_en) {
		this.description_en = description_en;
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

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors, which fits because only ints and
		// strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The layout is push_type first, then ten strings in this exact sequence, then id last;
		// createFromParcel depends on this order.
		parcel.writeInt(this.push_type);
		parcel.writeString(this.notice_type_name);
		parcel.writeString(this.video_link);
		parcel.writeString(this.channel_link);
		parcel.writeString(this.description_ko);
		parcel.writeString(this.description_en);
		parcel.writeString(this.web_link);
		parcel.writeString(this.title_ko);
		parcel.writeString(this.title_en);
		parcel.writeString(this.title);
		parcel.writeString(this.description);
		parcel.writeInt(this.id);
	}

	/**
	 * Android locates this creator by its public static final name CREATOR when it rebuilds a
	 * PushData from a Parcel.
	 */
	public static final Parcelable.Creator<PushData> CREATOR = new Parcelable.Creator<PushData>() {

		@Override
		public PushData createFromParcel(Parcel parcel) {
			// The reads follow writeToParcel's order: an int, the ten strings, then the id.
			int push_type = parcel.readInt();
			String notice_type_name = parcel.readString();
			String video_link = parcel.readString();
			String channel_link = parcel.readString();
			String description_ko = parcel.readString();
			String description_en = parcel.readString();
			String web_link = parcel.readString();
			String title_ko = parcel.readString();	
			String title_en = parcel.readString();
			String title = parcel.readString();
			String description = parcel.readString();
			PushData n = new PushData();
			n.setPush_type(push_type);
			n.setNotice_type_name(notice_type_name);
			n.setVideo_link(video_link);
			n.setChannel_link(channel_link);
			n.setDescription_ko(description_ko);
			n.setDescription_en(description_en);
			n.setWeb_link(web_link);
			n.setTitle_ko(title_ko);
			n.setTitle_en(title_en);
			n.setTitle(title);
			n.setDescription(description);
			// The id was written after all the strings, so this read must stay after the ten
			// string reads to get the right value.
			n.setId(parcel.readInt());
			return n;
		}

		@Override
		public PushData[] newArray(int size) {
			// Gives Android an array of the requested size with every slot null.
			return new PushData[size];
		}
	};

	@Override
	public String toString() {
		// Lists the localized fields and links but leaves out the unlocalized title and
		// description.
		return "PushData [id=" + id + ", push_type=" + push_type + ", title_ko=" + title_ko + ", title_en=" + title_en + ", description_ko=" + description_ko + ", description_en=" + description_en + ", notice_type_name=" + notice_type_name + ", video_link=" + video_link + ", channel_link=" + channel_link + ", web_link=" + web_link + "]";
	}
}
