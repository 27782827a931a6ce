/*
 * Shows one channel's videos in a pull-to-refresh list, with a slide-in playlist menu, a search
 * layer, sort choices and startup push or notice dialogs. onCreate starts a channel-info task; its
 * callback updateChannelInfo builds the grid video adapter and the playlist menu adapter. getDatas
 * sends video-page requests built from now_playlist_id, now_sorting_type and mCurrListPage, and
 * setResultListObj appends each page to the shared dataList and picks the grid or list adapter.
 * Any playlist or sort change clears dataList and sets the page back to 0 before fetching again.
 * Pause and destroy cancel both tasks through reset, and onResume sends again the one that had not
 * finished.
 */
package com.jalvodex.chapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.adapter.ChannelPlaylistAdapter;
import com.jalvodex.chapp.adapter.ChannelVideoGridListAdapter;
import com.jalvodex.chapp.adapter.ChannelVideoListAdapter;
import com.jalvodex.chapp.config.JalvodexActivityCode;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.ChannelPlaylist;
import com.jalvodex.chapp.entity.ChannelPlaylistData;
import com.jalvodex.chapp.entity.IntroData;
import com.jalvodex.chapp.entity.Notice;
import com.jalvodex.chapp.entity.PushData;
import com.jalvodex.chapp.entity.SortingType;
import com.jalvodex.chapp.entity.Version;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.network.ChannelTask;
import com.jalvodex.chapp.network.IntroTask;
import com.jalvodex.chapp.network.VideoListTask;
import com.jalvodex.chapp.network.VideoListTaskParam;
import com.jalvodex.chapp.type.M_IF_CHANNEL;
import com.jalvodex.chapp.type.M_IF_INTRO;
import com.jalvodex.chapp.type.M_IF_LIST;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.view.AdBannerView;
import com.jalvodex.chapp.view.SearchView;
import com.jalvodex.chapp.view.SortingTypeDialog;
import com.jalvodex.chapp.view.TitleBarView;
import com.mgoonmedia.util.PullToRefreshBase;
import com.mgoonmedia.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel info & Video list activity
 */
public class ChannelActivity extends JalvodexActivity implements M_IF_CHANNEL, M_IF_LIST<VideoData>, TitleBarView.OnTitleBarListener, SearchView.OnSearchListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, SortingTypeDialog.OnListViewDialogListener, ChannelVideoGridListAdapter.OnVideoListener,M_IF_INTRO {

	// video main layout
	private LinearLayout menuLayout;
	/**
	 * Sliding panel that the menu animations run on, while menuLayout is the whole overlay whose
	 * visibility decides whether the menu counts as shown.
	 */
	private LinearLayout menuListLayout;
	/**
	 * Area beside the panel; a tap on it reaches onClick, which closes the menu.
	 */
	private LinearLayout menu_blank;
	// action bar menu
	static final int MENU_SET_MODE = 0;

	private LinearLayout loadingBar;

	// List view
	private PullToRefreshListView mPullToRefreshListView = null;

	private ListView mListView = null;

	private TitleBarView titlebarLayout = null;
	private SearchView searchLayout = null;
	private LinearLayout contentsLayout = null;
	private ListView menuListView;
	// list adapter
	private ChannelVideoGridListAdapter lGridTypeAdapter = null;
	private ChannelVideoListAdapter lListTypeAdapter = null;
	private ChannelPlaylistAdapter playlistAdapter;

	private List<VideoData> dataList = null;

	private LinearLayout noListLayout;
	private TextView noListMsg;

	// get data
	private List<ChannelPlaylist> mPlaylist;
	/**
	 * Playlist id sent with each video request and passed to the detail screen; starts at 0 and
	 * changes only when a playlist row is picked.
	 */
	private int now_playlist_id;
	private int now_sorting_type;
	/**
	 * Page last loaded; getDatas asks for mCurrListPage + 1, so 0 means the next request fetches
	 * page 1.
	 */
	private int mCurrListPage;
	/**
	 * Written by setTotalPage through the list callback interface.
	 */
	private int mTotalPage;
	private Context context;

	private VideoListTaskParam vlistParam;

