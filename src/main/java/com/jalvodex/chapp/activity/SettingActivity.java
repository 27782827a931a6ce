/*
 * Settings screen for the display language, a network alarm flag, push notifications, and the
 * current and latest app versions. Every onResume rebuilds the whole screen through init, which
 * reinflates the layout and binds its views again, so a language change shows up once init runs
 * again. The checkbox values are stored as "Y" or "N" preference strings, and turning push on or
 * off registers or unregisters with GCMIntentService depending on whether a push token is stored.
 * The language list is a LanguageDialog created once in onCreate; its selection goes through
 * changeLocale, which saves the locale and refreshes the screen.
 */
package com.jalvodex.chapp.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.app.fxgirl.GCMIntentService;
import ch.app.fxgirl.R;

import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.control.JalvodexActivity;
import com.jalvodex.chapp.entity.Language;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.view.LanguageDialog;
import com.jalvodex.chapp.view.SearchView;
import com.jalvodex.chapp.view.TitleBarView;

import java.util.Locale;

/**
 * @Class SettingActivity.java
 * 설정 화면
 */
public class SettingActivity extends JalvodexActivity implements TitleBarView.OnTitleBarListener
															, SearchView.OnSearchListener
															, View.OnClickListener
															, LanguageDialog.OnListViewDialogListener
															, CompoundButton.OnCheckedChangeListener
															, GCMIntentService.OnGCMListener {
	
	private static String SCREENNAME = "Setting";

	private TitleBarView titlebarLayout;
	private SearchView searchLayout;
	private ScrollView contentsLayout;
	private LanguageDialog mDialog;
	
	private LinearLayout lLanguage;
	private TextView tvLanguage;
	private CheckBox chNetworks;
	private CheckBox chPushAlarm;
	private TextView tvVersion;
	private Button btnUpdate;
	
	private String now_language;
	private String pushToken;
	private GCMIntentService.OnGCMListener gcmListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the dialog is set up here; the views are bound in init, which onResume calls.
		setContentView(R.layout.activity_settings);
		
		/******************************************************
		 * 초기 설정 항목 처리 
		 * 1. 변수 초기화
		 ******************************************************/
		mDialog = new LanguageDialog(this);
		mDialog.setOnListViewDialogListener(this);
	}

	public void init() {
		// Inflating again replaces every view, so each view field below has to be looked up again
		// after this line.
		setContentView(R.layout.activity_settings);
		
		/* 1. 타이틀바 관련 정보 설정 */
		titlebarLayout = (TitleBarView) findViewById(R.id.search_titlebar_layout);
		titlebarLayout.setTitlebarType(TitleBarView.TYPE_SUB_ACTIVITY);
		titlebarLayout.setOnTitleBarListener(this);
		
		/* 2. 검색 설정 */
		searchLayout = (SearchView) findViewById(R.id.layout_search);
		searchLayout.setVisibility(View.INVISIBLE);
		searchLayout.setOnSearchListener(this);
		contentsLayout = (ScrollView) findViewById(R.id.layout_contents);
		
		/* 3. 타이틀 설정 */
		setSubTitle(R.drawable.icon_sub_title_setting, R.string.menu_settings);
		
		/* 4. 각종 옵션 설정 */
		lLanguage = (LinearLayout) findViewById(R.id.btn_setting_language);
		lLanguage.setOnClickListener(this);
		tvLanguage = (TextView) findViewById(R.id.setting_now_lanauge);
		
		chNetworks = (CheckBox) findViewById(R.id.checkbox_setting_network);
		chNetworks.setOnCheckedChangeListener(this);
		
		chPushAlarm = (CheckBox) findViewById(R.id.checkbox_setting_pushalarm);
		chPushAlarm.setOnCheckedChangeListener(this);
		
		/* 5. 버전 정보 설정 */
		tvVersion = (TextView) findViewById(R.id.txt_current_version);
		// Filled as "<current label> : <version>/<latest label> : <latest version>"; it is shown
		// only if the package lookup succeeds.
		String versionStr = "%s : %s/%s : %s";		// 현재 버전/최신버전
		btnUpdate = (Button) findViewById(R.id.btn_update_version);
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = packageInfo.versionName;
			// With no stored latest version, the installed version is used, so the two match and
			// the update button stays disabled.
			String latest_version = getPreferenceString(PreferenceKey.LATEST_VERSION, version);
			
			versionStr = String.format(versionStr, getResources().getString(R.string.label_setting_current), version
					, getResources().getString(R.string.label_setting_latest), latest_version);
			
			// 현재 버전과 최신 버전이 같으면 업데이트 버튼 비활성화
			if (version.equalsIgnoreCase(latest_version)) {
				btnUpdate.setBackgroundResource(R.color.setting_btn_disabled);
				btnUpdate.setOnClickListener(null);
			}
			else {
				btnUpdate.setOnClickListener(this);
			}
			
			tvVersion.setText(versionStr);
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("SettingActivity", e);
		}
		
		// A missing preference counts as "Y". The listeners are already attached, so if the
		// inflated box is unchecked, setChecked(true) fires onCheckedChanged, which writes "Y"
		// again and, for push, registers when no token is stored.
		if(getPreferenceString(PreferenceKey.NETWORK_ALARM, "Y").equals("Y")) chNetworks.setChecked(true);
		if(getPreferenceString(PreferenceKey.PUSH_ALARM, "Y").equals("Y")) chPushAlarm.setChecked(true);
		
		setLocaleLayout();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setGoolgelAnalytics(SCREENNAME + " :: SampleBrand");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setSubTitle(int r_image_id, int r_title_id) {
		ImageView icon = (ImageView)findViewById(R.id.sub_title_icon);
		icon.setImageResource(r_image_id);
		
		TextView title = (TextView)findViewById(R.id.sub_title_text);
		title.setText(r_title_id);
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
		// Once a search starts from here, the settings screen closes.
		finish();
	}
	
	public void clickBtnSearch() {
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
	public void onBackPressed() {
		clickBtnBack();
	}

	/**
	 * 뒤로가기 버튼 클릭 동작
	 */
	public void clickBtnBack() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			closeLayer();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns only the language code of the current configuration, such as "ko", without the
	 * country.
	 */
	public String getNowLocale() {
		Configuration config = getBaseContext().getResources().getConfiguration();
		Locale locale = config.locale;
		Logger.d("settingActivity##locale: " + locale.getLanguage());
		return locale.getLanguage();
	}
	
	@Override
	public void changeLocale(String language) {
		// The preference is saved before init runs, and init reinflates the layout so the new
		// language is shown.
		super.changeLocale(language);
		savePreferenceString(PreferenceKey.LOCALE, language);
		setLocaleLayout();
		init();
	}
	
	public void setLocaleLayout() {
		now_language = getNowLocale();
		// Any code containing "ko" maps to "ko" and every other one to "en", so "fr" would show
		// the English label.
		if (now_language.indexOf("ko") > -1 || now_language.indexOf("KO") > -1) {
			now_language = "ko";
		} else {
			now_language = "en";
		}
		
		Language language = new Language(this, now_language);
		tvLanguage.setText(language.getLabel());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_setting_language:
			showLanguageDialog();
			break;
			
		case R.id.btn_update_version:
			goMarket();
			break;
		}
	}

	@Override
	public void onClickDialogClose() {
		mDialog.dismiss();
	}

	@Override
	public void setSelectedLanguage(Language langauge, int position) {
		// The chosen locale is applied first, then the dialog's selection is updated and the
		// dialog closed.
		now_language = langauge.getLocale();
		changeLocale(now_language);
		
		mDialog.setNowLocale(now_language);
		mDialog.dismiss();
	}

	@Override
	public void showLanguageDialog() {
		mDialog.setNowLocale(now_language);
		mDialog.show();
	}
	
	/**
	 * Walks the view tree depth first and invalidates every TextView it reaches; nested ViewGroups
	 * are searched recursively and other views are skipped.
	 */
	public static void setRefreshViewGroup(Context context, ViewGroup root) throws Exception{
		for(int i=0;i<root.getChildCount();i++){
			View child = root.getChildAt(i);
			if(child instanceof TextView){
				Logger.d("setRefreshViewGroup : " + i);
				child.invalidate();
			}else if(child instanceof ViewGroup){
				setRefreshViewGroup(context,(ViewGroup)child);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String check_value;
		if (isChecked) {
			check_value = "Y";
		} else {
			check_value = "N";
		}
		
		switch (buttonView.getId()) {
			
			case R.id.checkbox_setting_network:
				savePreferenceString(PreferenceKey.NETWORK_ALARM, check_value);
				break;

			case R.id.checkbox_setting_pushalarm:
				
				savePreferenceString(PreferenceKey.PUSH_ALARM, check_value);
				// Turning push off unregisters only when a token is stored, and turning it on
				// registers only when none is stored, so a repeat toggle makes no second call.
				if (!isChecked) {
					pushToken = getPreferenceString(PreferenceKey.PUSH_TOKEN, null);
					// 알림 안받기
					if(pushToken != null) GCMIntentService.unRegisterID(this, gcmListener);
				}else{
					// 알림 받기
					pushToken = getPreferenceString(PreferenceKey.PUSH_TOKEN, null);
					if(pushToken == null) GCMIntentService.registerID(this, gcmListener);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void requestFinished() {
		
	}

}
