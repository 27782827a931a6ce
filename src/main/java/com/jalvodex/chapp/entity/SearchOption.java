/*
 * Carries a search's keyword, page and sort type, and persists only the sort type. The public
 * constructor loads the saved sort type from private preferences, and save writes the current
 * value back. Keyword and page are never stored. A Parcel carries all three values but not the
 * Context, so an option rebuilt by CREATOR holds no context.
 */
package com.jalvodex.chapp.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search keyword, page and sort type (0 latest, 1 plays). The sort type is kept in the "SearchName"
 * preferences, so a new option starts from the saved one.
 */
public class SearchOption implements Parcelable {
	private static final String PREF_NAME = "SearchName";
	private static final String SORT_TYPE = "sort_type";

	private Context mContext;
	private String keyword;
	private int page;
	private int sort_type;

	public SearchOption(Context context) {
		this.mContext = context;
		getPrefSearchOption(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
	}

	/**
	 * Used by CREATOR, which then sets keyword, page and sort type from the Parcel.
	 */
	private SearchOption() {
	}

	public void getPrefSearchOption(SharedPreferences prefs) {
		// A missing key yields 0, so a first search starts with sort type 0.
		this.sort_type = prefs.getInt(SORT_TYPE, 0);
	}

	public void save() {
		SharedPreferences.Editor ed = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		ed.putInt(SORT_TYPE, this.sort_type);
		// commit writes synchronously and returns a success flag, which is ignored here.
		ed.commit();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order is keyword, page, sort type, and createFromParcel reads them in that same
		// order.
		parcel.writeString(this.keyword);
		parcel.writeInt(this.page);
		parcel.writeInt(this.sort_type);
	}

	public static final Parcelable.Creator<SearchOption> CREATOR = new Parcelable.Creator<SearchOption>() {

		@Override
		public SearchOption createFromParcel(Parcel parcel) {
			// The reads follow writeToParcel's order.
			SearchOption o = new SearchOption();
			o.setKeyword(parcel.readString());
			o.setPage(parcel.readInt());
			o.setSort_type(parcel.readInt());
			return o;
		}

		@Override
		public SearchOption[] newArray(int size) {
			return new SearchOption[size];
		}
	};
}
