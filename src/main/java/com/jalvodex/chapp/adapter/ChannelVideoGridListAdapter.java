/*
 * Backs a scrolling list of a channel's videos. Row 0 is a cover with the channel image, the
 * current playlist name and a sort button, and row n shows video n-1 with its thumbnail, title,
 * play count, date and duration. The adapter is also the list's scroll listener: onScroll moves
 * maskPos to the top visible video row and asks OnVideoListener for more data once the visible
 * rows run past getCount, and onScrollStateChanged redraws the list when scrolling stops. getView
 * then compares maskPos with beforeMaskPos to fade the full mask in on the new row and out on the
 * old one. Views created here are held weakly so that recycle can hand them to
 * RecycleUtils.recursiveRecycle.
 */
package com.jalvodex.chapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.SortingType;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.type.M_IF_CHANNEL;
import com.jalvodex.chapp.util.ChannelBitmapLoader;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.RecycleUtils;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.util.VideoBitmapLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelVideoGridListAdapter extends JalvodexAdapter implements View.OnClickListener, AbsListView.OnScrollListener {

	private Context mContext;
	private int mResource;
	private List<VideoData> mList;
	private ViewWrapper wrapper;
    
	private VideoBitmapLoader bmloader;
    private ChannelBitmapLoader chbmloader;

    /**
     * Holds each newly created row view, cover or video, without keeping it alive; an entry whose
     * view has been collected returns null from get().
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    
    private ChannelData mData;
    private OnVideoListener mListener;
    private M_IF_CHANNEL mCif;
    private int now_playlist_position;
    private int now_sorting_type;
    /**
     * Adapter position of the row that should show the full mask; beforeMaskPos is the row that
     * last faded it in, and oldTotalItemCount is the getCount value at the last load request.
     */
    private int maskPos;
    private int beforeMaskPos;
    private int oldTotalItemCount;
    
    public ChannelVideoGridListAdapter(M_IF_CHANNEL cif, int resource, List<VideoData> objects) {
        this.mCif = cif;
        mContext = mCif.getContext();
        mResource = resource;
        mList = objects;
        bmloader = new VideoBitmapLoader();
        chbmloader = new ChannelBitmapLoader();
        maskPos = 2;
        beforeMaskPos = 0;
        oldTotalItemCount = 0;
    }
    
    /**
     * Passes every remembered view to RecycleUtils; a cleared reference passes null.
     */
    public void recycle() {
        for(WeakReference<View> ref : mRecycleList) {
            RecycleUtils.recursiveRecycle(ref.get());
        }
    }
    
	/**
	 * Restores the mask positions. The caller asks for page 1 itself, so the lone cover counts as
	 * already asked for, and the next end-of-list load fires again.
	 */
	public void resetPosition(){
		maskPos = 2;
    	beforeMaskPos = 0;
		oldTotalItemCount = 1;
	}

    @Override
    public void onScroll(AbsListView list, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	
    	Logger.d("maskPos:"+maskPos + ",firstVisibleItem: "+firstVisibleItem+"|visibleItemCount: "+visibleItemCount+"|totalItemCount: "+totalItemCount+"|oldTotalItemCount: "+oldTotalItemCount);
    	int total = getCount();
    	Logger.d("total:"+total);
    	// For example, 10 videos give a total of 11; a first row of 8 with 4 visible ends at 12,
    	// past 11, so the else branch runs.
    	if(total > 0  && (firstVisibleItem + visibleItemCount) <= total){	
			
	        int midItem = firstVisibleItem;
    		Logger.d("midItem:"+midItem);
	        // Position 0 is the channel cover, so the first video row gets the mask at the top.
	        if(!(firstVisibleItem == 0 && visibleItemCount == 1)) {
	            // With first row 0 and 3 rows visible, maskPos becomes 1; with first row 5 it
	            // becomes 5; with only the cover visible it stays as it was.
	            if(firstVisibleItem == 0) midItem += 1; else midItem = firstVisibleItem;
	            maskPos = midItem; 
	        }
    	}else{
	    	// Asks at most once per total: after getLoadData, oldTotalItemCount equals total, so
	    	// later scroll events ask again only after getCount grows. mListener must be set
	    	// before this point is reached.
	    	if(oldTotalItemCount < total){
	    		Logger.d("getLoadData:");
	    		mListener.getLoadData();
	    		oldTotalItemCount = total;
	    	}
    	}
	}

    @Override
    public void onScrollStateChanged(AbsListView list, int scrollState) {
        // Rebinding on idle lets getView apply the maskPos chosen during the scroll; the listener
        // also learns whether a scroll is in progress.
        if(scrollState == SCROLL_STATE_IDLE) {
        	notifyDataSetChanged();   
        	mListener.setScrollStatus(false);
        } else {
        	mListener.setScrollStatus(true);
        }
	}
    
    public void setOnVideoListener(OnVideoListener listener) { mListener = listener; }
    
	/**
	 * Implemented by the owner: setScrollStatus gets true while scrolling and false at idle, and
	 * getLoadData is called when the end of the list is reached.
	 */
	public interface OnVideoListener {
		public void setScrollStatus(boolean status);
		public void getLoadData();
	}

	
	
	@Override
	public int getCount() {
		// The video count plus the cover row.
		return mList.size() + 1;
	}

	@Override
	public VideoData getItem(int position) { return mList.get(position - 1); }

	@Override
	public long getItemId(int position) { return position; }

	public void setChannelData(ChannelData data){ mData = data; }
	
	public void setNowPlaylistPosition(int postion) { now_playlist_position = postion; }
	public void setNowSortingType(int sorting_type) { now_sorting_type = sorting_type; }
	public int getNowPlaylistPostion() { return now_playlist_position; }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (position == 0) {
			
			// The cover is inflated anew on every call and is never taken from convertView.
			v = View.inflate(mContext, R.layout.view_channel_cover, null);
			v.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			
			if(mData != null) {
				
				ImageView cover = (ImageView) v.findViewById(R.id.channel_cover);
				// An empty string and the literal text "null" both count as no image and fall back
				// to brandimg.
				if(mData.getChannelImg() != null && !mData.getChannelImg().equals("") && !mData.getChannelImg().equals("null"))
					chbmloader.loadBitmapTo(mContext, mData.getChannelImg(), cover, null);
				else cover.setImageResource(R.drawable.brandimg);
				
				if(mData.getPlaylist() != null) {
					TextView playlistName = (TextView) v.findViewById(R.id.ch_title); 
					// Playlist index 0 is the all-uploads entry; any other index is read straight
					// from mData's playlist list.
					if(getNowPlaylistPostion() == 0) playlistName.setText(R.string.playlist_all_uploads);
					else { 
						
						playlistName.setText(mData.getPlaylist().get(getNowPlaylistPostion()).getLabel()); 
					
					}
				}
				
				 TextView sortingLabel = (TextView) v.findViewById(R.id.sort_type_list);
				 // The label comes from SortingType for now_sorting_type; tapping it asks mCif to
				 // show the sorting dialog.
				 SortingType nowSortingType = new SortingType(mContext, now_sorting_type);
				 sortingLabel.setText(nowSortingType.getLabel());
				 
				 sortingLabel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view){
							
							mCif.showSortingTypeDialog();
							
						}
					});
				 
			}
			
			// Returning true consumes every touch the cover itself receives, so the cover does not
			// behave as a pressable list row.
			v.setOnTouchListener(new View.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            return true;
		        }
		    });
			
			// Only views made here are remembered, not a reused convertView, so each view enters
			// the list once.
			if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
		} else {
			
		
	    	if (v == null) v = makeRawView(convertView, parent);
	        else {
	            // A convertView without a ViewWrapper tag, such as a recycled cover, which gets no
	            // tag here, is replaced by a fresh row.
	            Object obj = v.getTag();
	            if(obj instanceof ViewWrapper) wrapper = (ViewWrapper) obj;
	            else v = makeRawView(convertView, parent);
	        }
	    	
	    	// Rows are 16:9 of the screen width: 1080 px gives 9720 / 16 = 607 after integer
	    	// division.
	    	v.getLayoutParams().height = getCellHeightPx();
	        VideoData video = getItem(position);
	    
	    	wrapper.setDataPos(position);
			
	        ImageView thumbnail = wrapper.getImage();
	        wrapper.setMobileStatus("");
	        
	        
	        if(video.getvThumbnail() != null) bmloader.loadBitmapTo(mContext, Utils.getThumbnail(video.getvThumbnail()), thumbnail, null);
	        else thumbnail.setImageResource(R.drawable.img_thumbnail);
	        
         	thumbnail.setVisibility(View.VISIBLE);
	        thumbnail.setTag(wrapper);
		
		    if(video.getvTitle() != null) wrapper.getTitle().setText(video.getvTitle());
	        
	        
	        TextView  tvPlaycnt = wrapper.getPlayCntView();
	        tvPlaycnt.setText(video.getCntPlay());
	        
	        TextView tvCdate = wrapper.getCdateView();
	        tvCdate.setText(video.getCdate());
	        
	        TextView tvDuration = wrapper.getDuration();
	        tvDuration.setText(Utils.getDuration(video.getDuration()));
	        
	        TextView smTitle = wrapper.getSmTitle();
	        smTitle.setText(video.getvTitle());
		        
			Logger.d("beforeMaskPos :" + beforeMaskPos);
			Logger.d("position :" + position);
	        // With beforeMaskPos 1 and maskPos 3, row 1 fades out, row 3 fades in and becomes
	        // beforeMaskPos, and row 2 gets the default small mask. Order matters: if row 1 is
	        // bound after row 3, it sees beforeMaskPos 3 and gets defaultMask instead of the fade.
	        // A row equal to both values is left as it is.
	        if(beforeMaskPos == position && maskPos != position) {
	        	wrapper.fullmaskFadeOut();
	        } else if(beforeMaskPos != maskPos && maskPos == position){
	        	wrapper.fullmaskFadeIn();
	        	beforeMaskPos = position;
	        } else if(beforeMaskPos != position && maskPos != position) {
	        	wrapper.defaultMask();
	        }
	        
			if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
		}
		return v;
	}
	
	private int getWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	private int getCellWidthPx() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		return width;
	}
	
	/**
	 * The screen width minus the dp_20 dimension, in pixels.
	 */
	private int getResizeCellWidthPx() {
		return getCellWidthPx() - mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
	}
	
	private int getCellHeightPx() {
		return (int)Math.floor(getCellWidthPx() * 9 / 16);
	}
	

	private View makeRawView(View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mResource, parent, false);
		wrapper = new ViewWrapper(view);
		view.setTag(wrapper);
		return view;
	}
	
	/**
	 * Takes effect the next time getView binds the rows involved, for example at the idle redraw.
	 */
	public void showMask(int index){
	
		maskPos = index;
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Caches one video row's child views, looked up by id on first use, and owns that row's four
	 * mask animations so that each row animates on its own.
	 */
	private class ViewWrapper {

		private final View base;

		private ImageView ivThumbnail;
		private TextView tvTitle;
        private TextView tvSmTitle;
		private TextView tvPlaycnt;
		private TextView tvPlaycntLabel;
		private TextView tvDuration;
		private TextView tvCdate;
        private FrameLayout maskLayout;
        private LinearLayout smMask;
        private FrameLayout fullMask;

        private ImageView blindEncoding;
        private ImageView blindNoEncode;
        private ImageView blindAdult;

        private ImageView icon_bookmark;
		
        /**
         * Adapter position last bound into this row.
         */
        private int dataPos;
        private boolean isBlind;
		
        private Animation smallMaskFadeInAnim;
        private Animation smallMaskFadeOutAnim;
        private Animation fullMaskFadeInAnim;
        private Animation fullMaskFadeOutAnim;
        
        
        Animation loadAnim;
        Animation animFadeIn;
        Animation animFadeOut;
		
        public void fullmaskFadeOut(){
			getFullMask().startAnimation(fullMaskFadeOutAnim);
		}
		
		public void fullmaskFadeIn(){
			getFullMask().startAnimation(fullMaskFadeInAnim);
		}
        
        /**
         * Sets the resting state without animation: small mask shown, full mask gone.
         */
        public void defaultMask(){
        	getSmallMask().setVisibility(View.VISIBLE);
        	getFullMask().setVisibility(View.GONE);
        	
        }
        public ViewWrapper(View base) {
            this.base = base;
            base.setTag(this);

			// Separate Animation objects are loaded from the same resources so that each one can
			// carry its own listener.
			smallMaskFadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			smallMaskFadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
            
            fullMaskFadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			fullMaskFadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);


			// Fading the full mask out hides it at once and fades the small mask back in. The next
			// listener does the reverse: it shows the full mask and fades the small one out. The
			// small-mask listeners set the final visibility when their fades end.
			fullMaskFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					getFullMask().setVisibility(View.GONE);
					getSmallMask().startAnimation(smallMaskFadeInAnim);
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			fullMaskFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					getFullMask().setVisibility(View.VISIBLE);
					getSmallMask().startAnimation(smallMaskFadeOutAnim);
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			
			smallMaskFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getSmallMask().setVisibility(View.VISIBLE);
				}
			});
			
			smallMaskFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getSmallMask().setVisibility(View.GONE);
				}
			});
			
		}
        
        public FrameLayout getFullMask(){
        	if(fullMask == null)
        	{
        		fullMask = (FrameLayout) base.findViewById(R.id.full_mask); 
        	}
        	return fullMask;
        }
        
        public LinearLayout getSmallMask(){
        	if(smMask == null)
        	{
        		smMask = (LinearLayout) base.findViewById(R.id.sm_mask); 
        	}
        	return smMask;
        }
        
        public FrameLayout getMaskLayout(){
        	return maskLayout;
        }
        public ImageView getImage() {
            if(ivThumbnail == null) ivThumbnail = (ImageView) base.findViewById(R.id.gv_v_thumbnail);
            return ivThumbnail;
        }

        public TextView getTitle() {
            if(tvTitle == null) tvTitle = (TextView) base.findViewById(R.id.gv_v_title);
            return tvTitle;
        }
        public TextView getSmTitle() {
            if(tvSmTitle == null) tvSmTitle = (TextView) base.findViewById(R.id.gv_sm_v_title);
            return tvSmTitle;
        }
        
        public TextView getPlayCntView() {
            if(tvPlaycnt == null) tvPlaycnt = (TextView) base.findViewById(R.id.gv_v_playcount);
            return tvPlaycnt;
        }
        public TextView getPlayCntLabelView() {
            if(tvPlaycntLabel == null) tvPlaycntLabel = (TextView) base.findViewById(R.id.gv_v_label_playcount);
            return tvPlaycntLabel;
        }
        
        public TextView getCdateView() {
        	if(tvCdate == null) tvCdate = (TextView) base.findViewById(R.id.gv_v_cdate);
        	return tvCdate;
        }
        
        public TextView getDuration() {
        	if(tvDuration == null) tvDuration = (TextView) base.findViewById(R.id.gv_v_duration);
        	return tvDuration;
        }
        
        /**
         * Sets the btn_bookmark_s image on every call, not only the first.
         */
        public ImageView getIcon_bookmark(){
			
			if(icon_bookmark == null)icon_bookmark = (ImageView) base.findViewById(R.id.gv_icon_bookmark);
			
			icon_bookmark.setImageResource(R.drawable.btn_bookmark_s);
			return icon_bookmark;
		}
	
		public void setDataPos(int position) {
			dataPos = position;
		}

		public int getDataPos() {
			return dataPos;
		}
        

        public ImageView getBlindEncoding() {
            if(blindEncoding == null) blindEncoding = (ImageView) base.findViewById(R.id.blind_encoding_big);
            return blindEncoding;
          }
          
          public ImageView getBlindNoEncode() {
            if(blindNoEncode == null) blindNoEncode = (ImageView) base.findViewById(R.id.blind_no_encoding_big);
            return blindNoEncode;
          }
          
          public ImageView getBlindAdult() {
            if(blindAdult == null) blindAdult = (ImageView) base.findViewById(R.id.blind_adult_big);
            return blindAdult;
          }
          
          /**
           * Ignores status: every call hides all three blind overlays and clears isBlind.
           */
          public void setMobileStatus(String status) {
            getBlindAdult().setVisibility(View.GONE);
            getBlindNoEncode().setVisibility(View.GONE);
            getBlindEncoding().setVisibility(View.GONE);
            isBlind = false;
          }
	}
}
