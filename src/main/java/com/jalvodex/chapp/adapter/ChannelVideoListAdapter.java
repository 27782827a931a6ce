/*
 * Supplies rows to an Android list of a channel's videos. Row 0 is a playlist cover with sort
 * buttons, and each later row shows one VideoData from the backing list. getView rebuilds the
 * cover on every call. It fills video rows through a ViewWrapper kept in the row view's tag, which
 * looks up child views on first use and caches them. Callers set the playlist data and the current
 * sort type before the list draws, and the sort type only decides which button appears pressed.
 * Every newly created view that getView returns is tracked by weak reference so that recycle can
 * reach it later.
 */
package com.jalvodex.chapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.control.JalvodexAdapter;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.ChannelPlaylistData;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.entity.SortingType;
import com.jalvodex.chapp.type.M_IF_CHANNEL;
import com.jalvodex.chapp.util.ChannelBitmapLoader;
import com.jalvodex.chapp.util.RecycleUtils;
import com.jalvodex.chapp.util.RoundBitmapLoader;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.util.VideoBitmapLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelVideoListAdapter extends JalvodexAdapter {

    private List<VideoData> mList;
    private int mResource;
    private Context mContext;
    private M_IF_CHANNEL mCif;
    private ViewWrapper wrapper;
    private ChannelData mData;
    private ChannelPlaylistData playlistData;
    /**
     * Separate loaders for each image kind: the round loader serves the playlist cover and the
     * video loader serves row thumbnails.
     */
    private ChannelBitmapLoader chbmloader;
    private RoundBitmapLoader plbmloader;
    private VideoBitmapLoader bmloader;
    /**
     * Only stored and read back through its setter and getter here; getView never uses it.
     */
    private int now_playlist_position;
    /**
     * Compared against SortingType constants in getView, where any value other than play count or
     * title counts as latest.
     */
    private int now_sorting_type;
    /**
     * Weak references let the views be collected normally while recycle can still reach those that
     * remain. Entries are never removed, so the list grows with each new view returned.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public ChannelVideoListAdapter(M_IF_CHANNEL cif, int resource,
            List<VideoData> objects) {
        this.mCif = cif;
        this.mContext = mCif.getContext();
        this.mResource = resource;
        this.mList = objects;
        chbmloader = new ChannelBitmapLoader();
        bmloader = new VideoBitmapLoader();
        plbmloader = new RoundBitmapLoader();
    }
    
    /**
     * Entries whose view has already been collected yield null from get, and that null is passed
     * on as is.
     */
    public void recycle() {
        for (WeakReference<View> ref : mRecycleList)
            RecycleUtils.recursiveRecycle(ref.get());
    }

    /**
     * With 3 videos the list reports 4 rows: the cover at 0 and videos at 1 to 3.
     */
    public int getCount() {
        return mList.size() + 1; // 첫번째 row에 정렬관련 메뉴 추가
    }

    @Override
    public Object getItem(int position) {
        // Position 1 maps to mList index 0. getView calls this only for positions above 0, because
        // the cover row has no item.
        return mList.get(position - 1); // 첫번째 row는 정렬 메뉴이므로 -1
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setChannelData(ChannelData data) {
        mData = data;
    }

    public void setPlaylistData(ChannelPlaylistData data) {
        playlistData = data;
    }

    public void setNowPlaylistPosition(int postion) {
        now_playlist_position = postion;
    }

    public void setNowSortingType(int sorting_type) {
        now_sorting_type = sorting_type;
    }

    public int getNowPlaylistPostion() {
        return now_playlist_position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Picks a row view and, as a side effect, sets the shared wrapper field. It inflates a
        // fresh row when nothing is recycled, or reuses the recycled view's wrapper when its tag
        // holds one. The cover view carries no tag, so when it comes back as convertView it is
        // replaced by a freshly inflated row.
        if (v == null) {
            v = makeRawView(convertView, parent);
        } else {
            Object obj = v.getTag();
            if (obj instanceof ViewWrapper) {
                wrapper = (ViewWrapper) obj;
            } else {
                v = makeRawView(convertView, parent);
            }
        }
        // Row 0 discards the view chosen above and inflates the cover layout anew on every call,
        // so a video row layout is never reused for it.
        if (position == 0) {
            v = View.inflate(mContext, R.layout.view_channel_playlist_cover,
                    null);
            v.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // With no playlist data set, the image and texts keep their layout defaults, while the
            // sort buttons below are still set up.
            if (playlistData != null) {
                ImageView p_img = (ImageView) v
                        .findViewById(R.id.playlist_img);
                // A null or empty image address falls back to the bundled default picture instead
                // of starting a load.
                if (playlistData.getP_img() == null
                        || playlistData.getP_img().equals("")) {
                    p_img.setImageResource(R.drawable.playlist_defualt_img);
                } else {
                    plbmloader.loadBitmapTo(mContext, playlistData.getP_img(),
                            p_img, null);
                }

                TextView p_label = (TextView) v
                        .findViewById(R.id.playlist_info_title);
                p_label.setText(playlistData.getLabel());
                TextView p_desc = (TextView) v
                        .findViewById(R.id.playlist_info_desc);
                String desc_text = playlistData.getP_desc();
                // The literal text "null" is treated like a missing description and replaced by
                // the empty-description string.
                if (desc_text == null || desc_text.equals("null")) {
                    desc_text = mContext.getResources().getString(R.string.playlist_desc_empty);
                }
                p_desc.setText(desc_text);
            }
            Button label_latest = (Button) v
                    .findViewById(R.id.sort_latest);
            label_latest.setText(mContext.getResources()
                    .getString(R.string.label_search_latest));

            Button label_plays = (Button) v.findViewById(R.id.sort_plays);
            label_plays.setText(mContext.getResources().getString(
                    R.string.label_search_plays));

            Button label_title = (Button) v.findViewById(R.id.sort_title);
            label_title.setText(mContext.getResources().getString(
                    R.string.label_search_title));

            // Exactly one button is shown pressed. For example, SORT_TYPE_TITLE presses the title
            // button, and an unrecognised value presses latest.
            if (now_sorting_type == SortingType.SORT_TYPE_PLAYCOUNT) {
                label_plays.setPressed(true);
            } else if (now_sorting_type == SortingType.SORT_TYPE_TITLE) {
                label_title.setPressed(true);
            } else {
                label_latest.setPressed(true);
            }
            // mContext must implement View.OnClickListener, or this cast throws
            // ClassCastException. All three buttons share that one listener.
            label_latest.setOnClickListener((View.OnClickListener) mContext);
            label_title.setOnClickListener((View.OnClickListener) mContext);
            label_plays.setOnClickListener((View.OnClickListener) mContext);
            // Always true on this branch, since v was inflated just above.
            if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
        } else {
            // Depends on wrapper having been assigned earlier in this same call. Reading it before
            // the lookup above would leave it pointing at another row's child views.
            VideoData video = (VideoData) getItem(position);
            ImageView thumbnail = wrapper.getItemThumbnail();
            bmloader.loadBitmapTo(mContext,
                    Utils.getThumbnail(video.getvThumbnail()), thumbnail, null);
            String status = video.getMobile_status();
            // Switches the overlay icons on the thumbnail to match the video's encoding or adult
            // status.
            wrapper.setMobileStatus(status);
            TextView title = wrapper.getItemTitle();
            title.setText(video.getvTitle());
            TextView duration = wrapper.getItemDuration();
            duration.setText(Utils.getDuration(video.getDuration()));
            TextView info = wrapper.getItemInfo();
            // Shows an empty line when the video has no creation date.
            info.setText(wrapper.getPlayInfo(video.getCntPlay(),
                    video.getCdate()));
            // True only when makeRawView built this view; a reused convertView was tracked when it
            // was first created.
            if (v != convertView) mRecycleList.add(new WeakReference<View>(v));
        }
        return v;
    }

    private View makeRawView(View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView attaches returned rows itself, while parent
        // still supplies layout parameters.
        View view = inflater.inflate(mResource, parent, false);
        wrapper = new ViewWrapper(view);
        view.setTag(wrapper);
        return view;
    }

    /**
     * Holds one row view and caches its child views so that findViewById runs once per child for
     * each row, not on every bind.
     */
    private class ViewWrapper {
        private final View base;
        private ImageView itemThumbnail;
        private TextView itemTitle;
        private TextView itemInfo;
        private TextView itemDuration;
        private LinearLayout listItemLayout;
        private String label_play;
        private View sort_bar_latest;
        private View sort_bar_title;
        private View sort_bar_plays;
        private Button sort_label_latest;
        private Button sort_label_plays;
        private Button sort_label_title;

        private ImageView blindEncoding;
        private ImageView blindNoEncode;
        private ImageView blindAdult;

        public ViewWrapper(View base) {
            this.base = base;
            // Tagging the view here lets getView recover this wrapper from a recycled convertView.
            base.setTag(this);
        }

        public LinearLayout getListItemLayout() {
            // Looked up on first call and cached afterwards; the same lazy pattern is used by the
            // other view getters below.
            if (listItemLayout == null) {
                listItemLayout = (LinearLayout) base
                        .findViewById(R.id.layout_video_detail_list);
            }
            return listItemLayout;
        }

        public ImageView getItemThumbnail() {
            if (itemThumbnail == null) {
                itemThumbnail = (ImageView) base
                        .findViewById(R.id.li_v_thumbnail);
            }
            return itemThumbnail;
        }

        public TextView getItemTitle() {
            if (itemTitle == null) {
                itemTitle = (TextView) base.findViewById(R.id.li_v_title);
            }
            return itemTitle;
        }

        public TextView getItemInfo() {
            if (itemInfo == null) {
                itemInfo = (TextView) base.findViewById(R.id.li_v_info);
            }
            return itemInfo;
        }

        public TextView getItemDuration() {
            if (itemDuration == null) {
                itemDuration = (TextView) base.findViewById(R.id.li_v_duration);
            }
            return itemDuration;
        }

        public String getLabel_play() {
            if (label_play == null) {
                // Read from resources once per wrapper and cached.
                label_play = base.getResources().getString(R.string.label_play);
            }
            return label_play;
        }

        /**
         * Builds "label : count / date". For example, label "Play", count "12" and cdate value d
         * give "Play : 12 / d". A null cdate or the text "null" gives an empty string, and
         * play_cnt is printed as is even when null.
         */
        public String getPlayInfo(String play_cnt, String cdate) {
            String info = "%s : %s / %s";
            if (cdate == null || cdate.equals("null")) {
                info = "";
            } else {
                info = String.format(info, getLabel_play(), play_cnt, cdate);
            }
            return info;
        }

        public ImageView getBlindEncoding() {
            if (blindEncoding == null) {
                blindEncoding = (ImageView) base
                        .findViewById(R.id.blind_encoding);
            }
            return blindEncoding;
        }

        public ImageView getBlindNoEncode() {
            if (blindNoEncode == null) {
                blindNoEncode = (ImageView) base
                        .findViewById(R.id.blind_no_encoding);
            }
            return blindNoEncode;
        }

        public ImageView getBlindAdult() {
            if (blindAdult == null) {
                blindAdult = (ImageView) base.findViewById(R.id.blind_adult);
            }
            return blindAdult;
        }

        /**
         * Shows at most one overlay. Null, "null" and "NOENCODE" show the no-encode icon,
         * "ENCODING" shows the encoding icon, and "ADULT" shows the adult icon. Any other value
         * hides all three. Matching is case-sensitive, and every branch sets all three icons so
         * that a reused row never keeps an earlier row's overlay.
         */
        public void setMobileStatus(String status) {
            if (status == null || status.equals("null")
                    || status.equals("NOENCODE")) {
                getBlindAdult().setVisibility(View.GONE);
                getBlindNoEncode().setVisibility(View.VISIBLE);
                getBlindEncoding().setVisibility(View.GONE);
            } else if (status.equals("ENCODING")) {
                getBlindAdult().setVisibility(View.GONE);
                getBlindNoEncode().setVisibility(View.GONE);
                getBlindEncoding().setVisibility(View.VISIBLE);
            } else if (status.equals("ADULT")) {
                getBlindAdult().setVisibility(View.VISIBLE);
                getBlindNoEncode().setVisibility(View.GONE);
                getBlindEncoding().setVisibility(View.GONE);
            } else {
                getBlindAdult().setVisibility(View.GONE);
                getBlindNoEncode().setVisibility(View.GONE);
                getBlindEncoding().setVisibility(View.GONE);
            }
        }

        /**
         * Lazy lookup of the cover's sort buttons by id, cached like the other getters; getView
         * itself finds these buttons directly on the cover view.
         */
        public Button getSort_label_latest() {
            if (sort_label_latest == null) {
                sort_label_latest = (Button) base
                        .findViewById(R.id.sort_latest);
            }
            return sort_label_latest;
        }

        public Button getSort_label_title() {
            if (sort_label_title == null) {
                sort_label_title = (Button) base.findViewById(R.id.sort_title);
            }
            return sort_label_title;
        }

        public Button getSort_label_plays() {
            if (sort_label_plays == null) {
                sort_label_plays = (Button) base.findViewById(R.id.sort_plays);
            }
            return sort_label_plays;
        }
    }
}
