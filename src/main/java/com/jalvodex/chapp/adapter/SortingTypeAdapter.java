/*
 * Lists SortingType entries for a dialog and gives the selected label colour to entries whose sort
 * type matches now_sort_type. Rows reuse the ViewWrapper stored in each view's tag.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.SortingType;

import java.util.List;

public class SortingTypeAdapter extends JalvodexAdapter {
	private Context mContext;
	private int mResource;
	private List<SortingType> mList;
	private ViewWrapper wrapper;

	/**
	 * Starts as SORT_TYPE_LATEST until setSortType changes it.
	 */
	private int now_sort_type;

	public SortingTypeAdapter(Context context, int resource, List<SortingType> objects) {
		mContext = context;
		mResource = resource;
		mList = objects;
		now_sort_type = SortingType.SORT_TYPE_LATEST;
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
			wrapper = (ViewWrapper) v.getTag();
		}

		SortingType s = (SortingType) getItem(position);

		TextView labelView = wrapper.getLabelView();
		labelView.setText(s.getLabel());

		// Compares each entry's sort type with the stored value, so every entry that has that type
		// is highlighted.
		if (now_sort_type == s.getSort_type()) {
			labelView.setTextColor(v.getResources().getColor(R.color.dialog_label_s));
		} else {
			labelView.setTextColor(v.getResources().getColor(R.color.dialog_label));
		}

		return v;
	}

	/**
	 * Set Sorting Type
	 */
	public void setSortType(int sort_type) {
		// Rows already on screen keep their colour until the list rebinds them.
		now_sort_type = sort_type;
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
}
