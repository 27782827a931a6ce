/*
 * Static helpers for formatting dates and durations, building sized image URLs, reading screen
 * size, density and orientation, and choosing the UI locale from stored settings or the device
 * locale.
 */
package com.jalvodex.chapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalvodex.chapp.config.PreferenceKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	/**
	 * Formats the current time with the given pattern, using Korean locale symbols for names such
	 * as months and weekdays.
	 */
	public static String nowDate(String format) {	
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * The long is taken as epoch milliseconds and formatted in the default locale and time zone.
	 */
	public static String getDate(long milisecond, String format) {
	    SimpleDateFormat df = new SimpleDateFormat(format);
	 
	    return df.format(milisecond);
	}
	
	/**
	 * Turns milliseconds into mm:ss, or hh:mm:ss once there is at least an hour; leftover
	 * milliseconds are dropped. Example: 3,725,000 ms is 3725 s and 62 minutes, so 01:02:05;
	 * 65,000 ms gives 01:05.
	 */
	public static String getDuration(long duration) {
		int second = (int) (duration / 1000);
		int mm = second / 60;
		String hhstr = "";
		if(mm >= 60) {
			int hh = mm / 60;
			mm = mm % 60;
			hhstr = String.format("%02d:", hh);
		}
		int ss = second % 60;
		
		return hhstr+String.format("%02d:%02d",mm,ss);
	}
	
	public static String getThumbnail(String src) {
		return src; 
	}
	
	public static String getProfileImage(String src) {
		return src;
	}
	
	public static String getChannelImage(String src) {
		return src;
	}
	
	/**
	 * Inserts _width_height before the last dot. Example: a/b.jpg with 320 and 180 gives
	 * a/b_320_180.jpg. Returns an empty string for a null or empty src, or when the only dot is
	 * the first character or there is none.
	 */
	private static String getImageUrl(String src, int width, int height) {
		String url = "";
		if(src != null && src.length() > 0) {
			int index = src.lastIndexOf(".");
			if(index > 0) {
				url = src.substring(0,index)+"_"+width+"_"+height+src.substring(index);
			}
		}
		return url;
	}
	
	public static int getDeviceWidthPixcel(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getDeviceHeightPixcel(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Integer arithmetic truncates before Math.floor is reached; multiplying first keeps
	 * precision. Example: width 1080 at 16:9 gives 9720/16 = 607.
	 */
	public static int getHeightByRatio(int width, int w_ratio, int h_ratio) {
		return (int) Math.floor((width * h_ratio/w_ratio));
	}
	
	/**
	 * Divides by the density scale densityDpi/160, so 480 px at 320 dpi is 240 dp.
	 */
	public static float convertPixelsToDp(float px,Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = context.getResources().getDisplayMetrics().density;
	    return px / (metrics.densityDpi / 160f);
	}
	
	/**
	 * Same conversion with the dpi passed in, e.g. 300 px at 240 dpi is 200 dp.
	 */
	public static float convertPixelsToDp(float densityDpi, float px){
	    return px / (densityDpi / 160f);
	}
	
	/**
	 * A value saved under PreferenceKey.LOCALE wins. Otherwise the result is ko when the device
	 * locale string contains ko or KR, and en in all other cases. Example: ko_KR and en_KR both
	 * give ko, while en_US gives en.
	 */
	public static String getLocale(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, android.content.Context.MODE_PRIVATE);
		Locale device_locale = context.getResources().getConfiguration().locale;
		String default_locale = "en";
		if(device_locale.toString().indexOf("ko") > -1 || device_locale.toString().indexOf("KR") > -1) {
			//한국 국가 설정
			default_locale = "ko";
		}
		return  prefs.getString(PreferenceKey.LOCALE, default_locale);
	}

	public static boolean isOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
