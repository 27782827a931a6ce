/*
 * Supplies one row per entry of mList for a plain video list with no header, so position n shows
 * mList.get(n). getView inflates or reuses a row, looks up its child views through a holder kept
 * in the view's tag, and fills the thumbnail, status overlay, title, duration and play info. Each
 * view it creates is tracked through a weak reference so recycle() can reach it later.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.util.RecycleUtils;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.util.VideoBitmapLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends JalvodexAdapter {
	private Context mContext;
	private int mResource;
	private List<VideoData> mList;
	private boolean isDetailMore=false;
	/**
	 * Reassigned at the start of every getView and used only while that call fills its row.
	 */
	private ViewWrapper wrapper;
	/**
	 * Weak references let views the list has dropped be garbage collected.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private VideoBitmapLoader  bitmap_loader;
	
	public VideoListAdapter(Context context,int resource,List<VideoData> objects) {
		mContext = context;
		mResource = resource;
		mList = objects;
		bitmap_loader = new VideoBitmapLoader();
	}

	/**
	 * ref.get() returns null for views already collected, and that null is passed on as is.
	 */
	public void recycle() {
		for(WeakReference<View> ref:mRecycleList){
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	@Override
	public int getCount() {
		// One row per video with no header row, so an empty list gives no rows.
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
		// A new view gets a fresh holder stored as its tag; a reused view brings back the holder
		// it was given when it was created.
		if (v == null) {
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(mResource, parent, false);
			wrapper = new ViewWrapper(v);
			v.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) v.getTag();
		}
		
		VideoData video = (VideoData)getItem(position);
		
		// set thumbnail
		ImageView thumbnail = wrapper.getItemThumbnail();
		// The thumbnail path from the video is turned into a load address by Utils.getThumbnail
		// before the loader fills the image view.
		bitmap_loader.loadBitmapTo(mContext,Utils.getThumbnail(video.getvThumbnail()),thumbnail,null);
		
		String status = video.getMobile_status();
		// Every bound row sets the overlay visibility, so a reused view never keeps an overlay
		// from its previous video.
		wrapper.setMobileStatus(status);
		
		TextView title = wrapper.getItemTitle();
		title.setText(video.getvTitle());
		
		
		TextView duration= wrapper.getItemDuration();
		duration.setText(Utils.getDuration(video.getDuration()));
		
		TextView info = wrapper.getItemInfo();
		// Unlike the detail adapter, the info line is formatted even when the date is missing.
		info.setText(wrapper.getPlayInfo(video.getCntPlay(), video.getCdate()));


		// Only a newly made view is listed; a reused one is listed already. Entries whose view has
		// been collected return null from get().
		if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
		
		return v;
	}
	
	
	/**
	 * Caches each child view the first time it is looked up, so findViewById runs once per row
	 * view and field; the constructor also stores the holder as the view's tag.
	 */
	private class ViewWrapper {
		private final View base;
		private ImageView itemThumbnail;
		private TextView itemTitle;
		private TextView itemInfo;
		private TextView itemDuration;
		private TextView itemChannelName;
		private String label_play;
		private LinearLayout listItemLayout;
		private ImageView blindEncoding;
		private ImageView blindNoEncode;
		private ImageView blindAdult;
		

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
		}

		public LinearLayout getListItemLayout(){
			if(listItemLayout == null){
				listItemLayout = (LinearLayout) base.findViewById(R.id.layout_video_detail_list);
			}
			return listItemLayout;
		}

		public ImageView getItemThumbnail(){
			if(itemThumbnail== null){
				itemThumbnail = (ImageView) base.findViewById(R.id.li_v_thumbnail);
			}
			return itemThumbnail;
		}

		public TextView getItemTitle(){
			if(itemTitle== null){
				itemTitle = (TextView) base.findViewById(R.id.li_v_title);
			}
			return itemTitle;
		}

		public TextView getItemInfo(){
			if(itemInfo == null){
				itemInfo = (TextView) base.findViewById(R.id.li_v_info);
			}
			return itemInfo;
		}
		
		public TextView getItemDuration(){
			if(itemDuration == null){
				itemDuration = (TextView) base.findViewById(R.id.li_v_duration);
			}
			return itemDuration;
		}

		public String getLabel_play(){
			if(label_play == null){
				label_play = base.getResources().getString(R.string.label_play);
			}
			return label_play;
		}
		
		/**
		 * Neither argument is checked, so a null date yields "<label> : <count> / null", because
		 * String.format prints null as "null".
		 */
		public String getPlayInfo(String play_cnt, String cdate){
			String info = "%s : %s / %s";
				return String.format(info, getLabel_play(), play_cnt, cdate);
		}
		
		public ImageView getBlindEncoding() {
			
			if(blindEncoding == null){
				blindEncoding = (ImageView) base.findViewById(R.id.blind_encoding);
			}
			return blindEncoding;
		}

		public ImageView getBlindNoEncode() {
			
			if(blindNoEncode == null){
				blindNoEncode = (ImageView) base.findViewById(R.id.blind_no_encoding);
			}
			return blindNoEncode;
		}

		public ImageView getBlindAdult() {
			if(blindAdult == null){
				blindAdult = (ImageView) base.findViewById(R.id.blind_adult);
			}
			return blindAdult;
		}
		
		/**
		 * Null, "null" and "NOENCODE" show the no-encode overlay, "ENCODING" and "ADULT" show
		 * their own overlay, and any other value hides all three; at most one overlay is visible.
		 */
		public void setMobileStatus(String status) {
			
			if(status != null && !status.equals("null")&&!status.equals("NOENCODE"))
			{
				if(status.equals("ENCODING"))
				{
					getBlindAdult().setVisibility(View.GONE);
					getBlindNoEncode().setVisibility(View.GONE);
					getBlindEncoding().setVisibility(View.VISIBLE);
				}
				else if(status.equals("ADULT"))
				{
					getBlindAdult().setVisibility(View.VISIBLE);
					getBlindNoEncode().setVisibility(View.GONE);
					getBlindEncoding().setVisibility(View.GONE);
				}
				else
				{
					getBlindAdult().setVisibility(View.GONE);
					getBlindNoEncode().setVisibility(View.GONE);
					getBlindEncoding().setVisibility(View.GONE);
				}
			}
			else
			{
				getBlindAdult().setVisibility(View.GONE);
				getBlindNoEncode().setVisibility(View.VISIBLE);
				getBlindEncoding().setVisibility(View.GONE);
			}
		}
	}
}
