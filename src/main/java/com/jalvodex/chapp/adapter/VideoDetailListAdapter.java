/*
 * Supplies the rows of a video detail list, where position 0 is a header for the current video and
 * positions 1 to n show the videos in mList, shifted by one. Every row inflates the same layout,
 * which holds a header section, an item section and a no-list area, and getView shows the one that
 * fits the position. The adapter keeps one `wrapper` field that getView sets before filling a row,
 * and setNowVideoInfo reads that same field. Each view it creates is tracked through a weak
 * reference so recycle() can reach it later.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.type.M_IF_VIDEO;
import com.jalvodex.chapp.util.BitmapLoader;
import com.jalvodex.chapp.util.RecycleUtils;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.util.VideoBitmapLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailListAdapter extends JalvodexAdapter {
	private Context mContext;
	private M_IF_VIDEO mVif;
	private int mResource;
	private List<VideoData> mList;
	/**
	 * Shared by the header's click listener to track whether the description is expanded; getView
	 * resets it to false each time the header row is bound.
	 */
	private boolean isDetailMore=false;
	private VideoData mVideo;
	/**
	 * Holder of the row most recently passed through getView; setNowVideoInfo writes into this
	 * row's views, not into a row it is given.
	 */
	private ViewWrapper wrapper;
	/**
	 * Weak references let views that the list has dropped be garbage collected while still being
	 * reachable from recycle() if alive.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private VideoBitmapLoader  bitmap_loader;
	
	/**
	 * The context comes from vif, and the list is kept by reference, so changes the caller makes
	 * to it show up in getCount and getItem.
	 */
	public VideoDetailListAdapter(M_IF_VIDEO vif,int resource,List<VideoData> objects,VideoData video) {
		mVif = vif;
		mContext = vif.getContext();
		mResource = resource;
		mList = objects;
		mVideo = video;
		bitmap_loader = new VideoBitmapLoader();
	}

	/**
	 * For a view that has already been collected, ref.get() returns null and that null is passed
	 * on as is.
	 */
	public void recycle() {
		for(WeakReference<View> ref:mRecycleList){
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}

	@Override
	public int getCount() {
		// One extra row for the header: 3 videos give 4 rows, and an empty list still gives 1 row,
		// which shows the no-list area.
		return mList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted past the header, so position 1 maps to mList.get(0); getView calls
		// this only for positions above 0.
		return mList.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setVideoData(VideoData video){
		mVideo =video;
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
		
		LinearLayout itemLayout = wrapper.getListItemLayout();
		LinearLayout curVideoLayout = wrapper.getCurVideoInfoLayout();
		LinearLayout noListLayout = wrapper.getNolistLayout();
		
		
		// The header row shows the current video; because the same layout serves every position,
		// each branch sets the visibility of all three sections.
		if(position == 0)
		{
			//current video info
			final TextView curDesc = wrapper.getCurDesc();
			if(mVideo !=null)
			{
				setNowVideoInfo();
				
				// The description starts collapsed whenever the header is bound, so scrolling away
				// and back hides an expanded description.
				curDesc.setVisibility(View.GONE);
				isDetailMore = false;

				final ImageButton moreBtn = wrapper.getMoreBtn();
				moreBtn.setImageResource(R.drawable.icon_video_view_down);
				// curDesc is captured from this row, so each click toggles that row's description
				// and swaps the button's arrow icon to match.
				moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						ImageButton btn_view = (ImageButton)v;
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) curDesc.getLayoutParams();
						if(isDetailMore)
						{	isDetailMore = false;
							curDesc.setVisibility(View.GONE);
							btn_view.setImageResource(R.drawable.icon_video_view_down);
							
						}else
						{
							isDetailMore = true;
							// Before the view is shown, the height is set to wrap content so the
							// full description is measured.
							lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
							curDesc.setVisibility(View.VISIBLE);
							
							btn_view.setImageResource(R.drawable.icon_video_view_up);
						}

					}
				});
				
				curVideoLayout.setVisibility(View.VISIBLE);
				itemLayout.setVisibility(View.GONE);

			}
			else 	//hide current video info
			{

				// With no current video, the header row hides both sections and only the no-list
				// area can still appear.
				curVideoLayout.setVisibility(View.GONE);
				itemLayout.setVisibility(View.GONE);

			}
			
			// The no-list area appears only on the header row, and only when mList is empty.
			if(mList.size() == 0){
				noListLayout.setVisibility(View.VISIBLE);
			}else
				noListLayout.setVisibility(View.GONE);
		}else
		{
			// Item rows may reuse a view that last held the header, so the header and no-list
			// sections are hidden here.
			noListLayout.setVisibility(View.GONE);

			curVideoLayout.setVisibility(View.GONE);
			
			itemLayout.setVisibility(View.VISIBLE);
			
			
			// getItem subtracts one, so this reads the video at index position - 1.
			VideoData video = (VideoData)getItem(position);
			
			// set thumbnail
			ImageView thumbnail = wrapper.getItemThumbnail();
			bitmap_loader.loadBitmapTo(mContext, 
					Utils.getThumbnail(video.getvThumbnail()), 
					thumbnail,
					null);

			
			// show the blind overlay matching the mobile status
			String status = video.getMobile_status();
			// Every bound row sets the overlay visibility, so a reused view never keeps an overlay
			// from its previous video.
			wrapper.setMobileStatus(status);

			TextView title = wrapper.getItemTitle();
			title.setText(video.getvTitle());
			
			TextView duration= wrapper.getItemDuration();
			duration.setText(Utils.getDuration(video.getDuration()));
			
			TextView info = wrapper.getItemInfo();
			
			// getPlayInfo returns an empty string when the date is null or the text "null".
			info.setText(wrapper.getPlayInfo(video.getCntPlay(), video.getCdate()));
			
		}

		// Only a newly made view is listed; a reused one is listed already. Entries whose view has
		// been collected return null from get().
		if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
		
		return v;
	}
	
	/**
	 * Fills the header's title, description and info from mVideo using the current `wrapper`, so
	 * it must run after getView has set that field for the header row.
	 */
	public void setNowVideoInfo()
	{

		if(mVideo !=null)
		{
			// Current Video
			TextView txt_title = wrapper.getCurTitle();
			txt_title.setText(mVideo.getvTitle());
			
			TextView txt_desc = wrapper.getCurDesc();
			txt_desc.setText(mVideo.getvDesc());
			
			String info = "";
			TextView text_info = wrapper.getCurInfo();
			// Here, unlike getPlayInfo, the empty date is checked instead of the text "null"; with
			// a date present the info reads "<label> : <count> / <date>", otherwise it is blank.
			if(mVideo.getCdate()!= null && !mVideo.getCdate().equals("")){
				String infoFormat = "%s : %s / %s";
				info = String.format(infoFormat, wrapper.getLabel_play(), 
											mVideo.getCntPlay(), mVideo.getCdate());
			}
			
			text_info.setText(info);
			
			
		}

	}
	
	/**
	 * Caches each child view the first time it is looked up, so findViewById runs once per row
	 * view and field; the constructor also stores the holder as the view's tag.
	 */
	private class ViewWrapper {
		private final View base;
		private BitmapLoader bitmapLoader;
		private ImageView itemThumbnail;
		private TextView itemTitle;
		private TextView itemInfo;
		private TextView itemDuration;
		private TextView itemChannelName;
		private String label_play;
		private LinearLayout listItemLayout;
		private LinearLayout nolistLayout;
		private LinearLayout curVideoInfoLayout;
		private TextView curTitle;
		private TextView curInfo;
		private TextView curDesc;
		private ImageView profileImage;
		private TextView userNickname;
		private TextView rLink;
		private ImageButton moreBtn;
		private LinearLayout channelInfoLayout;
		private LinearLayout relationLinkLayout;
		private ImageView blindEncoding;
		private ImageView blindNoEncode;
		private ImageView blindAdult;
		

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
		}

		public BitmapLoader getBitmapLoader(){
			if(bitmapLoader == null){
				bitmapLoader = new BitmapLoader();
			}
			return bitmapLoader;
		}

		public LinearLayout getCurVideoInfoLayout(){
			if(curVideoInfoLayout == null){
				curVideoInfoLayout = (LinearLayout) base.findViewById(R.id.layout_video_detail_info); 
			}
			return curVideoInfoLayout;
		}

		public LinearLayout getListItemLayout(){
			if(listItemLayout == null){
				listItemLayout = (LinearLayout) base.findViewById(R.id.layout_video_detail_list);
			}
			return listItemLayout;
		}

		public LinearLayout getNolistLayout(){
			if(nolistLayout == null){
				nolistLayout = (LinearLayout) base.findViewById(R.id.no_list_area);
			}
			return nolistLayout;
		}

		public TextView getCurTitle(){
			if(curTitle == null){
				curTitle = (TextView) base.findViewById(R.id.video_detail_title);
			}
			return curTitle;
		}
		
		public TextView getCurInfo(){
			if(curInfo == null){
				curInfo = (TextView) base.findViewById(R.id.video_detail_info);
			}
			return curInfo;
		}

		public TextView getCurDesc(){
			if(curDesc == null){
				curDesc = (TextView) base.findViewById(R.id.video_detail_desc);
			}
			return curDesc;
		}

		public ImageButton getMoreBtn(){
			if(moreBtn == null){
				moreBtn = (ImageButton) base.findViewById(R.id.video_detail_desc_more);
			}
			return moreBtn;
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
		 * Only the date is checked; a null play count is still formatted, and String.format prints
		 * it as "null".
		 */
		public String getPlayInfo(String play_cnt, String cdate){
			String info = "%s : %s / %s";
				return cdate != null && !cdate.equals("null") ?  String.format(info, getLabel_play(), play_cnt, cdate) : "";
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
		 * their own overlay, and any other value hides all three; each branch sets all three
		 * overlays, so at most one is visible.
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
