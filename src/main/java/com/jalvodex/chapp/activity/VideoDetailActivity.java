/*
 * Shows one video's detail screen with an embedded web player and a paged list of further videos.
 * The video id and account come from a deep link's query or from intent extras; VideoDetailTask
 * fetches the details and hands them to updateVideoInfo. updateVideoInfo then loads the player,
 * requests the next list page through VideoListTask and shows the marketing link. The player's
 * fullscreen and miniscreen callbacks and orientation changes both set isFullscreen and call
 * changeScreenMode, which switches between a 16:9 player above the details and a full-window
 * player. onPause cancels the detail and list tasks and records whether each was unfinished, so
 * onResume can start them again.
 */
package com.jalvodex.chapp.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.adapter.VideoDetailListAdapter;
import com.jalvodex.chapp.config.JalvodexActivityCode;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.AdInfo;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.manager.JalvodexSqlManager;
import com.jalvodex.chapp.network.AdvertTask;
import com.jalvodex.chapp.network.VideoDetailTask;
import com.jalvodex.chapp.network.VideoListTask;
import com.jalvodex.chapp.network.VideoListTaskParam;
import com.jalvodex.chapp.type.M_IF_ADVERT;
import com.jalvodex.chapp.type.M_IF_LIST;
import com.jalvodex.chapp.type.M_IF_VIDEO;
import com.jalvodex.chapp.type.PushListener;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;
import com.jalvodex.chapp.view.AdBannerView;
import com.jalvodex.chapp.view.SearchView;
import com.jalvodex.chapp.view.TitleBarView;
import com.jalvodex.chapp.view.VideoEncodingWebView;
import com.jalvodex.chapp.view.VideoWebView;
import com.mgoonmedia.util.PullToRefreshBase;
import com.mgoonmedia.util.PullToRefreshListView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends OrientationSensorActivity implements M_IF_ADVERT, M_IF_LIST<VideoData>, TitleBarView.OnTitleBarListener, SearchView.OnSearchListener, View.OnClickListener, VideoEncodingWebView.OnEncodingListener, M_IF_VIDEO, AbsListView.OnScrollListener, PushListener,
		AdapterView.OnItemClickListener {
	/**
	 * Menu item id that onOptionsItemSelected handles by switching the pull-to-refresh mode.
	 */
	static final int MENU_SET_MODE = 0;

	private static final int AD_CLICK_WEBVIEW = 1;

	/**
	 * Set only while playback waits for the screen to be unlocked; the receiver clears it after
	 * unregistering itself.
	 */
	private ScreenReceiver receiver;
	/**
	 * Prefix of the screen name that updateVideoInfo reports, with the video title appended.
	 */
	private static String SCREENNAME = "Video View"; // for GoolgelAnalytics

	/**
	 * Chooses the layout in changeScreenMode; the player callbacks set it, and
	 * onConfigurationChanged sets it from the new orientation.
	 */
	private boolean isFullscreen = false;
	private boolean isSeachView = false;
	/**
	 * True from onPause until resumePlayback; checkNetwork and its Wi-Fi dialog start playback
	 * only while it is false.
	 */
	private boolean isPause = false;
	/**
	 * Set by page, SSL and encoding errors and never cleared in this class, so afterwards
	 * completVideoPage and resumePlayback no longer start playback.
	 */
	private boolean isError = false;

	private int deviceWidth = 0;
	private int deviceHeight = 0;
	/**
	 * Player height for the normal layout, derived from deviceWidth at a 16:9 ratio and recomputed
	 * on every configuration change.
	 */
	private int screenHeigth = 0;
	/**
	 * Last page reported by VideoListTask through setCurrPage; getDatas asks for the page after
	 * it, so the first request is page 1.
	 */
	private int mCurrListPage = 0;

	private Long vid = null;
	private String account = "";
	/**
	 * Stays null when the extras carry no playlist id; onCreate then replaces it with 0.
	 */
	private Integer playlist_id = null;

	private TitleBarView titlebarLayout;
	private SearchView searchLayout;
	private LinearLayout contentsLayout;
	private VideoDetailListAdapter lvAdapter;

	private LinearLayout reationLinkLayout;

	private FrameLayout videoDetailLayout;
	private VideoEncodingWebView wvEncoding;
	private VideoWebView wvVideo;
	private FrameLayout screenLayout;
	private LinearLayout playerBufferingLayout;

	/**
	 * The same list object is shared with lvAdapter; setResultListObj appends to it and this class
	 * never clears it.
	 */
	private List<VideoData> dataList;
	private ConnectivityManager connect_manager;
	private boolean network_alarm;

	private AdvertTask adverTask;
	private VideoDetailTask videoTask;
	private VideoListTaskParam vlistParam;
	private VideoListTask videoListTask;
	/**
	 * Recorded in onPause for tasks that had not finished; onResume reads them to send the request
	 * again.
	 */
	private boolean videoPending, listPending;

	private JalvodexSqlManager sqlmgr;
	private ListView mvList;
	/**
	 * The video on screen; loadVideoInfo and updateVideoInfo replace it, and the share, link and
	 * item-click handlers read it.
	 */
	private VideoData mVideo;
	private AdInfo mAdInfo;
	private AdBannerView adBanner;
	private AlertDialog.Builder alertDlg;
	private PullToRefreshListView pullToRefreshListView;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("##VideoDetailActivity## onCreate");
		setContentView(R.layout.activity_video_detail);

		mContext = this;

		titlebarLayout = (TitleBarView) findViewById(R.id.view_titlebar_layout);
		titlebarLayout.setTitlebarType(TitleBarView.TYPE_SUB_ACTIVITY);
		titlebarLayout.setOnTitleBarListener(this);

		searchLayout = (SearchView) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.INVISIBLE);
		searchLayout.setOnSearchListener(this);

		contentsLayout = (LinearLayout) findViewById(R.id.layout_contents);

		playerBufferingLayout = (LinearLayout) findViewById(R.id.vd_player_loadingbar);
		// The loading bar stays up until the player page reports completion or an error occurs.
		showPlayerLoadingBar(true);

		screenLayout = (FrameLayout) findViewById(R.id.ScreenLayout);

		videoDetailLayout = (FrameLayout) findViewById(R.id.layout_vd_detatil);

		reationLinkLayout = (LinearLayout) findViewById(R.id.layout_video_r_link);
		reationLinkLayout.setVisibility(View.GONE);

		screenLayout.setOnClickListener(this);

		wvVideo = (VideoWebView) findViewById(R.id.web_view_video);
		wvVideo.setVisibility(View.GONE); // to spinner loading view

		// The player reports layout changes, ad clicks, sharing, page completion and errors
		// through this listener.
		wvVideo.setOnVideoWebViewListener(new VideoWebView.OnVideoWebViewListener() {

			@Override
			public void fullscreen() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				isFullscreen = true;
				changeScreenMode();
			}

			@Override
			public void miniscreen() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				isFullscreen = false;
				changeScreenMode();
			}

			@Override
			public void openAd(String url) {
				clickAd(url);
			}

			@Override
			public void shareMVideo() {
				share();
			}

			@Override
			public void completVideoPage() {
				// After an error the loading bar stays visible and no Wi-Fi check or playback
				// starts.
				if (!isError) {
					showPlayerLoadingBar(false);
					checkNetwork();
				}
			}

			@Override
			public void pageError() {
				isError = true;
				errorVideoInfo(null);
			}

			@Override
			public void sslError(String code) {
				isError = true;
				sslErrorVideo(code, true);
			}
		});

		Intent intent = getIntent();
		Uri data = intent.getData();
		// A deep link supplies vid and account as query parameters; otherwise they come from
		// extras.
		if (data != null) {
			try {
				vid = Long.parseLong(data.getQueryParameter("vid"));
			} catch (NumberFormatException e) {
				// A link without a numeric vid asks for video 0, as a missing extra does, and
				// the detail request then reports the error.
				vid = 0L;
			}
			account = data.getQueryParameter("account");
		} else {
			Bundle extras = intent.getExtras();
			// Bundle.getLong returns 0 when the key is absent.
			vid = extras.getLong("vid");
			account = extras.getString("account");
			playlist_id = (Integer) extras.get("playlist_id");
		}

		if (playlist_id == null || "".equals(playlist_id)) {
			playlist_id = 0;
		}

		// At first the video carries only its id and account; the details arrive later through
		// updateVideoInfo.
		mVideo = new VideoData(vid, account);
		dataList = new ArrayList<VideoData>();
		vlistParam = new VideoListTaskParam();
		vlistParam.setAccount(account);
		vlistParam.setPlaylist_id(playlist_id);

		loadVideoInfo(mVideo);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.vd_listview);
		mvList = pullToRefreshListView.getRefreshableView();
		// Pulling the list loads the next page of videos instead of reloading the current ones.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}
		});
		// The adapter receives dataList itself, so notifyDataSetChanged picks up rows that
		// setResultListObj appends.
		lvAdapter = new VideoDetailListAdapter(this, R.layout.item_videodetail_list, dataList, mVideo);

		mvList.setOnScrollListener(this);
		mvList.setAdapter(lvAdapter);
		mvList.setSelector(android.R.color.transparent);
		mvList.setOnItemClickListener(this);

		sqlmgr = new JalvodexSqlManager(this);

		// The Wi-Fi warning is on unless the stored preference is something other than "Y".
		network_alarm = "Y".equals(getPreferenceString(PreferenceKey.NETWORK_ALARM, "Y"));
		connect_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		adBanner = (AdBannerView) findViewById(R.id.bottom_ad_banner);
		adBanner.setVisibility(View.GONE);

		initDeviceScreenSize();
		Logger.d("screenWidth : " + deviceWidth);
		Logger.d("screenHeight : " + screenHeigth);
		// The player starts at the 16:9 height for the current width.
		screenLayout.getLayoutParams().height = screenHeigth;

		// isFullscreen is still false here, so the normal layout is applied.
		changeScreenMode();

		alertDlg = new AlertDialog.Builder(this);

	}

	private void showPlayerLoadingBar(boolean isVisible) {
		if (playerBufferingLayout != null) {
			if (isVisible) {
				playerBufferingLayout.setVisibility(View.VISIBLE);
			} else {
				playerBufferingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a Wi-Fi connection counts; on any other network, with the alarm enabled, the user must
	 * confirm before playback, and Cancel closes the screen.
	 */
	private void checkNetwork() {
		boolean isWifi = connect_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		if (!isWifi && network_alarm) {
			showPlayerLoadingBar(false);

			AlertDialog.Builder networkAlertDlg = new AlertDialog.Builder(this);
			networkAlertDlg.setMessage(R.string.alert_not_wifi);
			networkAlertDlg.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!isPause) {
						wvVideo.playVideo();
					}
				}
			});
			networkAlertDlg.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			networkAlertDlg.show();
		} else {
			if (!isPause) {
				wvVideo.playVideo();
			}
		}
	}

	/**
	 * Called again from onConfigurationChanged, so screenHeigth follows the width of whichever
	 * orientation is current.
	 */
	private void initDeviceScreenSize() {
		deviceWidth = Utils.getDeviceWidthPixcel(this);
		deviceHeight = Utils.getDeviceHeightPixcel(this);
		screenHeigth = Utils.getHeightByRatio(deviceWidth, 16, 9);
	}

	/**
	 * Hides the details and title bar and lets the player fill the window without a status bar;
	 * INVISIBLE keeps the banner's space in the layout.
	 */
	private void changeFullscreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoDetailLayout.setVisibility(View.GONE);
				titlebarLayout.setVisibility(View.GONE);
				screenLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

				removeStatusBar(true);
				if (wvVideo != null) {
					wvVideo.isAppFullscreen(true);
				}

				if (adBanner != null) {
					adBanner.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Restores the details, title bar and 16:9 player height and reloads the banner. If the device
	 * is still landscape, the sensor is stopped and portrait is forced; onConfigurationChanged
	 * then restarts the sensor.
	 */
	@SuppressWarnings("deprecation")
	private void chanageNormalScreen() {
		runOnUiThread(new Runnable() {
			public void run() {
				videoDetailLayout.setVisibility(View.VISIBLE);
				titlebarLayout.setVisibility(View.VISIBLE);
				screenLayout.getLayoutParams().height = screenHeigth;

				Logger.d("chanageNormalScreen (screenHeigth): " + screenHeigth);

				if (adBanner != null) {
					adBanner.destroyAd();
					adBanner.loadAd();
					adBanner.setVisibility(View.VISIBLE);
				}

				removeStatusBar(false);

			}
		});

		if (Utils.isOrientationLandscape(this)) {
			Logger.d("chanageNormalScreen ORIENTATION_LANDSCAPE Utils.isOrientationLandscape(this)");
			stopSensor();
			setDirectRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (wvVideo != null) {
			wvVideo.isAppFullscreen(false);
		}
	}

	/**
	 * The web view is paused, stopped and detached from its clients before destroy, and the field
	 * is nulled so the null checks elsewhere skip it; then every task is cancelled and the
	 * database, banner and adapter are released.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		Logger.d("##VideoDetailActivity## onDestroy");
		if (wvVideo != null) {
			wvVideo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			wvVideo.onPause();
			wvVideo.stopLoading();
			wvVideo.setWebViewClient(null);
			wvVideo.setWebChromeClient(null);
			wvVideo.destroy();
			wvVideo = null;
		}

		cancelVideoTask();
		cancelAdvertTask();
		cancelVideoListTask();
		closeDB();
		destoryAdBanner();

		if (lvAdapter != null) {
			lvAdapter.recycle();
		}

		super.onDestroy();
		finish();
	}

	/**
	 * cancel(true) may interrupt a running request; nulling the field lets loadVideoInfo start a
	 * fresh task.
	 */
	public void cancelVideoTask() {
		if (videoTask != null) {
			videoTask.cancel(true);
			videoTask = null;
		}
	}

	public void cancelAdvertTask() {
		if (adverTask != null) {
			adverTask.cancel(true);
			adverTask = null;
		}
	}

	public void cancelVideoListTask() {
		if (videoListTask != null) {
			videoListTask.cancel(true);
			videoListTask = null;
		}
	}

	public void closeDB() {
		if (sqlmgr != null) {
			sqlmgr.cloaseDb();
		}
	}

	public void destoryAdBanner() {
		if (adBanner != null) {
			adBanner.destroyAd();
			adBanner = null;
		}
	}

	@Override
	public void onClick(View v) {

		int type = v.getId();

		switch (type) {
		}
	}

	/**
	 * Any orientation other than portrait counts as fullscreen; for example, turning to landscape
	 * sets isFullscreen and hides the details.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		initDeviceScreenSize();

		Logger.d("##onConfigurationChanged## newConfig : " + newConfig.orientation);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFullscreen = false;
		} else {
			isFullscreen = true;
		}

		startSensor();

		changeScreenMode();
	}

	private void changeScreenMode() {
		if (!isFullscreen) {
			chanageNormalScreen();
		} else {
			changeFullscreen();
		}
	}

	/**
	 * Resumes the web view, reloads the banner only in portrait, and starts playback now or after
	 * the unlock.
	 */
	@Override
	protected void onResume() {
		Logger.d("##VideoDetailActivity##onResume");
		super.onResume();

		// resume the web view through reflection
		try {
			// Reflection failures are printed and otherwise ignored, so resuming continues.
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(wvVideo, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (adBanner != null) {
			adBanner.destroyAd();
		}

		if (Utils.isOrientationPortrait(this)) {
			adBanner.loadAd();
		}

		// While the screen is still locked, playback waits for the unlock (ScreenReceiver).
		if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
			receiver = new ScreenReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		} else {
			resumePlayback();
		}

		// The detail request takes precedence: updateVideoInfo calls getDatas itself, so when both
		// were pending one reload covers both.
		if (videoPending) {
			loadVideoInfo(mVideo);
		} else if (listPending) {
			getDatas();
		}
	}

	/**
	 * isPause is cleared even when an error prevents playback.
	 */
	private void resumePlayback() {
		Logger.d("##VideoDetailActivity##resumePlayback()");
		if (wvVideo != null && !isError) {
			wvVideo.playVideo();
		}

		isPause = false;
	}

	@Override
	protected void onPause() {
		Logger.d("##VideoView##onPause");

		super.onPause();
		isPause = true;

		if (wvVideo != null) {
			wvVideo.pauseVideo();
			wvVideo.onPause();
		}

		// The detail and list tasks and the database are released on every pause. The advert task
		// is left running. A task that had not delivered yet is sent again on the next resume.
		videoPending = videoTask != null && videoTask.getStatus() != AsyncTask.Status.FINISHED;
		listPending = videoListTask != null && videoListTask.getStatus() != AsyncTask.Status.FINISHED;
		cancelVideoTask();
		cancelVideoListTask();
		closeDB();
	}

	@Override
	public void onTitleBarBtnClick(View v) {
		int type = v.getId();

		switch (type) {
		case R.id.btn_back:
			clickBtnBack();
			break;
		case R.id.btn_search:
			clickBtnSearch();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// MENU_SET_MODE switches between pulling from both ends and pulling from the start only.
		switch (item.getItemId()) {
		case MENU_SET_MODE:
			pullToRefreshListView.setMode(pullToRefreshListView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any list request still in flight is cancelled first, so only the newest request delivers
	 * into dataList. For example, after setCurrPage(2) the request asks for page 3.
	 */
	private void getDatas() {
		cancelVideoListTask();

		if (videoListTask == null && vlistParam != null) {
			vlistParam.setPage(mCurrListPage+1);

			videoListTask = new VideoListTask(this);
			// From Honeycomb on, the thread pool executor lets this task run alongside the detail
			// task instead of queueing behind it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				videoListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vlistParam);
			} else {
				videoListTask.execute(vlistParam);
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Pauses the player and opens the ad URL in another app; a null URL only pauses.
	 */
	@Override
	public void clickAd(String url) {
		if (wvVideo != null) {
			wvVideo.pauseVideo();
		}

		if (url != null) {
			Uri marketUri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
			startActivityForResult(intent, 3000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying the search result code opens the search results, whatever request
		// code started the activity.
		if (resultCode == JalvodexActivityCode.RESULTCODE_SEARCH) {

			String keyword = data.getStringExtra("keyword");
			goSearchResult(keyword);
		}
	}

	/**
	 * Sets a search result, opens the results screen and closes this one.
	 */
	@Override
	public void goSearchResult(String keyword) {
		closeLayer();
		Intent intent = new Intent(VideoDetailActivity.this, SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		setResult(JalvodexActivityCode.RESULTCODE_SEARCH, intent);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	/**
	 * Toggles the search panel. Showing it pauses the video; hiding it only resumes the web view
	 * and does not call playVideo.
	 */
	public void clickBtnSearch() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.INVISIBLE);
			contentsLayout.setVisibility(View.VISIBLE);
			isSeachView = false;

			if (wvVideo != null) {
				wvVideo.onResume();
			}

		} else {
			closeLayer();
			searchLayout.setVisibility(View.VISIBLE);
			contentsLayout.setVisibility(View.INVISIBLE);

			if (wvVideo != null) {
				wvVideo.pauseVideo();
				wvVideo.onPause();
			}

			isSeachView = true;
		}
	}

	/**
	 * Back first closes an open search panel and closes the screen only when none is open.
	 */
	public void clickBtnBack() {
		if (isSeachView) {
			clickBtnSearch();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	public void closeLayer() {
		searchLayout.setVisibility(View.INVISIBLE);
		contentsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Always shows the loading bar. A new detail task starts only when none is running; while one
	 * runs, only mVideo is replaced, and a null video starts no request.
	 */
	@Override
	public void loadVideoInfo(VideoData v) {
		showPlayerLoadingBar(true);

		mVideo = v;

		if (videoTask == null || videoTask.getStatus() != AsyncTask.Status.RUNNING) {

			if (mVideo != null) {
				if (videoTask != null) {
					videoTask = null;
				}

				videoTask = new VideoDetailTask(this);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideo);
				} else {
					videoTask.execute(mVideo);
				}
			}
		}
	}

	/**
	 * The link row appears only when both the marketing title and link are non-blank; the click
	 * reads mVideo's link at the time of the click.
	 */
	public void setVideoRelationLink() {

		if (mVideo.getMarketing_title() != null && mVideo.getMarketing_title().trim().length() > 0) {
			if (mVideo.getMarketing_link() != null && mVideo.getMarketing_link().trim().length() > 0) {
				TextView r_link = (TextView) findViewById(R.id.video_r_link_text);
				r_link.setText(mVideo.getMarketing_title());
				reationLinkLayout.setVisibility(View.VISIBLE);

				reationLinkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri r_url = Uri.parse(mVideo.getMarketing_link());
						Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(r_url);
						mContext.startActivity(marketIntent);
					}
				});

			} else {
				reationLinkLayout.setVisibility(View.GONE);
			}
		} else {
			reationLinkLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Called with fetched details. Refreshes the adapter, loads the player, requests the next list
	 * page, reloads the banner in portrait and updates the link row and screen name, in that
	 * order.
	 */
	@Override
	public void updateVideoInfo(VideoData v) {
		mVideo = v;
		lvAdapter.setVideoData(mVideo);
		lvAdapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();

		showWebView(mVideo.getId());
		// The page number continues from mCurrListPage, and new rows are appended after any
		// already in dataList.
		getDatas();

		if (adBanner != null) {
			adBanner.destroyAd();

			if (Utils.isOrientationPortrait(this)) {
				adBanner.loadAd();
			}
		}

		setVideoRelationLink();

		String screen_name = SCREENNAME + " :: FXkorea";
		if (mVideo != null) {
			screen_name += " - " + mVideo.getvTitle();
		}

		// The name is the screen prefix plus the video title.
		setGoolgelAnalytics(screen_name);

	}

	/**
	 * The player stays GONE from onCreate until the first video is loaded here.
	 */
	public void showWebView(long vid) {
		wvVideo.load(vid);
		wvVideo.setVisibility(View.VISIBLE);
	}

	@Override
	public void setCurrPage(int page) {
		mCurrListPage = page;
	}

	@Override
	public void setTotalPage(int totalpage) {
	}

	/**
	 * Appends a page of results; a null result adds nothing, but the refresh indicator is stopped
	 * either way.
	 */
	@Override
	public void setResultListObj(List<VideoData> result, Object param) {
		if (result != null) {
			if (dataList == null) {
				dataList = new ArrayList<VideoData>();
			}
			dataList.addAll(result);
			lvAdapter.notifyDataSetChanged();
		}

		pullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void updateAdBanner(AdInfo adinfo) {
	}

	// FLAG_FULLSCREEN
	public void removeStatusBar(boolean remove) {
		// Setting FLAG_FULLSCREEN hides the status bar for the fullscreen layout; clearing it
		// brings the bar back.
		if (remove) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onBackPressed() {
		clickBtnBack();
	}

	/**
	 * Shows the SSL error code in a dialog with the loading bar over the player. OK closes the
	 * screen only when isFinish is true: player errors pass true, encoding errors pass false.
	 */
	public void sslErrorVideo(String code, boolean isFinish) {
		showPlayerLoadingBar(true);

		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		String errorTitle = "ERROR";
		String errorMsg = String.format(getResources().getString(R.string.alert_player_ssl_error), code);

		errorDialog.setTitle(errorTitle);
		errorDialog.setMessage(errorMsg);
		errorDialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (isFinish) {
					finish();
				}
			}
		});
		errorDialog.show();
	}

	/**
	 * Uses the server's own message when it is non-empty and adds the result code to the title, as
	 * in "ERROR(" + code + ")"; otherwise a generic server error text. OK always closes the
	 * screen.
	 */
	@Override
	public void errorVideoInfo(VideoData v) {
		showPlayerLoadingBar(true);
		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		String errorTitle = "ERROR";
		String errorMsg = getResources().getString(R.string.alert_server_error);

		if (v != null) {
			if (v.getErrorMsg() != null && !v.getErrorMsg().equals("")) {
				errorTitle += "(" + v.getResultCode() + ")";
				errorMsg = v.getErrorMsg();
			}
		}

		errorDialog.setTitle(errorTitle);
		errorDialog.setMessage(errorMsg);
		errorDialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		errorDialog.show();
	}

	@Override
	public void errorAdvert() {
		cancelAdvertTask();
	}

	/**
	 * Requests the details again for the current video and hides the encoding view.
	 */
	@Override
	public void finishEncoding() {
		loadVideoInfo(mVideo);

		wvEncoding.setVisibility(View.GONE);

	}

	@Override
	public void sslErrorEncoding(String code) {
		isError = true;
		sslErrorVideo(code, false);
	}

	@Override
	public void updatePreAdvert(AdInfo adinfo) {
	}

	@Override
	public void showLoadingBar(boolean visiblity) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The banner is hidden while the list scrolls and shown again once scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adBanner != null) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				adBanner.setVisibility(View.VISIBLE);
			} else {
				adBanner.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Loads the given video into this same screen, unlike onItemClick, which starts a new screen.
	 */
	@Override
	public void goVideoDetail(VideoData v) {
		loadVideoInfo(v);
	}

	/**
	 * Opens the tapped video in a new instance with the same playlist and account and closes this
	 * one. getItemAtPosition reads through the list's adapter, so header rows are allowed for in
	 * position.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		VideoData v = (VideoData) adapter.getItemAtPosition(position);

		Intent intent = new Intent(VideoDetailActivity.this, VideoDetailActivity.class);
		intent.putExtra("vid", v.getId());
		intent.putExtra("playlist_id", playlist_id);
		intent.putExtra("account", mVideo.getAccount());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}
	
	
	/**
	 * Registered by onResume while the keyguard is up; on unlock it starts playback and
	 * unregisters itself, so it fires only once.
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				resumePlayback();

				if (receiver != null) {
					unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}

	}

	/**
	 * The shared text is the video title, a space and the video page URL, offered through a
	 * chooser.
	 */
	private void share() {
		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.putExtra(Intent.EXTRA_TEXT, mVideo.getvTitle() + " " + mVideo.videoPageUrl());
		msg.putExtra(Intent.EXTRA_TITLE, mVideo.getvTitle());
		msg.setType("text/plain");

		startActivity(Intent.createChooser(msg, getResources().getString(R.string.label_video_share)));
	}

}
