/*
 * Fetches one advertisement description in the background and hands it to an M_IF_ADVERT callback
 * on the UI thread. The int passed to the constructor picks the slot: PLAYER_PREROLL requests the
 * fixed pre-roll address, and any other value requests the banner address, which a non-empty saved
 * preference can replace. The response body is read as UTF-8 text and parsed as JSON into an
 * AdInfo, whose filled fields depend on both the slot and the reported type. The connection is
 * kept in a field so that onCancelled can disconnect a request still in flight.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.entity.AdInfo;
import com.jalvodex.chapp.type.M_IF_ADVERT;
import com.jalvodex.chapp.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdvertTask extends AsyncTask<String, Void, String> {

	// 0 : pre-roll
	public static final int PLAYER_PREROLL = 0;
	// 1 : banner
	public static final int BANNER = 1;

	public static final String AD_TYPE_NONE = "none";
	public static final String AD_TYPE_JALVODEX = "movie";
	public static final String AD_TYPE_IMAGE = "image";
	public static final String AD_TYPE_ADAM = "adam";
	public static final String AD_TYPE_MESSO = "MAN";
	public static final String AD_TYPE_DAWIN = "Dawin";
	public static final String AD_TYPE_VPOOL = "Vpool";
	private HttpURLConnection conn;

	private final String AD_BANNER_URL_DEV = "http://ads.example/NetInsight/text/site/app/mobile@banner_test";

	// production
	private final String AD_BANNER_URL_REAL = "http://ads.example/NetInsight/text/site/app/mobile@banner";
	private final String AD_PRE_ROLL_URL = "http://ads.example/NetInsight/text/site/app/mobile@Pre";
	private SharedPreferences defs;

	private ProgressDialog dialog;
	private Context mContext;
	private int ad_type;
	private M_IF_ADVERT mAdvert;
	/**
	 * Default banner address; the constructor swaps in the AD_BAND_BANNER preference when it holds
	 * a non-empty value.
	 */
	private String AD_BANNER_URL = AD_BANNER_URL_REAL;

	public AdvertTask(M_IF_ADVERT advert, int type) {
		mContext = advert.getContext();
		mAdvert = advert;
		ad_type = type;
		defs = mContext.getSharedPreferences(PreferenceKey.DEFALUT_SETTING, Context.MODE_PRIVATE);
		String bandBanner = defs.getString(PreferenceKey.AD_BAND_BANNER, null);
		if (bandBanner != null && !bandBanner.equalsIgnoreCase("")) {
			AD_BANNER_URL = bandBanner;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = null;
		if (ad_type == PLAYER_PREROLL) {
			url = AD_PRE_ROLL_URL;
		} else {
			url = AD_BANNER_URL;
		}
		Logger.d("doInBackground : " + "url = " + url);
		return httpRequest(url);
	}

	private String httpRequest(String urlPath) {
		String result = "";
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-type", "application/json");
			int responseCode = conn.getResponseCode();
			String message = conn.getResponseMessage();
			Logger.i("[ ADVERT_MESSAGE ] " + message);

			InputStream is = null;

			// Statuses of 400 and above still have their body read, from the error stream, so the
			// caller receives the server's error text rather than nothing.
			if (responseCode < 400) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			final int BUFF_SIZE = 4048;
			byte[] buff = new byte[BUFF_SIZE];
			while (true) {

				int readCount = bis.read(buff);

				if (readCount == -1) {
					break;
				}

				os.write(buff, 0, readCount);
			}
			bis.close();
			result = new String(os.toByteArray(), "utf-8");
			conn.disconnect();

		} catch (Exception e) {
			// Any failure before the full body is read leaves result as the empty string, which
			// onPostExecute reports as AD_TYPE_NONE.
			Logger.e("##PlayLogTask##httpRequest : " + urlPath, e);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {

		Logger.d("onPostExecute : result = " + result);
		AdInfo adinfo = new AdInfo();
		try {
			// An empty or whitespace-only body is not an error: the callback for the requested
			// slot gets an AdInfo of type none.
			if (result == null || result.trim().equals("")) {

				adinfo.setType(AD_TYPE_NONE);

				if (ad_type == PLAYER_PREROLL) {
					mAdvert.updatePreAdvert(adinfo);
				} else {
					mAdvert.updateAdBanner(adinfo);
				}
			} else {
				JSONObject retObj = new JSONObject(result);
				// type must be a JSON string; a number or a missing key throws, and the exception
				// ends in errorAdvert.
				String type = (String) retObj.get("type");
				adinfo.setType(type);

				if (ad_type == PLAYER_PREROLL) {
					// Only the movie type carries details for a pre-roll, and any other type is
					// passed on with just its type set. For example skip "5" becomes 5, while a
					// non-numeric or non-string skip throws.
					if (type.equalsIgnoreCase(AD_TYPE_JALVODEX)) {

						String src = (String) retObj.get("src");
						String onclick = (String) retObj.get("onclick");
						String skip = (String) retObj.get("skip");

						adinfo.setSrc(src);
						adinfo.setOnclick(onclick);
						adinfo.setSkip(Integer.valueOf(skip));
					}

					mAdvert.updatePreAdvert(adinfo);

				}
				else {

					// Banners read extra fields only for image and MAN, so other types such as
					// adam reach updateAdBanner with the type alone.
					if (type.equalsIgnoreCase(AD_TYPE_IMAGE)) {
						String src = (String) retObj.get("src");
						String onclick = (String) retObj.get("onclick");
						String background = (String) retObj.get("background");

						adinfo.setSrc(src);
						adinfo.setOnclick(onclick);
						adinfo.setBackground(background);
					} else if (type.equalsIgnoreCase(AD_TYPE_MESSO)) {
						String man_appId = retObj.getString("AppID");
						adinfo.setMan_appId(man_appId);
						String man_windowId = retObj.getString("WindowID");
						adinfo.setMan_windowId(man_windowId);
					}

					mAdvert.updateAdBanner(adinfo);
				}
			}

		} catch (Exception e) {
			// Parse failures call errorAdvert in place of the update method, so a malformed
			// response produces an error callback rather than an update.
			mAdvert.errorAdvert();
			e.printStackTrace();
			Logger.e("AdverTask", e);
		}

	}

}
