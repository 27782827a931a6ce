/*
 * Shows the video results for a keyword passed in the "keyword" extra, fetching them page by page
 * with a background SearchVideoListTask and appending each page to one list. Paging state lives in
 * mCurrPage and searchOpt: getDatas always asks for the page after mCurrPage, and the M_IF_LIST
 * callbacks setCurrPage, setTotalPage and setResultListObj receive the answers. searchOpt is built
 * from the "SearchName" preferences plus the keyword, and is rebuilt with a fresh first page when
 * the option screen returns. A search overlay can cover the results, and back first closes that
 * overlay before leaving for ChannelActivity.
 */
package com.jalvodex.chapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.adapter.VideoListAdapter;
import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.network.SearchVideoListTask;
import com.jalvodex.chapp.type.M_IF_LIST;
import com.jalvodex.chapp.view.AdBannerView;
import com.jalvodex.chapp.view.SearchView;
import com.jalvodex.chapp.view.TitleBarView;
import com.mgoonmedia.util.PullToRefreshBase;
import com.mgoonmedia.util.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class SearchResultActivity.java
 * 검색 결과를 리스트로 출력
 */
public class SearchResultActivity extends JalvodexActivity implements M_IF_LIST<VideoData>
																, TitleBarView.OnTitleBarListener
																, SearchView.OnSearchListener
																, AdapterView.OnItemClickListener
																, View.OnClickListener, AbsListView.OnScrollListener{
	
	/**
	 * Request code for SearchOptionActivity; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_SEARCH_OPTION = 0;

	private TitleBarView titlebarLayout;
	private SearchView searchLayout;
	private LinearLayout contentsLayout;
	private LinearLayout noListLayout;
	
	private AdBannerView adBanner;
	
	private ListView mListView;
	private ImageButton btnSearchOption;
	private PullToRefreshListView mPullToRefreshListView;
	private TextView tvKeyword;
	
	private VideoListAdapter mAdapter;
	private List<VideoData> dataList;

	/**
	 * Private "SearchName" preferences that getSearchOption reads the saved search options from.
	 */
	private SharedPreferences prefs;
	
	private String mKeyword;
	private int mTotalPage;
	/**
	 * Last page stored through setCurrPage; getDatas requests mCurrPage + 1, so 0 means nothing
	 * has been loaded yet.
	 */
	private int mCurrPage;
	
	/**
	 * Request in flight, if any; getDatas cancels it before starting the next one.
	 */
	private SearchVideoListTask mSearchTask;
	private SearchOption searchOpt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		// Preferences를 읽어드릴 준비를 한다.
		prefs = getSharedPreferences("SearchName", MODE_PRIVATE);
		
		/******************************************************
		 * 1. 타이틀바 관련 정보 설정
		 * 2. 검색 설정
		 * 3. 광고 배너 설정
		 * 4. mListView 관련 설정
		 * 5. 변수 선언 및 정의
		 ******************************************************/
		titlebarLayout = (TitleBarView) findViewById(R.id.view_titlebar_layout);
		titlebarLayout.setTitlebarType(TitleBarView.TYPE_SUB_ACTIVITY);
		titlebarLayout.setOnTitleBarListener(this);
		
		/* 2. 검색 설정 */
		searchLayout = (SearchView) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.INVISIBLE);
		searchLayout.setOnSearchListener(this);
		contentsLayout = (LinearLayout) findViewById(R.id.layout_contents);
		
		btnSearchOption = (ImageButton) findViewById(R.id.btn_search_setting);
		btnSearchOption.setOnClickListener(this);
		
		// The keyword must be read before getSearchOption, which copies it into searchOpt.
		mKeyword = getIntent().getStringExtra("keyword");
		tvKeyword = (TextView) findViewById(R.id.search_result_keyword);
		tvKeyword.setText(mKeyword);
		
		/* 4. mListView 관련 설정 */
		mCurrPage = 0;
		mTotalPage = 0;
		dataList = new ArrayList<VideoData>();
		
		// getSearchOption has to run before getDatas, because getDatas writes the page into
		// searchOpt and passes it to the task.
		getSearchOption();
		getDatas();
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_listview);
		mListView = mPullToRefreshListView.getRefreshableView();
		
		// A pull on the list loads the page after mCurrPage and appends it rather than reloading
		// from the first page.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			/* 하단 이동시 데이터 출력을 위한 콜백 함수 */
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}
		});
		
		mAdapter = new VideoListAdapter(this, R.layout.item_video_list, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// A transparent selector stops rows from showing a highlight when pressed.
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnScrollListener(this);
		
		noListLayout = (LinearLayout) findViewById(R.id.no_list_area);
		TextView tv = (TextView)findViewById(R.id.no_list_msg);
		tv.setText(R.string.no_video_list);

		// The empty-result message starts collapsed to zero height and is expanded by
		// setResultListObj only when the list ends up empty.
		noListLayout.getLayoutParams().height = 0;
		
		adBanner = (AdBannerView) findViewById(R.id.bottom_ad_banner);
		adBanner.loadAd();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setGoolgelAnalytics("Search");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Records the screen together with the keyword that was searched.
		setGoolgelAnalytics("Search:: SampleBrand - " + mKeyword);
	}
	
	/**
	 * Builds a new SearchOption each time, so options saved since the last call are picked up; the
	 * page is set later by getDatas.
	 */
	public void getSearchOption() {
		searchOpt = new SearchOption(this);
		searchOpt.getPrefSearchOption(prefs);
		searchOpt.setKeyword(mKeyword);
	}
	
	@Override
	public void onBackPressed() {
		clickBtnBack();
	}
	
	@Override
	public void onTitleBarBtnClick(View v) {
		int type = v.getId();
		
		switch(type) {
		case R.id.btn_back:
			clickBtnBack();
			break;
			
		case R.id.btn_search:
			clickBtnSearch();
			break;
		}
	}
	
	@Override
	public void goSearchResult(String keyword) {
		super.goSearchResult(keyword);
        
        // After the base class handles the new keyword, the overlay is closed so the results show
        // again.
        closeLayer();
	}

	/**
	 * 뒤로가기 버튼 클릭 동작
	 */
	public void clickBtnBack() {
		// An open search overlay takes the back action for itself; only when it is hidden does
		// back leave this screen.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			closeLayer();
		} else {
			super.onBackPressed();
			Intent intentHome = new Intent(this, ChannelActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing ChannelActivity in the task and
			// drops the activities above it, instead of stacking a new copy.
			intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentHome);
			finish();
		}
	}
	
	public void clickBtnSearch() {
		// Toggles between the search overlay and the results; both are INVISIBLE rather than GONE,
		// so the layout keeps its size.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			// 검색창 내리기
			searchLayout.setVisibility(View.INVISIBLE);
			contentsLayout.setVisibility(View.VISIBLE);
		} else {
			closeLayer();
			// 검색창 올리기
			searchLayout.setVisibility(View.VISIBLE);
        	contentsLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void closeLayer() {
		searchLayout.setVisibility(View.INVISIBLE);
		contentsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void setCurrPage(int page) {
		mCurrPage = page;
	}

	@Override
	public void setTotalPage(int totalpage) {
		mTotalPage = totalpage;
	}

	@Override
	public void setResultListObj(List<VideoData> result, Object requestInfo) {
		// A null or empty page adds nothing, but the refresh indicator is still stopped below so
		// the pull gesture does not stay spinning.
		if(result != null && result.size() > 0){
			mListView.setVisibility(View.VISIBLE);
			dataList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
		mPullToRefreshListView.onRefreshComplete();

		// The empty state depends on the whole list, not on this page: if page 1 returns 0 items,
		// the list is hidden and the message fills the area, while an empty later page leaves the
		// earlier rows visible.
		if(dataList.size() == 0){
			mListView.setVisibility(View.GONE);
			noListLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			
		}else{
			noListLayout.getLayoutParams().height = 0;
		}
	}
	
	@Override
	public void showLoadingBar(boolean visiblity) {
		
	}
	
	public void getDatas() {
		// The page is written before the task starts. With mCurrPage 0 the request is for page 1,
		// and with 2 it is for page 3.
		searchOpt.setPage(mCurrPage + 1);
		// A running request is cancelled first, so an older page or option is not appended too.
		if (mSearchTask != null) mSearchTask.cancel(true);
		mSearchTask = new SearchVideoListTask(this);
		// From Honeycomb on, execute runs tasks one after another, so the thread pool is named to
		// let this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchOpt);
		else
			mSearchTask.execute(searchOpt);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The clicked row is cast to VideoData, and its id goes to the detail screen in the "vid"
		// extra.
		VideoData v = (VideoData) adapter.getItemAtPosition(position);
		// 상세 화면으로 이동
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("vid", v.getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_search_setting) {
			goSearchOption();
		}
	}
	
	public void goSearchOption() {
		Intent intent = new Intent(this, SearchOptionActivity.class);
		// searchOpt travels as an extra, so SearchOption has to be Parcelable or Serializable.
		intent.putExtra("searchOpt", searchOpt);
		intent.putExtra("keyword", mKeyword);
		startActivityForResult(intent, REQUEST_SEARCH_OPTION);
	}
	
	/**
	 * 세부 옵션 설정 창에서 돌아왔을 때 처리
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 세부 옵션 설정 액티비티의 경우 처리
    	if (requestCode == REQUEST_SEARCH_OPTION) {
    		// Any return from the option screen, whatever the result code, clears the list and
    		// starts again from page 1 with options re-read from the preferences.
    		setCurrPage(0);
    		dataList.clear();
    		mAdapter.notifyDataSetChanged();
        	getSearchOption();
        	getDatas();
    	}
   }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The banner is hidden while the list moves and shown again once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			adBanner.setVisibility(View.VISIBLE);
		} else {
			adBanner.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (null != adBanner) {
			// The ad is torn down and loaded again, both here and in onPause.
			adBanner.destroyAd();
			adBanner.loadAd();
		}
	}
	
	@Override
	protected void onPause() {
		if (null != adBanner) {
			adBanner.destroyAd();
			adBanner.loadAd();
		}
		super.onPause();
	}
}
