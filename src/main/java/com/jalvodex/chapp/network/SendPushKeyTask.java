/*
 * Sends the user's push setting to the server and ignores the reply. execute takes two strings,
 * the status as a decimal number and then the push key. doInBackground turns them into the push
 * key URL with the device locale and issues a GET, and the body is read only to complete the
 * request.
 */
package com.jalvodex.chapp.network;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendPushKeyTask extends AsyncTask<String, Void, String> {

	private Context mContext;

	/**
	 * The context is used only to look up the locale for the URL.
	 */
	public SendPushKeyTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {

		String result = "";

		try {

			// Both arguments are required. A status such as "1" parses to 1, but text such as "on"
			// throws NumberFormatException, which is logged, and nothing is sent.
			String statusStr = params[0];
			String push_key = params[1];
			
			String urlStr = String.format(JalvodexApiConfig.getSetPushKeyURL(Utils.getLocale(mContext),
					Integer.parseInt(statusStr), push_key));
			Logger.d("##SendPushKeyTask##urlStr : " + urlStr);
			Logger.d("doInBackground : url = " + urlStr);
			result = httpRequest(urlStr);

		} catch (Exception e) {
			Logger.e("##SendPushKeyTask##", e);
		}

		return result;
	}

	private String httpRequest(String urlPath) {

		String result = "";
		HttpURLConnection conn = null;

		try {

			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(1000 * 10);
			// The connect may take up to 10 s but the read only 5 s, and a timeout is logged like
			// any other failure.
			conn.setReadTimeout(1000 * 5);

			conn.setRequestProperty("Content-type", "application/json");

			int responseCode = conn.getResponseCode();

			String message = conn.getResponseMessage();
			Logger.i("[ SEARCH_PUSH_KEY_MESSAGE ] " + message);

			InputStream is = null;
			// Bodies of error statuses are read from the error stream, but like successful bodies
			// they reach only the unused result.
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
			Logger.e("##SendPushKeyTask##httpRequest", e);
		} finally {
			conn.disconnect();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		/*
		 * PUSH Setting 변경 값을 서버로 보냄. Feedback 으로 받은 값이 없기
		 * 때문에 onPostExecute 에서는 별도의 작업이 없음.
		 */

	}
}
