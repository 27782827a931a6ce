/*
 * Backs a channel screen's list: position 0 is a cover header showing the current playlist name
 * and sort label, and each later position shows one VideoData from the supplied list, shifted down
 * by one. The same object listens for scrolling. onScroll moves maskPos to the first visible video
 * row and asks the OnVideoListener for more data when the visible range runs past the adapter
 * count. Going idle rebinds the rows, and getView then compares each row with maskPos and
 * beforeMaskPos to fade its full mask in or out. ViewWrapper caches each row's child views and
 * pairs the full and small mask animations.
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

public class CopyOfChannelVideoListAdapter extends JalvodexAdapter implements View.OnClickListener, AbsListView.OnScrollListener {
	private Context mContext;
	private int mResource;
	private List<VideoData> mList;
	/**
	 * Wrapper of the row being bound; makeRawView or the view's tag sets it before each use, so it
	 * only has meaning during one getView call.
	 */
	private ViewWrapper wrapper;
	private OnVideoListener mListener;

	private int now_sorting_type;
	private int now_playlist_position;

	private ChannelData mData;

	private VideoBitmapLoader bmloader;
	private ChannelBitmapLoader chbmloader;

	/**
	 * maskPos is the row that should show the full mask, beforeMaskPos is the row that last faded
	 * it in, and oldTotalItemCount is the count at the last load request, which limits requests to
	 * one per list size.
	 */
	private int maskPos, beforeMaskPos, oldTotalItemCount;
	
	private M_IF_CHANNEL mCif;

	/**
	 * Weak references to freshly created views, so recycle can reach them without keeping them
	 * alive.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public CopyOfChannelVideoListAdapter(M_IF_CHANNEL cif, int resource, List<VideoData> objects) {
		mCif = cif;
		mContext = mCif.getContext();
		mResource = resource;
		mList = objects;
		bmloader = new VideoBitmapLoader();
		chbmloader = new ChannelBitmapLoader();

		
		maskPos = 2;
		beforeMaskPos = 0;
		oldTotalItemCount = 0;		
	}
	public void recycle() {
		// Walks every view getView has recorded, including views from earlier binds, and hands
		// each to RecycleUtils.
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
	}
	public void resetPosition(){
		// Restores the constructor's starting values, so the next load request can fire again even
		// at a list size already seen.
		maskPos = 2;
		beforeMaskPos = 0;
		oldTotalItemCount = 0;
	}
	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Logger.d("maskPos:" + maskPos + "," + "firstVisibleItem: " + firstVisibleItem + "|" + "visibleItemCount: " + visibleItemCount + "|"
				+ "totalItemCount: " + totalItemCount + "|" + "oldTotalItemCount: " + oldTotalItemCount);
		int total = getCount();
		Logger.d("total:" + total);
		// total counts the videos plus the header, so an empty list still gives 1; this branch
		// runs while the visible rows fit within that count.
		if (total > 0 && (firstVisibleItem + visibleItemCount <= total)) {
			int midItem = firstVisibleItem;
			Logger.d("midItem:" + midItem);
			// Only the cover is on screen, so maskPos keeps its last value.
			if (firstVisibleItem == 0 && visibleItemCount == 1) {// Header View

			} else {
				// With the cover at the top the mask goes to the first video row, position 1;
				// otherwise it goes to the first visible row.
				if (firstVisibleItem == 0) {
					maskPos = 1;
				} else {
					maskPos = midItem;
				}
			}
		} else {
			// Reached when the visible range runs past the adapter count. Example: 10 videos give
			// total 11, and first 8 plus 4 visible is 12, so getLoadData fires once and
			// oldTotalItemCount becomes 11, which blocks repeats until the list grows. mListener
			// must be set before any scrolling.
			if (oldTotalItemCount < total) {
				Logger.d("getLoadData:");
				mListener.getLoadData();
				oldTotalItemCount = total;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		// Rebinding once scrolling stops lets getView apply the fades for the maskPos chosen
		// during the scroll.
		if (scrollState == SCROLL_STATE_IDLE) {
			notifyDataSetChanged();
			mListener.setScrollStatus(false);
		} else {
			mListener.setScrollStatus(true);
		}
	}

	public void setOnVideoListener(OnVideoListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// One extra slot for the cover header at position 0.
		return mList.size() + 1;
	}

	@Override
	public VideoData getItem(int position) {
		// Shifts by one for the header; position 0 is not valid here and would index -1.
		return mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setChannelData(ChannelData data) {
		mData = data;
	}

	/**
	 * チャンネル内の現在表示しているプレイリストの位置情報を設定
	 */
	public void setNowPlaylistPosition(int postion) {
		now_playlist_position = postion;
	}

	public void setNowSortingType(int sorting_type) {
		now_sorting_type = sorting_type;
	}

	public int getNowPlaylistPostion() {
		return now_playlist_position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (position == 0) {
			// The cover is inflated anew on every bind and convertView is ignored, so a video row
			// is never reused as the cover.
			v = View.inflate(mContext, R.layout.view_channel_cover, null);
			v.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

			/** Top Layout Fill Up **/
			if (mData != null) {
				if (mData.getPlaylist() != null) {
					TextView playlistName = (TextView) v.findViewById(R.id.ch_title);
					// Playlist position 0 shows the all-uploads label; any other value indexes the
					// playlist list directly.
					if (getNowPlaylistPostion() == 0) {
						playlistName.setText(R.string.playlist_all_uploads);
					} else {
						playlistName.setText(mData.getPlaylist().get(getNowPlaylistPostion()).getLabel());
					}

				}
				TextView sortingLabel = (TextView) v.findViewById(R.id.sort_type_list);
				// The label is rebuilt from now_sorting_type on each bind, and tapping it asks the
				// channel interface to show the sorting dialog.
				SortingType nowSortingType = new SortingType(mContext, now_sorting_type);
				sortingLabel.setText(nowSortingType.getLabel());
				sortingLabel.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						mCif.showSortingTypeDialog();
					}
				});
			}
			// Returning true consumes the touches that reach the cover view itself.
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Because the cover is always new, each header bind adds one more entry to
			// mRecycleList.
			if (v != convertView) mRecycleList.add(new WeakReference<View>(v));

		} else {
			if (v == null) {
				v = makeRawView(convertView, parent);
			} else {
				Object obj = v.getTag();

				// A recycled view without a ViewWrapper tag, such as an earlier cover, cannot be
				// rebound, so a new row is inflated instead.
				if (obj instanceof ViewWrapper) {
					wrapper = (ViewWrapper) obj;
				} else {
					v = makeRawView(convertView, parent);
				}
			}

			// Every row gets the 16:9 cell height derived from the screen width.
			v.getLayoutParams().height = getCellHeightPx();

			VideoData video = getItem(position);

			wrapper.setDataPos(position);
			ImageView thumbnail = wrapper.getImage();
			// Hides any blind overlays a recycled row may still show.
			wrapper.setMobileStatus("");

			// Rows with no thumbnail get the placeholder drawable, which also replaces a recycled
			// row's old image.
			if (video.getvThumbnail() != null) {
				bmloader.loadBitmapTo(mContext, Utils.getThumbnail(video.getvThumbnail()), thumbnail, null);
			} else {
				thumbnail.setImageResource(R.drawable.img_thumbnail);
			}
			thumbnail.setVisibility(View.VISIBLE);
			thumbnail.setTag(wrapper);

			if (video.getvTitle() != null) {
				wrapper.getTitle().setText(video.getvTitle());
			}

			TextView tvPlaycnt = wrapper.getPlayCntView();
			tvPlaycnt.setText(video.getCntPlay());

			TextView tvCdate = wrapper.getCdateView();
			tvCdate.setText(video.getCdate());

			TextView tvDuration = wrapper.getDuration();
			tvDuration.setText(Utils.getDuration(video.getDuration()));

			/** Set Small Mask **/

			TextView smTitle = wrapper.getSmTitle();
			smTitle.setText(video.getvTitle());

			Logger.d("beforeMaskPos :" + beforeMaskPos);
			Logger.d("position :" + position);
			// beforeMaskPos is read and updated as rows bind, so bind order matters. Example:
			// maskPos moves from 2 to 5 while beforeMaskPos is 2; binding row 2 fades it out,
			// binding row 5 fades it in and sets beforeMaskPos to 5, and every other row gets the
			// default mask. A row equal to both values matches no branch and keeps its current
			// mask.
			if (beforeMaskPos == position && maskPos != position) {
				// Start FadeOut
				wrapper.fullmaskFadeOut();

			} else if (beforeMaskPos != maskPos && maskPos == position) {
				// Start FadeIn
				wrapper.fullmaskFadeIn();
				beforeMaskPos = position;

			} else if (beforeMaskPos != position && maskPos != position) {
				// Set Default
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

	private int getResizeCellWidthPx() {
		return getCellWidthPx() - mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
	}

	/**
	 * Integer division drops the fraction: a 1080-pixel width gives 1080*9/16 = 607.
	 */
	private int getCellHeightPx() {
		// 16:9 aspect ratio
		return (int) Math.floor(getCellWidthPx() * 9 / 16);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Inflates a row without attaching it to the parent, creates its ViewWrapper and stores it in
	 * the shared wrapper field for the current getView call; the view passed in is not used.
	 */
	private View makeRawView(View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(mResource, parent, false);
		wrapper = new ViewWrapper(v);
		v.setTag(wrapper);
		return v;
	}

	/**
	 * Only records the row; the fade happens on the next bind, such as the rebind when scrolling
	 * stops.
	 */
	public void showMask(int index) {
		maskPos = index;
	}

	/**
	 * Caches a row's child views on first lookup and drives the swap between the full mask and the
	 * small title mask.
	 */
	private class ViewWrapper {
		private Animation animFadeIn, animFadeOut, loadAnim;

		private final View base;
		private ImageView ivThumbnail, blindEncoding, blindNoEncode, blindAdult, icon_bookmark;
		private TextView tvTitle, tvSmTitle, tvPlaycnt, tvPlaycntLabel, tvCdate, tvDuration;
		private FrameLayout maskLayout, fullMask;
		private LinearLayout smMask;
		private int dataPos;
		private boolean isBlind;

		/**
		 * Each wrapper loads its own four animations, so fades on different rows run on separate
		 * Animation objects.
		 */
		private Animation fullMaskFadeInAnim;
		private Animation fullMaskFadeOutAnim;
		private Animation smallMaskFadeInAnim;
		private Animation smallMaskFadeOutAnim;

		public void fullmaskFadeOut() {
			getFullMask().startAnimation(fullMaskFadeOutAnim);
		}

		public void fullmaskFadeIn() {
			getFullMask().startAnimation(fullMaskFadeInAnim);
		}

		/**
		 * Shows the small mask and hides the full one at once, without animation.
		 */
		public void defaultMask() {
			getSmallMask().setVisibility(View.VISIBLE);
			getFullMask().setVisibility(View.GONE);
		}

		public ViewWrapper(View base) {
			this.base = base;
			base.setTag(this);
			smallMaskFadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			smallMaskFadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
			fullMaskFadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			fullMaskFadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);

			// Fading the full mask out hides it as soon as the animation starts and fades the
			// small mask in, and the small mask is made visible when that fade ends.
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

			// Fading in mirrors this: the full mask shows at the start while the small mask fades
			// out and is set GONE when its fade ends.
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

		/**
		 * Looked up once and then cached, like the other getters below.
		 */
		public FrameLayout getFullMask() {

			if (fullMask == null) {
				fullMask = (FrameLayout) base.findViewById(R.id.full_mask);
			}

			return fullMask;
		}

		public LinearLayout getSmallMask() {

			if (smMask == null) {
				smMask = (LinearLayout) base.findViewById(R.id.sm_mask);
			}

			return smMask;
		}

		public FrameLayout getMaskLayout() {
			return maskLayout;
		}

		public ImageView getImage() {
			if (ivThumbnail == null) {
				ivThumbnail = (ImageView) base.findViewById(R.id.gv_v_thumbnail);
			}
			return ivThumbnail;
		}

		public TextView getTitle() {
			if (tvTitle == null) {
				tvTitle = (TextView) base.findViewById(R.id.gv_v_title);
			}
			return tvTitle;
		}

		public TextView getSmTitle() {
			if (tvSmTitle == null) {
				tvSmTitle = (TextView) base.findViewById(R.id.gv_sm_v_title);
			}
			return tvSmTitle;
		}

		public TextView getPlayCntView() {
			if (tvPlaycnt == null) {
				tvPlaycnt = (TextView) base.findViewById(R.id.gv_v_playcount);
			}
			return tvPlaycnt;
		}

		public TextView getPlayCntLabelView() {
			if (tvPlaycntLabel == null) {
				tvPlaycntLabel = (TextView) base.findViewById(R.id.gv_v_label_playcount);
			}
			return tvPlaycntLabel;
		}

		public TextView getCdateView() {
			if (tvCdate == null) {
				tvCdate = (TextView) base.findViewById(R.id.gv_v_cdate);
			}
			return tvCdate;
		}

		public TextView getDuration() {
			if (tvDuration == null) {
				tvDuration = (TextView) base.findViewById(R.id.gv_v_duration);
			}
			return tvDuration;
		}

		public ImageView getIcon_bookmark() {
			if (icon_bookmark == null) {
				icon_bookmark = (ImageView) base.findViewById(R.id.gv_icon_bookmark);
			}
			// The bookmark drawable is reset on every call, not only on the first lookup.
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
			if (blindEncoding == null) {
				blindEncoding = (ImageView) base.findViewById(R.id.blind_encoding_big);
			}
			return blindEncoding;
		}

		public ImageView getBlindNoEncode() {
			if (blindNoEncode == null) {
				blindNoEncode = (ImageView) base.findViewById(R.id.blind_no_encoding_big);
			}
			return blindNoEncode;
		}

		public ImageView getBlindAdult() {
			if (blindAdult == null) {
				blindAdult = (ImageView) base.findViewById(R.id.blind_adult_big);
			}
			return blindAdult;
		}

		/**
		 * Hides all three blind overlays and clears isBlind.
		 */
		public void setMobileStatus(String status) {
			getBlindAdult().setVisibility(View.GONE);
			getBlindNoEncode().setVisibility(View.GONE);
			getBlindEncoding().setVisibility(View.GONE);

			isBlind = false;
		}
	}

	public interface OnVideoListener {
		public void getLoadData();

		public void setScrollStatus(boolean status);
	}

}
