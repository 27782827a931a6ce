/*
 * Fetches the app's intro data over HTTP and hands it to the M_IF_INTRO it was built with.
 * doInBackground builds the URL from the device locale and the intro's push status and key, then
 * httpRequest reads the whole body as UTF-8 text on the worker thread. onPostExecute parses that
 * text on the UI thread and passes the resulting IntroData to updateIntroData, even when the
 * request failed. The live connection is kept in a field so that onCancelled can disconnect a
 * request that is still in progress.
 */
package com.jalvodex.chapp.network;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.IntroData;
import com.jalvodex.chapp.entity.Notice;
import com.jalvodex.chapp.entity.Version;
import com.jalvodex.chapp.type.M_IF_INTRO;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class IntroTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private M_IF_INTRO mIntro;
	private int status;
	private String push_key;

	public IntroTask(M_IF_INTRO intro) {
		// The context is taken once here and is used only to get the locale when the URL is built.
		this.mContext = intro.getContext();
		this.mIntro = intro;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// conn is set by httpRequest on the worker thread. Disconnecting it here aborts a blocking
		// connect or read, which then throws inside httpRequest so that it returns an empty
		// string.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = "";

		// Any failure, including one while building the URL, is logged and leaves result empty,
		// which parseData turns into a default IntroData.
		try {
			String url = JalvodexApiConfig.getIntroURL(Utils.getLocale(mContext), mIntro.getPushStatus(), mIntro.getPushKey());
			Logger.d("IntroTask###doInBackground### url   : " + url);
			result = httpRequest(url);
			Logger.d("doInBackground : result = " + result);

		} catch (Exception e) {
			Logger.e("IntroTask", e);
		}

		return result;
	}

	private HttpURLConnection conn;

	private String httpRequest(String urlPath) {

		String result = "";

		try {

			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();

			// Connect and read each get 10 s, so an unreachable server gives up after about that
			// long per phase.
			conn.setConnectTimeout(1000 * 10);
			conn.setReadTimeout(1000 * 10);

			conn.setRequestProperty("Content-type", "application/json");

			int responseCode = conn.getResponseCode();

			String message = conn.getResponseMessage();
			Logger.i("[ INTRO_MESSAGE ] " + message);

			InputStream is = null;
			// Error responses are read too, from the error stream, so a 404 page reaches parseData
			// and fails there as JSON rather than here.
			if (responseCode < 400) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}

			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			int readCount = 0;
			// The body is copied in chunks of up to 4048 bytes and decoded only once at the end,
			// so a multibyte UTF-8 character split across two reads stays whole.
			byte[] buff = new byte[4048];

			while ((readCount = bis.read(buff)) != -1) {
				os.write(buff, 0, readCount);
			}
			bis.close();

			result = new String(os.toByteArray(), "utf-8");

			conn.disconnect();
		} catch (Exception e) {
			Logger.e("##IntroTask##httpRequest", e);
		} finally {
			// This also runs after the success path's disconnect; clearing conn lets onCancelled
			// skip a connection that is already closed.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return result;
	}

	private IntroData parseData(String result) {
		IntroData intro = new IntroData();

		// Empty text, as left by any failed request, gives a default IntroData instead of a JSON
		// error.
		if (result == null || result.equals("")) {
			return intro;
		}

		// getString and getInt throw on a missing key, so fields are filled in order until the
		// first missing one, and the partly filled IntroData is still returned after the exception
		// is logged.
		try {
			JSONObject resultData = new JSONObject(result);
			String resultCode = resultData.getString("resultCode");

			// Only resultCode "100" fills the object; any other code returns it as the default
			// constructor built it.
			if ("100".equals(resultCode)) {
				String ad_banner = resultData.getString("ad_banner");
				intro.setAd_banner(ad_banner);

				Object item = resultData.get("version");

				// A version that is JSON null or not an object is skipped and left unset; the
				// notice below is handled the same way.
				if (item instanceof JSONObject) {
					JSONObject version = (JSONObject) item;

					if (version != null) {
						Version v = new Version();
						v.setTitle_ko(version.getString("title_ko"));
						v.setTitle_en(version.getString("title_en"));
						v.setDescription_ko(version.getString("description_ko"));
						v.setDescription_en(version.getString("description_en"));
						v.setUpdate_type(version.getInt("update_type"));
						v.setUpdate_type_name(version.getString("update_type_name"));
						v.setVersion(version.getString("version"));

						intro.setVersion(v);
					}

				}

				item = resultData.get("notice");

				if (item instanceof JSONObject) {
					JSONObject notice = (JSONObject) item;

					if (notice != null) {
						Notice n = new Notice();
						n.setNotice_type(notice.getInt("notice_type"));
						n.setNotice_type_name(notice.getString("notice_type_name"));
						n.setTitle(notice.getString("title"));
						n.setDescription(notice.getString("description"));
						n.setVideo_link(notice.getString("video_link"));
						n.setChannel_link(notice.getString("channel_link"));
						n.setWeb_link(notice.getString("web_link"));

						intro.setNotice(n);
					}

				}

				// ad_banner_tag is optional: if it is absent or JSON null, the band banner stays
				// unset and nothing is thrown.
				if (!resultData.isNull("ad_banner_tag")) {
					String banner = (String) resultData.get("ad_banner_tag");
					intro.setBandBanner(banner);
				}

			}

			Logger.d("ad_banner_tag : " + intro.getBandBanner());

		} catch (Exception e) {
			Logger.e("IntroTask", e);
		}

		return intro;
	}

	@Override
	protected void onPostExecute(String result) {

		Logger.d("onPostExecute : result = " + result);

		// This runs on the UI thread, so updateIntroData is called there with whatever parseData
		// could build.
		IntroData intro = parseData(result);
		mIntro.updateIntroData(intro);

	}
}
