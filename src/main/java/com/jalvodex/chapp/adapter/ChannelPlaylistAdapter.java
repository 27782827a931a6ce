/*
 * Fills a list with a channel's playlists plus one trailing row inflated from item_menu_setting.
 * Playlist rows reuse a ViewWrapper stored as the row view's tag, and that wrapper caches the
 * label and count TextViews. The wrapper field holds whichever wrapper getView is currently
 * filling. setNowPlaylistPosition chooses the row that the next getView calls draw in the selected
 * colour.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.ChannelPlaylist;

import java.util.List;

public class ChannelPlaylistAdapter extends JalvodexAdapter {

	private Context mContext;
	private int mResource;
	private List<ChannelPlaylist> mList;
	private ViewWrapper wrapper;

	/**
	 * Defaults to 0, so the first row is highlighted until setNowPlaylistPosition is called.
	 */
	private int now_playlist_pos;
	
	public ChannelPlaylistAdapter(Context context, int resource, List<ChannelPlaylist> objects) {
		mContext = context;
		mResource = resource;
		mList = objects;
	}

	@Override
	public int getCount() {
		// One more than the playlist count, for the trailing menu row; getItem indexes the list
		// directly, so it cannot take that last position.
		return mList.size() + 1;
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
		
		if(position < mList.size()) {
			
			if (v == null) {
				v = makeRawView(convertView, parent);
			} else {
				wrapper = (ViewWrapper) v.getTag();
				Object obj = v.getTag();
				if (obj instanceof ViewWrapper) {
					wrapper = (ViewWrapper) obj;
				} else {
					v = makeRawView(convertView, parent);
				}
			}	
			
			ChannelPlaylist pl = (ChannelPlaylist) getItem(position);
			
			TextView labelView = wrapper.getLabelView();
			
			// Row 0 always shows the all-uploads string, whatever label its entry holds.
			if(position == 0) labelView.setText(R.string.playlist_all_uploads);
			else labelView.setText(pl.getLabel());
			
			TextView countView = wrapper.getCountView();
			countView.setText(pl.getVideo_cnt());
			
			if(now_playlist_pos == position) {
				labelView.setTextColor(v.getResources().getColor(R.color.playlist_label_s));
				countView.setTextColor(v.getResources().getColor(R.color.playlist_label_s));
			} else {
				labelView.setTextColor(v.getResources().getColor(R.color.playlist_label));
				countView.setTextColor(v.getResources().getColor(R.color.playlist_label));
			}
				
			
		} else {
			// Given getCount, only position == size reaches here, so the row is always visible; it
			// is inflated anew on each call and carries no ViewWrapper tag.
			v = View.inflate(mContext, R.layout.item_menu_setting, null);
            v.setVisibility(position == mList.size() ? View.VISIBLE : View.GONE);
		}
		
		return v;
	}

	private View makeRawView(View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mResource, parent, false);
		wrapper = new ViewWrapper(view);
		view.setTag(wrapper);
		return view;
	}

	public void setNowPlaylistPosition(int position){
		
		now_playlist_pos = position;
	}
	private class ViewWrapper {

		private final View base;

		private TextView tvLabel;
		private TextView tvCount;

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
		}

		public TextView getLabelView() {
			if (tvLabel == null)
				tvLabel = (TextView) base.findViewById(R.id.playlist_label);
			return tvLabel;
		}

		public TextView getCountView() {
			if (tvCount == null)
				tvCount = (TextView) base.findViewById(R.id.playlist_cnt_label);
			return tvCount;
		}

		/**
		 * Joins a label and a count as "label (count)": ("Music", "12") gives "Music (12)".
		 */
		public String getPlaylistInfo(String label, String video_cnt) {
			String playInfo = "%s (%s)";
			return String.format(playInfo, label, video_cnt);
		}

	}

}
