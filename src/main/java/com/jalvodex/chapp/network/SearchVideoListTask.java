/*
 * Loads one page of video search results for an M_IF_LIST screen. doInBackground takes the
 * SearchOption passed to execute, builds the search URL from the locale and LIST_PERPAGE, fetches
 * the body, parses it into VideoData items and records the page number, all on the worker thread.
 * onPostExecute then hands the list, or null, to setResultListObj on the UI thread. The live
 * connection is kept in a field so that onCancelled can disconnect it mid-request.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.SearchOption;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.type.M_IF_LIST;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideoListTask extends AsyncTask<SearchOption, Void, List<VideoData>> {

	private Context mContext;
	private ProgressDialog dialog;
	private M_IF_LIST<VideoData> mList;

	public SearchVideoListTask(M_IF_LIST<VideoData> v) {
		mContext = v.getContext();
		mList = v;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Disconnecting aborts a blocking read in httpRequest. A cancelled task gets onCancelled
		// instead of onPostExecute, so setResultListObj is not called for that search.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	@Override
	protected List<VideoData> doInBackground(SearchOption... params) {
		// A null option skips the request and delivers a null list.
		SearchOption option = params[0];
		List<VideoData> list = null;
		String result = null;

		if (option != null) {
			String url = JalvodexApiConfig.getSearchVideoURL(Utils.getLocale(mContext), option, JalvodexApiConfig.LIST_PERPAGE);
			Logger.d("VideoDetailTask###doInBackground### url   : " + url);
			result = httpRequest(url);
			Logger.d("doInBackground : result = " + result);

			// Parsing and setCurrPage both run on the worker thread, before onPostExecute delivers
			// the list. A failed page is not recorded, so it is asked for again.
			list = parseData(result);
			if (list != null) mList.setCurrPage(option.getPage());
		}

		return list;

	}

	private HttpURLConnection conn;

	private String httpRequest(String urlPath) {

		String result = "";

		try {

			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			// Connect and read each get 10 s before the request fails and an empty body is
			// returned.
			conn.setConnectTimeout(1000 * 10);
			conn.setReadTimeout(1000 * 10);

			conn.setRequestProperty("Content-type", "application/json");

			int responseCode = conn.getResponseCode();

			String message = conn.getResponseMessage();
			Logger.i("[ SEARCH_VIDEO_LIST_MESSAGE ] " + message);

			InputStream is = null;
			// Error statuses still return their body, which either fails to parse or lacks
			// resultCode "100", so that page comes back as null.
			if (responseCode < 400) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			int readCount = 0;
			byte[] buff = new byte[4048];

			while ((readCount = bis.read(buff)) != -1) {
				os.write(buff, 0, readCount);
			}
			bis.close();

			result = new String(os.toByteArray(), "utf-8");

			conn.disconnect();
		} catch (Exception e) {
			Logger.e("##PlayLogTask##httpRequest", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return result;
	}

	/**
	 * Returns null when the body is empty or malformed, its resultCode is not "100", or an item
	 * cannot be read.
	 */
	private List<VideoData> parseData(String result) {
		// When result is null, this empty list is returned, and the caller still records the page
		// as loaded.
		List<VideoData> list = new ArrayList<VideoData>();

		if (result == null) {
			return list;
		}

		try {
			JSONObject resultData = new JSONObject(result);
			String resultCode = resultData.getString("resultCode");

			if ("100".equals(resultCode)) {
				JSONArray videoList = (JSONArray) resultData.get("videoList");

				// Every item must have each key read below; one missing or mistyped field throws
				// and discards the whole page, not just that item.
				for (int i = 0; i < videoList.length(); i++) {
					JSONObject videoInfo = (JSONObject) videoList.get(i);
					VideoData v = new VideoData();
					v.setId(videoInfo.getInt("id"));
					v.setvTitle(videoInfo.getString("m_title"));
					v.setvDesc(videoInfo.getString("m_desc"));
					v.setvThumbnail(videoInfo.getString("thumbnail"));
					v.setDuration(videoInfo.getLong("v_duration"));
					v.setCntPlay(videoInfo.getInt("play_cnt"));
					// cdate is read as a long and stored as text in yyyy.MM.dd form through
					// Utils.getDate.
					v.setCdate(Utils.getDate(videoInfo.getLong("cdate"), "yyyy.MM.dd"));
					v.setNickname(videoInfo.getString("nickname"));
					v.setMobile_status(videoInfo.getString("mobile_status"));

					list.add(v);
				}

			} else {
				list = null;
			}

		} catch (Exception e) {
			Logger.e("VideoDetailTask", e);
			list = null;
		}

		return list;
	}

	@Override
	protected void onPostExecute(List<VideoData> result) {

		// By the time this runs on the UI thread, setCurrPage has already been called on the
		// worker thread for a successful page.
		Logger.d("onPostExecute : result = " + result);

		// result is null when no search option was given or the request failed; the second
		// argument is always null.
		mList.setResultListObj(result, null);

	}
}
