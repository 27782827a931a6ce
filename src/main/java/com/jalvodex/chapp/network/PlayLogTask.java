/*
 * Reports a video play to the stats server. The caller passes the video id as the first argument
 * to execute, and doInBackground formats it with the app channel id into the log URL and sends a
 * GET. The response is read and its status message logged, but onPostExecute does nothing with it.
 */
package com.jalvodex.chapp.network;

import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayLogTask extends AsyncTask<Long, Void, String> {

	/**
	 * With video id 42, the query becomes video=42 and channel_id is filled from APP_CHANNEL_ID.
	 */
	private final String PlayLog_URL = "http://stats.example/playLog?device_name=app_android&video=%d&channel_id=%d";

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(Long... params) {

		String result = "";

		try {
			// If the argument list is empty or holds a null Long, an exception is thrown here; it
			// is logged and nothing is sent.
			long videoId = params[0];
			String urlStr = String.format(PlayLog_URL, videoId, JalvodexApiConfig.APP_CHANNEL_ID);
			result = httpRequest(urlStr);

		} catch (Exception e) {
			Logger.e("##PlayLogTask##", e);
		}

		return result;
	}

	private String httpRequest(String urlPath) {

		String result = "";
		HttpURLConnection conn = null;

		try {

			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			// Both timeouts are 3 s, so a slow stats server ends the task quickly instead of
			// keeping it running.
			conn.setConnectTimeout(1000 * 3);
			conn.setReadTimeout(1000 * 3);

			conn.setRequestProperty("Content-type", "application/json");

			int responseCode = conn.getResponseCode();

			String message = conn.getResponseMessage();
			Logger.i("[ PLAYLOG_MESSAGE ] " + message);

			InputStream is = null;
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
			conn.disconnect();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// 로그를 보내고 따로 onPostExecute 에서는 할일이 없습니다.
	}

}