	/**
	 * Intended menu state, kept apart from view visibility because the overlay stays visible after
	 * closeMenu until the slide-out animation ends.
	 */
	private boolean isMenuOpen;

	private AlertDialog.Builder alertDlg;
	private Animation AnimMenuSlideIn;
	private Animation AnimMenuSlideOut;

	private ChannelData mChannelData;

	private ChannelTask mChannelTask;
	private VideoListTask mVideoListTask;

	private AdBannerView adView;
	private SortingTypeDialog sortTypeDlg;
	private IntroData introData;
	/**
	 * The first onResume follows onCreate directly, so this flag skips the intro reload once;
	 * later resumes reload intro data.
	 */
	private boolean firstMain = true;
	/**
	 * Set by reset when a task was cancelled before it finished; onResume reads them to resend.
	 */
	private boolean infoPending, listPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);

		Logger.d("ChannelActivity start ");
		// Starts with only an account set; updateChannelInfo later replaces the whole object with
		// the task's result.
		mChannelData = new ChannelData();
		mChannelData.setAccount("FXkorea");// <-- ID
		now_playlist_id = 0;
		now_sorting_type = SortingType.SORT_TYPE_LATEST;
		mCurrListPage = 0;
		mTotalPage = 0;

		// top layout
		titlebarLayout = (TitleBarView) findViewById(R.id.channel_titlebar_layout);
		titlebarLayout.setTitlebarType(TitleBarView.TYPE_MAIN_ACTIVITY);
		titlebarLayout.setOnTitleBarListener(this);

		// Menu
		menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
		menuListLayout = (LinearLayout) findViewById(R.id.menu_area);
		menuLayout.setVisibility(LinearLayout.INVISIBLE);
		menu_blank = (LinearLayout) findViewById(R.id.menu_blank);
		menu_blank.setOnClickListener(this);
		AnimMenuSlideIn = AnimationUtils.loadAnimation(this, R.anim.menu_slide_in);
		AnimMenuSlideOut = AnimationUtils.loadAnimation(this, R.anim.menu_slide_out);
		// The overlay is hidden only when the slide-out ends, so the panel is seen sliding away
		// first.
		AnimMenuSlideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		});
		menuLayout.setVisibility(View.INVISIBLE);
		menuListView = (ListView) findViewById(R.id.menu_list_view);

		// Search
		searchLayout = (SearchView) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.INVISIBLE);
		searchLayout.setOnSearchListener(this);

		loadingBar = (LinearLayout) findViewById(R.id.channel_loadingbar);
		loadingBar.setVisibility(View.INVISIBLE);

		// List
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.cv_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Pull down empties the list and starts again from page 1; pull up asks for the next page
		// and keeps the rows already shown.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The adapter is told of the cleared list before the fetch, so it never
						// reports the old row count while the request runs.
						dataList.clear();
						if (lGridTypeAdapter != null) lGridTypeAdapter.resetPosition();
						notifyVideoAdapter();
						setCurrPage(0);
						getDatas();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDatas();

					}

				});

		mPullToRefreshListView.setOnScrollListener(this);

		// Created before loadInfo, whose clearing step checks dataList for null; both video
		// adapters later wrap this same list.
		dataList = new ArrayList<VideoData>();
		// One parameter object reused for every video request; getDatas overwrites all four fields
		// each time.
		vlistParam = new VideoListTaskParam();

		//ChannelTask start
		loadInfo(mChannelData);

		//No Data msg
		noListLayout = (LinearLayout) findViewById(R.id.no_list_area);
		noListMsg = (TextView) findViewById(R.id.no_list_msg);
		noListMsg.setText(R.string.loading);
		// Until the first result arrives the list only wraps its content, leaving room for the
		// loading message below it.
		mPullToRefreshListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		noListLayout.setVisibility(View.VISIBLE);

		// Adview
		adView = (AdBannerView) findViewById(R.id.bottom_ad_banner);
		
		alertDlg = new AlertDialog.Builder(this);
		
		sortTypeDlg = new SortingTypeDialog(this);
		sortTypeDlg.setOnListViewDialogListener(this);

		// Shows a push dialog when the launch intent carries push data, otherwise falls through to
		// the notice dialog.
		goPushPage();

	}

	/**
	 * Refreshes title and adapters after returning from settings; it expects playlistAdapter and
	 * one video adapter to exist, which updateChannelInfo and the first result create.
	 */
	public void init() {
		titlebarLayout.resetTitle();
		playlistAdapter.notifyDataSetChanged();
		if (lGridTypeAdapter != null) {
			lGridTypeAdapter.notifyDataSetChanged();
		} else {
			lListTypeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setGoolgelAnalytics("Channel Videos :: SampleChannel");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		
		// Intro data is reloaded only on resumes after the first.
		if(firstMain) {
			firstMain = false;
		} else {
			loadIntroData();
		}
			
		Logger.d("ChannelActivity onResume start ");
		// The banner is destroyed and loaded again on each resume.
		if (adView != null) {
			adView.destroyAd();
			adView.loadAd();
		}
		if (lListTypeAdapter != null)
			lListTypeAdapter.notifyDataSetChanged();
		if (lGridTypeAdapter != null) {
			lGridTypeAdapter.notifyDataSetChanged();
		}
		// A request that the last pause cancelled before it delivered is sent again.
		if (infoPending) {
			loadInfo(mChannelData);
		} else if (listPending) {
			// When both requests were pending, only the info request is sent again here.
			getDatas();
		}
	}

	/**
	 * 타이틀바 버튼 선택 이벤트
	 */
	public void onTitleBarBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			clickBtnMenu();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			clickBtnSearch();
			break;
		}
	}

	/**
	 * 메뉴 버튼 클릭 이벤트
	 */
	public void clickBtnMenu() {
		// Visibility decides the toggle, so a tap during slide-out calls closeMenu, which does
		// nothing because isMenuOpen is already false.
		if (menuLayout.getVisibility() == LinearLayout.VISIBLE) {
			this.closeMenu();
		} else {
			this.openMenu();
		}
	}

	public void closeMenu() {
		// The guard keeps repeated close calls from restarting the slide-out animation.
		if (isMenuOpen) {
			isMenuOpen = false;
			menuListLayout.startAnimation(AnimMenuSlideOut);
		}
	}

	public void openMenu() {
		if (!isMenuOpen) {
			// closeLayer hides the search layer and clears isMenuOpen before the menu is shown.
			closeLayer();
			isMenuOpen = true;
			menuListLayout.startAnimation(AnimMenuSlideIn);
			menuLayout.setVisibility(LinearLayout.VISIBLE);

		}
	}

	/**
	 * Returns the screen width in raw pixels, with no density conversion.
	 */
	private int getWidthDP() {
		int getWidth;
		getWidth = getResources().getDisplayMetrics().widthPixels;
		return getWidth;
	}

	private int getHeightDP() {
		int getHeight;
		// One third-ish of the width: for 1080 pixels, 1080 * 2.1 / 6 = 378.0, floored to 378.
		getHeight = (int) Math.floor(getWidthDP() * 2.1 / 6);
		return getHeight;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case MENU_SET_MODE:
			// Toggles between pulling from both ends and pulling from the start only; the latter
			// turns off pull-up paging.
			mPullToRefreshListView
					.setMode(mPullToRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
							: PullToRefreshBase.Mode.BOTH);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void goSearchResult(String keyword) {
		super.goSearchResult(keyword);
		closeLayer();
	}

	/**
	 * 검색 버튼 클릭 이벤트
	 */
	public void clickBtnSearch() {
		if (searchLayout.getVisibility() == LinearLayout.VISIBLE) {
			searchLayout.setVisibility(LinearLayout.INVISIBLE);
			mListView.setVisibility(ListView.VISIBLE);
		} else {
			// Opening search first closes the menu, and the video list is hidden while search
			// shows.
			closeLayer();
			searchLayout.setVisibility(LinearLayout.VISIBLE);
			mListView.setVisibility(ListView.INVISIBLE);
		}
	}

	/**
	 * 검색, 메뉴 레이어 닫기 함수
	 */
	public void closeLayer() {
		// Hides both layers at once with no animation and clears isMenuOpen, so a later openMenu
		// is not blocked.
		isMenuOpen = false;
		searchLayout.setVisibility(LinearLayout.INVISIBLE);
		menuLayout.setVisibility(LinearLayout.INVISIBLE);
		mListView.setVisibility(ListView.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu or search layer; only with neither shown does it ask before
		// finishing.
		if (menuLayout.getVisibility() != LinearLayout.VISIBLE
				&& searchLayout.getVisibility() != LinearLayout.VISIBLE) {
			AlertDialog.Builder alertDlg_sub = new AlertDialog.Builder(this);
			alertDlg_sub.setMessage(R.string.alert_finish);
			alertDlg_sub.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
							return;
						}
					});
			alertDlg_sub.setNegativeButton(R.string.alert_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							return;
						}
					});
			alertDlg_sub.show();
		} else {
			closeLayer();
		}
	}

	/**
	 * 전체 info load
	 */
	@Override
	public void loadInfo(ChannelData data) {
		// The previous info task is cancelled so only the newest request delivers.
		if (mChannelTask != null) {
			mChannelTask.cancel(true);
			mChannelTask = null;
		}

		mChannelTask = new ChannelTask(this);

		// On Honeycomb and later plain execute runs tasks one at a time, so the thread pool lets
		// the info and video tasks run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mChannelData);

		} else {
			mChannelTask.execute(mChannelData);
		}

		// Clearing the list and setting page 0 makes the next video request start again at page 1.
		if (dataList != null) {
			dataList.clear();
			setCurrPage(0);
		}

		return;
	}

	/**
	 * Recycling and nulling the adapter lets the matching reset method build a new one later.
	 */
	public void destroyGridVideoType() {
		Logger.d("destroyGridVideoType");
		if (lGridTypeAdapter != null) {
			lGridTypeAdapter.recycle();
			lGridTypeAdapter = null;
		}
	}

	public void destroyListVideoType() {
		if (lListTypeAdapter != null) {
			lListTypeAdapter.recycle();
			lListTypeAdapter = null;
		}
	}

	/**
	 * Grid and list adapters never coexist: building the grid first destroys the list adapter.
	 * Once built, later calls only notify it of data changes.
	 */
	public void resetGridTypeVideoAdapter() {
		if (lGridTypeAdapter == null) {
			destroyListVideoType();
			lGridTypeAdapter = new ChannelVideoGridListAdapter(this,
					R.layout.gridview_item_video, dataList);
			lGridTypeAdapter.setChannelData(mChannelData);
			lGridTypeAdapter
					.setNowPlaylistPosition(0);
			lGridTypeAdapter.setNowSortingType(now_sorting_type);
			mListView.setAdapter(lGridTypeAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setSelector(android.R.color.transparent);
			// The grid adapter receives the inner list's scroll events, and the activity is its
			// OnVideoListener for load-more and banner callbacks.
			mListView.setOnScrollListener(lGridTypeAdapter);
			lGridTypeAdapter.setOnVideoListener(this);
		} else {
			lGridTypeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The list adapter is built once; every call still refreshes its channel data and, when given,
	 * its playlist data before notifying.
	 */
	public void resetListTypeVideoAdapter(ChannelPlaylistData data) {
		Logger.d("resetListTypeVideoAdapter");
		if (lListTypeAdapter == null) {
			destroyGridVideoType();
			lListTypeAdapter = new ChannelVideoListAdapter(ChannelActivity.this,
					R.layout.item_channel_video_list, dataList);
			lListTypeAdapter.setNowSortingType(now_sorting_type);
			mListView.setAdapter(lListTypeAdapter);
			mListView.setOnItemClickListener(this);
			mListView.setSelector(android.R.color.transparent);
		}

		lListTypeAdapter.setChannelData(mChannelData);
		if (data != null) {
			lListTypeAdapter.setPlaylistData(data);
		}
		lListTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * Tells the shown video adapter that dataList changed, so the list never lays out or scrolls
	 * with the old row count.
	 */
	private void notifyVideoAdapter() {
		if (lGridTypeAdapter != null) lGridTypeAdapter.notifyDataSetChanged();
		if (lListTypeAdapter != null) lListTypeAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateChannelInfo(ChannelData data) {
		// The task's result replaces the whole channel object before the adapters read it.
		this.mChannelData = data;
		// only grid now
		resetGridTypeVideoAdapter();

		// Side menu (닫혀있어도 로드해야함
		mPlaylist = this.mChannelData.getPlaylist();
		// The menu adapter is created once around mPlaylist; later info updates only notify it.
		if (playlistAdapter == null) {
			playlistAdapter = new ChannelPlaylistAdapter(this,
					R.layout.item_menu_playlist, mPlaylist);
			menuListView.setAdapter(playlistAdapter);
			menuListView.setOnItemClickListener(this);
			menuListView.setSelector(android.R.color.transparent);
			menuListView.setScrollingCacheEnabled(false);
		} else {
			playlistAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void showLoadingBar(boolean blnBar) {
		if (blnBar) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	
	private void getDatas() {
		// Example: after setCurrPage(0) the request carries page 1, with the current playlist id
		// and sort type.
		vlistParam.setAccount(mChannelData.getAccount());
		vlistParam.setPlaylist_id((now_playlist_id));
		vlistParam.setPage(mCurrListPage + 1);
		vlistParam.setSort_type(now_sorting_type);

		// Cancelling the previous page request keeps an older page from being appended after a
		// newer one.
		if (mVideoListTask != null) {
			mVideoListTask.cancel(true);
			mVideoListTask = null;
		}

		mVideoListTask = new VideoListTask(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mVideoListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					vlistParam);

		} else {
			mVideoListTask.execute(vlistParam);
		}
	}

	@Override
	public void setResultListObj(List<VideoData> data, Object requestInfo) {
		// A null or empty page appends nothing, but the adapter and empty-state steps below still
		// run.
		if (data != null && data.size() > 0) {
			dataList.addAll(data);
		}

		// Whether requestInfo is null decides the adapter type. With playlist data the list layout is
		// used, and without it the grid layout is used.
		if (requestInfo != null) {
			ChannelPlaylistData playlistData = (ChannelPlaylistData) requestInfo;
			resetListTypeVideoAdapter(playlistData);
		} else {
			resetGridTypeVideoAdapter();
		}

		// With no rows the list wraps its content and the no-video message shows; otherwise the
		// list fills its parent and the message is removed.
		if (dataList.size() == 0) {
			mPullToRefreshListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			noListMsg.setText(R.string.no_video_list);
			noListLayout.setVisibility(View.VISIBLE);
		} else {
			mPullToRefreshListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			noListLayout.setVisibility(View.GONE);
		}

		// The pull indicator is ended for every result, empty or not.
		mPullToRefreshListView.onRefreshComplete();
		return;
	}

	@Override
	public void setCurrPage(int currpage) {
		mCurrListPage = currpage;
	}

	@Override
	public void setTotalPage(int totalpage) {
		mTotalPage = totalpage;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// The playlist menu and the video list both send item clicks here; the adapter type tells
		// them apart.
		if (av.getAdapter() instanceof ChannelPlaylistAdapter) {
			// last item is config

			if (mPlaylist.size() == position) {
				closeMenu();
				goSettingActivity();
			} else {
				playlistAdapter.setNowPlaylistPosition(position);
				playlistAdapter.notifyDataSetChanged();
				now_playlist_id = mPlaylist.get(position).getId();
				// Common
				setCurrPage(0);
				dataList.clear();
				if (lGridTypeAdapter != null) {
					lGridTypeAdapter.resetPosition();
				}
				notifyVideoAdapter();
				// Scrolls back to the first row so the new playlist starts from the top.
				mListView.setSelectionFromTop(0, 0);
				getDatas();
				closeMenu();
			}
		} else {
			// A video row opens the detail screen with the video id and the current playlist id.
			VideoData video = (VideoData) av.getItemAtPosition(position);
			Intent in = new Intent(this, VideoDetailActivity.class);
			in.putExtra("vid", video.getId());
			in.putExtra("playlist_id", now_playlist_id);
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCout) {
		return;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// The banner shows only while the list is at rest and hides during scrolling or flinging.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.INVISIBLE);
		}

		return;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		// Coming back from settings refreshes the title and adapters.
		case JalvodexActivityCode.RESULTCODE_SETTING :
			init();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled before the adapters are recycled.
		reset();
		if (lGridTypeAdapter != null)
			lGridTypeAdapter.recycle();
		if (lListTypeAdapter != null)
			lListTypeAdapter.recycle();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// reset destroys the banner, and it is then loaded again before the pause completes.
		reset();
		if (adView != null) {
			adView.destroyAd();
			adView.loadAd();
		}
		super.onPause();
	}

	/**
	 * Both network tasks are cancelled on pause and destroy, so their callbacks do not touch views
	 * after the activity has left the screen. One that had not delivered yet is noted, so the next
	 * resume sends it again.
	 */
	private void reset() {
		// Pending is worked out before cancelling: a task still pending or running counts, a
		// finished one does not.
		infoPending = mChannelTask != null && mChannelTask.getStatus() != AsyncTask.Status.FINISHED;
		listPending = mVideoListTask != null && mVideoListTask.getStatus() != AsyncTask.Status.FINISHED;
		if (mChannelTask != null) {
			mChannelTask.cancel(true);
			mChannelTask = null;
		}

		if (mVideoListTask != null) {
			mVideoListTask.cancel(true);
			mVideoListTask = null;
		}

		if (adView != null) {
			adView.destroyAd();
		}
	}

	public void onClick(View v) {
		// Sort buttons route to dataSort, which acts only while the list-type adapter exists.
		switch (v.getId()) {
		case R.id.sort_latest:
			dataSort(SortingType.SORT_TYPE_LATEST);
			break;
		case R.id.sort_title:
			dataSort(SortingType.SORT_TYPE_TITLE);
			break;
		case R.id.sort_plays:
			dataSort(SortingType.SORT_TYPE_PLAYCOUNT);
			break;
		case R.id.menu_blank :
			closeMenu();
			break;
		}
	}

	/**
	 * 설정 페이지로 이동
	 */
	public void goSettingActivity() {
		Intent in = new Intent(this, SettingActivity.class);
		startActivityForResult(in, JalvodexActivityCode.RESULTCODE_SETTING);
	}

	/**
	 * push notification 
	 */
	public void goPushPage() {
		// Push data arrives as a parcelable extra on the launching intent.
		final PushData push = getIntent().getParcelableExtra("pushdata");
		if (push == null) {
			showNotificationDialog();
		} else {
			AlertDialog.Builder alertDlg_sub = new AlertDialog.Builder(this);
			alertDlg_sub.setTitle(push.getTitle());
			alertDlg_sub.setMessage(push.getDescription());
			alertDlg_sub.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Type 1 opens a video only when both video and channel links are
								// present, parsing the video link as a long; type 3 opens the web
								// link. Any exception is logged and the notice dialog is shown
								// instead.
								switch(push.getPush_type()) {
									case 1 :
										if (push.getVideo_link() != null
												&& push.getChannel_link() != null) {
											long vid = Long.parseLong(push.getVideo_link());
											goVideoDetail(vid, 0);
										}
										break;
									case 3 :
										// WebView 로 이동
										if (push.getWeb_link() != null)
											goWebView(push.getWeb_link());
										break;
								}
							} catch (Exception e) {
								Logger.e("MainActivity##goPushPage", e);
								showNotificationDialog();
							}
						}
					});
			// Only push types 1, 2 and 3 get a cancel button.
			if(push.getPush_type() == 1 || push.getPush_type() == 2 || push.getPush_type() == 3)
				alertDlg_sub.setNegativeButton(R.string.alert_cancel,null);
			alertDlg_sub.show();
		}
	}

	/**
	 * notice dialog
	 */
	public void showNotificationDialog() {
		// A notice with a blank title or message shows no dialog.
		final Notice notice = getIntent().getParcelableExtra("notice");
		if (notice != null) {
			String title = notice.getTitle();
			String msg = notice.getDescription();
			if (title == null || title.trim().length() == 0 || msg == null
					|| msg.trim().length() == 0)
				return;
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(title);
			alertDlg.setMessage(msg);
			// Type 2 cannot be dismissed, and its OK finishes the activity.
			if(notice.getNotice_type() == 2)
				alertDlg.setCancelable(false);
			alertDlg.setPositiveButton(R.string.alert_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							switch(notice.getNotice_type()) {
							case 2 : 
								finish();
								break;
							case 3 : 
								if (notice.getVideo_link() != null
										&& notice.getChannel_link() != null) {
									// Types 3 and 5 mirror the push handling: a video when both
									// links are present, or the web link.
									long vid = Long.parseLong(notice.getVideo_link());
									goVideoDetail(vid, 0);
								}
								break;
							case 5 : 
								// WebView 로 이동
								if (notice.getWeb_link() != null)
									goWebView(notice.getWeb_link());
								break;
								
							}
						}
					});
			// Only notice types 3, 4 and 5 get a cancel button.
			if(notice.getNotice_type() == 3 || notice.getNotice_type() == 4 || notice.getNotice_type() == 5)
				alertDlg.setNegativeButton(R.string.alert_cancel,null);
			alertDlg.show();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The hardware menu key toggles the side menu and is consumed, so the base class never
		// sees it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				clickBtnMenu();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 정렬 선택 dialog를 보여준다.
	 */
	@Override
	public void showSortingTypeDialog() {
		// The dialog is told the current sort type before showing, so it marks the active choice.
		sortTypeDlg.setNowSortType(now_sorting_type);
		sortTypeDlg.show();
	}

	@Override
	public void onClickDialogClose() {
		sortTypeDlg.dismiss();
	}

	@Override
	public void setSelectedSortType(SortingType sortType) {
		// Applies only while the grid adapter exists: it stores the sort, closes the dialog,
		// clears the rows and refetches page 1.
		if (lGridTypeAdapter != null) {
			now_sorting_type = sortType.getSort_type();
			lGridTypeAdapter.setNowSortingType(now_sorting_type);
			sortTypeDlg.setNowSortType(now_sorting_type);
			sortTypeDlg.dismiss();
			lGridTypeAdapter.resetPosition();
			setCurrPage(0);
			dataList.clear();
			lGridTypeAdapter.notifyDataSetChanged();
			getDatas();
		}
	}

	
	public void dataSort(int type) {
		// List-type counterpart of setSelectedSortType: same reset to page 1, with no dialog
		// involved.
		if (lListTypeAdapter != null) {
			now_sorting_type = type;
			lListTypeAdapter.setNowSortingType(now_sorting_type);
			setCurrPage(0);
			dataList.clear();
			lListTypeAdapter.notifyDataSetChanged();
			getDatas();
		}
	}

	// listener from adapter
	@Override
	public void getLoadData() {
		// Called by the grid adapter to load the next page.
		getDatas();
	}

	// listener from adapter
	@Override
	public void setScrollStatus(boolean status) {
		// adview visibility
		if (status)
			adView.setVisibility(View.GONE);
		else
			adView.setVisibility(View.VISIBLE);
	}
	
	public void loadIntroData() {
		Logger.d("ChannelActivity loadIntroData start ");
		// A new intro task each time, run with plain execute.
		IntroTask introTask = new IntroTask(this);
		introTask.execute();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void updateIntroData(IntroData data) {
        this.introData = data;
        // A null result leaves the saved banner settings unchanged.
        if(introData != null) {
        	setAdBannerConf(introData.getAd_banner());
        	setBandBannerConf(introData.getBandBanner());
        }
	}

	@Override
	public void showVesionNotice(Version updateData) {
		
	}

	@Override
	public void setAdBannerConf(String yn) {
		savePreferenceString(PreferenceKey.AD_BANNER,yn);
	}

	@Override
	public int getPushStatus() {
		String push = getPreferenceString(PreferenceKey.PUSH_ALARM, null);
		// Push is on by default: no stored value or "Y" in any case gives 1, any other value gives
		// 0.
		if(push == null || push.equalsIgnoreCase("Y"))
			return 1;
		else
			return 0;
	}

	@Override
	public String getPushKey() {
		String key = getPreferenceString(PreferenceKey.PUSH_TOKEN, null);
		// A missing token is returned as an empty string, never null.
		if(key == null)
			key = "";
		return key;
	}

	@Override
	public void setBandBannerConf(String yn) {
		savePreferenceString(PreferenceKey.AD_BAND_BANNER,yn);
	}
	

}
