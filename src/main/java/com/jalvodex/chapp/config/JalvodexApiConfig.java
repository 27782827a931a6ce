/*
 * Builds every URL the app requests, from fixed format templates on the web server and the API
 * server. Every API template begins with the shared appID/version/language query, which is filled
 * from APP_ID, the mutable APP_VERSION and the caller's language. Endpoint-specific parameters
 * follow in a fixed order. Each getter passes its arguments to String.format in exactly that
 * order, so a template and its getter's argument list must change together. setAppVersion needs to
 * run before API URLs are built, because each one reads the current version.
 */
package com.jalvodex.chapp.config;

import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.util.Logger;

import java.net.URLEncoder;

/**
 * API Config
 */
public class JalvodexApiConfig {


	/**
	 * 개발자 모드
	 */
	public static final boolean DEVELOPER = false;
	/**
	 * 애플리케이션 최대 뷰 갯수
	 */
	public static final int LIST_PERPAGE = 12;
	/**
	 * 채널ID
	 */
	public static final int APP_CHANNEL_ID = 2494078;
	/**
	 * 미디어 코드
	 */
	public static final String mezzoMediaCode = "YOUR_MEZZO_MEDIA_CODE";
	/**
	 * 서비스 코드
	 */
	public static final String mezzoSectionCode = "YOUR_MEZZO_SECTION_CODE";
	/**
	 * 배너ID
	 */
	public static final String mezzoPublisherCode = "YOUR_MEZZO_PUBLISHER_CODE";

	private static final String APP_TYPE = "C";
	private static final String APP_ID = "YOUR_APP_ID";

	public static final boolean APP_LOG = false;
	public static final String APP_ACCOUNT = "SampleChannel";
	/**
	 * Mutable and read on every API URL build; it keeps its initial value until setAppVersion
	 * replaces it.
	 */
	private static String APP_VERSION = "";

	public static final String WWW_SERVER = "http://www.videoapp.example";
	public static final String API_SERVER = "http://openapi.videoapp.example";
	public static void setAppVersion(String version) {
		JalvodexApiConfig.APP_VERSION = version;
	}

	/**
	 * Its value is concatenated into CHANNEL, VIDEO_LIST and CHANNEL_SEARCH_VIDEO_LIST when the
	 * class is initialized, so those templates keep adult=false even if this field changes later.
	 */
	private static boolean VIDEO_LIST_ADULT = false;
	/**
	 * These three positional slots come first in each API template; every API getter fills them
	 * with APP_ID, APP_VERSION and language, in that order.
	 */
	private static final String REQUIRED_PARAMS = "appID=%s&version=%s&language=%s";
	/**
	 * The player page is on WWW_SERVER and carries no version parameter; its slots are video id,
	 * app id, app type, channel account and language.
	 */
	private static final String VIDEO_PLAYER_URL = WWW_SERVER+"/play/view/app/%d?app_id=%s&app_type=%s&app_channel_account=%s&lang=%s";
	private static final String RECOMMENDED_VIDEO = API_SERVER+"/app/api/recommendedVideos?"+REQUIRED_PARAMS+"&page=%d&pagesize=%d";
	private static final String RECOMMENDED_CHANNEL = API_SERVER+"/app/api/recommendedChannels?"+REQUIRED_PARAMS+"&page=%d&pagesize=%d";
	private static final String VIDEO_DETAIL = API_SERVER+"/app/api/video?"+REQUIRED_PARAMS+"&ch_account=%s&video_id=%d";
	private static final String CHANNEL = API_SERVER+"/app/api/channel?"+REQUIRED_PARAMS+"&ch_account=%s&adult="+VIDEO_LIST_ADULT;
	private static final String VIDEO_LIST = API_SERVER+"/app/api/videoList?"+REQUIRED_PARAMS+"&ch_account=%s&playlist_id=%d&page=%d&pagesize=%d&sort_type=%d&adult="+VIDEO_LIST_ADULT;
	private static final String CHANNEL_SEARCH_VIDEO_LIST = API_SERVER+"/app/api/channelVideoSearch?"+REQUIRED_PARAMS+"&account=%s&keyword=%s&sort_type=%d&page=%d&pagesize=%d&adult="+VIDEO_LIST_ADULT;

