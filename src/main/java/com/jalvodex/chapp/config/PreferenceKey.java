package com.jalvodex.chapp.config;

public class PreferenceKey {

	/**
	 * This must stay above the keys. Because it is not final, the keys read its value during
	 * static initialisation, and moving it lower would make every key start with "null".
	 */
	private static String PREFERENCE_NAME = JalvodexApiConfig.APP_ACCOUNT;

	/**
	 * 기본 설정 이름
	 */
	public static final String DEFALUT_SETTING = PREFERENCE_NAME + "_default";

	/**
	 * 검색 키워드 리스트 저장 이름
	 */
	public static final String SEARCH_KEYWORD = PREFERENCE_NAME + "_SearchKeyword";
	/**
	 * 환경설정 푸시알림 설정 저장 이름
	 */
	public static final String PUSH_ALARM = PREFERENCE_NAME + "_push_alarm";

	/**
	 * 푸시 토큰 저장 이름
	 */
	public static final String PUSH_TOKEN = PREFERENCE_NAME + "_push_token";
	/**
	 * 언어 설정 저장 이름
	 */
	public static final String LOCALE = PREFERENCE_NAME + "_locale";
	

	/**
	 * 환경설정 네트워크 설정 저장 이름
	 */
	public static final String NETWORK_ALARM = PREFERENCE_NAME + "_network_alarm";
	/**
	 * 기본 선택 메뉴ID
	 */
	public static final String DEFAULT_MENU_ID = PREFERENCE_NAME + "_menuId";
	/**
	 * 배너광고 사용여부
	 */
	public static final String AD_BANNER = PREFERENCE_NAME + "_ad_banner";
	/**
	 * 최신 버전
	 */
	public static final String LATEST_VERSION = PREFERENCE_NAME + "_latest_version";
	
	public static final String AD_BAND_BANNER = PREFERENCE_NAME + "_ad_band_banner";
}
