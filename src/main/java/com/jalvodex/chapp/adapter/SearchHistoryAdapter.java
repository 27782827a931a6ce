/*
 * Shows past search keywords, one row per string, each with a remove button. The adapter itself is
 * the buttons' click listener. getView tags each button with its row position, and onClick reads
 * that tag back and passes it to the OnSearchHistoryListener. The keyword list is not changed
 * here.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;

import java.util.ArrayList;

public class SearchHistoryAdapter extends JalvodexAdapter implements View.OnClickListener {
	private Context mContext;
	private int mResource;
	private ArrayList<String> mList;
	private ViewWrapper wrapper;

	private OnSearchHistoryListener mListener;

	public SearchHistoryAdapter(Context context, int resource, ArrayList<String> objects) {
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

	public void setOnSearchHistoryListener(OnSearchHistoryListener listener) {
		mListener = listener;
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

		String keyword = (String) getItem(position);

		ImageView btnRemove = wrapper.getItemRemove();
		// Buttons are reused across recycled rows, so the position tag is rewritten on every bind
		// to match the row the button now shows.
		btnRemove.setOnClickListener(this);
		btnRemove.setTag(position);

		TextView tvKeyword = wrapper.getItemKeyword();
		tvKeyword.setText(keyword);

		return v;
	}

	private class ViewWrapper {
		private final View base;
		private ImageView itemRemove;
		private TextView itemKeyword;

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
		}

		public ImageView getItemRemove() {
			if (itemRemove == null) {
				itemRemove = (ImageView) base.findViewById(R.id.btn_search_history_remove);
			}
			return itemRemove;
		}

		public TextView getItemKeyword() {
			if (itemKeyword == null) {
				itemKeyword = (TextView) base.findViewById(R.id.search_history_keyword);
			}
			return itemKeyword;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_history_remove:
			int itemIdx = 0;
			// A missing or non-Integer tag falls back to index 0.
			if (v.getTag() instanceof Integer) {
				itemIdx = (Integer) v.getTag();
			}
			// setOnSearchHistoryListener must be called before any remove tap reaches this line.
			mListener.onSearchKeywordRemove(itemIdx);
			break;
		}
	}

	/**
	 * Receives the row index of the tapped remove button.
	 */
	public interface OnSearchHistoryListener {
		public void onSearchKeywordRemove(int position);
	}
}