	private static final String POPULAR_VIDEO_LIST = API_SERVER+"/app/api/categoryVideoList?"+REQUIRED_PARAMS+"&category_id=%d&page=%d&pagesize=%d";
	private static final String CATEGORY_LIST = API_SERVER+"/app/api/categorys?"+REQUIRED_PARAMS;

	private static final String SET_PUSH_KEY = API_SERVER+"/app/api/set_push_key?"+REQUIRED_PARAMS+"&status=%d&push_key=%s";
	private static final String INTRO = API_SERVER+"/app/api/intro?"+REQUIRED_PARAMS+"&status=%d&push_key=%s";


	/**
	 * %d takes the long id directly; for example, id 42 with language "ko" gives WWW_SERVER +
	 * "/play/view/app/42?app_id=YOUR_APP_ID&app_type=C&app_channel_account=SampleChannel&lang=ko".
	 */
	public static String getPlayerUrl(long video_id, String language) {
		return String.format(VIDEO_PLAYER_URL, video_id, APP_ID, APP_TYPE, APP_ACCOUNT, language);
	}

	/**
	 * For example, language "ko", page 1 and perPage 12 give
	 * ".../recommendedVideos?appID=YOUR_APP_ID&version=<current
	 * version>&language=ko&page=1&pagesize=12".
	 */
	public static String getRecommendVideoURL(String language, int page, int perPage) {
		return String.format(RECOMMENDED_VIDEO, APP_ID, APP_VERSION, language, page, perPage);
	}
	
	public static String getRecommendChannelURL(String language, int page, int perPage) {
		return String.format(RECOMMENDED_CHANNEL, APP_ID, APP_VERSION, language, page, perPage);
	}
	
	public static String getChannelURL(String language) {
		return String.format(CHANNEL, APP_ID, APP_VERSION, language, APP_ACCOUNT);
	}

	public static String getVideoDetailURL(String language, long video_id) {
		return String.format(VIDEO_DETAIL, APP_ID, APP_VERSION, language, APP_ACCOUNT, video_id);
	}
	
	/**
	 * Arguments follow the template order: account, playlist_id, page, pagesize, then sort_type
	 * last. The search template below places sort_type before page instead.
	 */
	public static String getVideoListURL(String language, long playlist_id, int page, int perPage, int sort_type) {
		return String.format(VIDEO_LIST, APP_ID, APP_VERSION, language, APP_ACCOUNT, playlist_id, page, perPage, sort_type);
	}
	
	public static String getSearchVideoURL(String language, SearchOption option,int perPage) {
		String result ="";
		try {
			// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text stay valid in the
			// query; for example, "hello world" is sent as keyword=hello+world.
			result = String.format(CHANNEL_SEARCH_VIDEO_LIST, APP_ID, APP_VERSION, language, APP_ACCOUNT, URLEncoder.encode(option.getKeyword(), "UTF-8"), option.getSort_type(), option.getPage(),  perPage);
		} catch (Exception e) {
			
		}
		return result;
	}

	public static String getPopularVideoList(String language,int category_id,int page,int perPage) {
		return String.format(POPULAR_VIDEO_LIST, APP_ID, APP_VERSION, language, category_id,page,perPage);
	}
	
	public static String getCategoryList(String language) {
		return String.format(CATEGORY_LIST, APP_ID, APP_VERSION, language);
	}
	

	/**
	 * status is sent as an integer next to the push key, after the three required parameters.
	 */
	public static String getSetPushKeyURL(String language, int status, String push_key) {
		return String.format(SET_PUSH_KEY, APP_ID, APP_VERSION, language, status, push_key);
	}

	public static String getIntroURL(String language, int status, String push_key) {
		// Logs only whether a push key is present, printing *** in place of its value, and builds
		// the intro URL with the same parameter order as the push-key URL.
		Logger.d("SplashActivity##getIntroURL status :"+status + "//push_key : "+(push_key == null ? "null" : "***"));
		return String.format(INTRO, APP_ID, APP_VERSION, language, status, push_key);
	}

}
