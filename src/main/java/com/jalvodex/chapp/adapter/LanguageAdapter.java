/*
 * Lists Language entries for a dialog, one row per element, and gives the selected label colour to
 * the entry whose locale equals the one passed to setNowLocale. Rows are recycled through the
 * ViewWrapper stored as each view's tag.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.Language;

import java.util.List;

public class LanguageAdapter extends JalvodexAdapter {
	private Context mContext;
	private int mResource;
	private List<Language> mList;
	private ViewWrapper wrapper;

	private String now_locale;

	public LanguageAdapter(Context context, int resource, List<Language> objects) {
		mContext = context;
		mResource = resource;
		mList = objects;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(mResource, parent, false);
			wrapper = new ViewWrapper(v);
			v.setTag(wrapper);
		} else {
			// Reuse relies on the recycled view still carrying the ViewWrapper set when it was
			// inflated.
			wrapper = (ViewWrapper) v.getTag();
		}

		Language language = (Language) getItem(position);

		TextView labelView = wrapper.getLabelView();
		labelView.setText(language.getLabel());

		// setNowLocale must run before the first bind, because the stored locale is the receiver
		// of equals; a language with a null locale simply counts as no match.
		if (now_locale.equals(language.getLocale())) {
			labelView.setTextColor(v.getResources().getColor(R.color.dialog_label_s));
		} else {
			labelView.setTextColor(v.getResources().getColor(R.color.dialog_label));
		}

		return v;
	}

	/**
	 * Caches the label TextView after its first lookup.
	 */
	private class ViewWrapper {
		private final View base;
		private TextView tvLabel;

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
		}

		public TextView getLabelView() {
			if (tvLabel == null) {
				tvLabel = (TextView) base.findViewById(R.id.dialog_item_label);
			}
			return tvLabel;
		}
	}

	/**
	 * Only rows bound afterwards use the new locale; rows already on screen keep their colour
	 * until they are rebound.
	 */
	public void setNowLocale(String locale) {
		now_locale = locale;
	}
}
