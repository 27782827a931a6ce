/*
 * Fills a caller-supplied ChannelData with channel details and playlists fetched for the device
 * locale, then passes it to an M_IF_CHANNEL callback on the UI thread. doInBackground fetches the
 * JSON text, parseData copies fields into the same object, and onPostExecute delivers it. The
 * connection lives in a field so that onCancelled can disconnect an active request.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.ChannelData;
import com.jalvodex.chapp.entity.ChannelPlaylist;
import com.jalvodex.chapp.manager.JalvodexSqlManager;
import com.jalvodex.chapp.type.M_IF_CHANNEL;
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

public class ChannelTask extends AsyncTask<ChannelData, Void, ChannelData> {

	private ProgressDialog dialog;
	private Context mContext;
	private M_IF_CHANNEL mChannel;
	private HttpURLConnection conn;
	private JalvodexSqlManager sqlmgr;

	public ChannelTask(M_IF_CHANNEL c) {
		mContext = c.getContext();
		mChannel = c;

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
	protected ChannelData doInBackground(ChannelData... params) {
		// Only the first argument is used, and only as the object to fill, since the URL ignores
		// its contents. A null argument skips the request and the callback receives null.
		ChannelData c = params[0];
		if (c != null) {
			String url;

			url = JalvodexApiConfig.getChannelURL(Utils.getLocale(mContext));
			Logger.d("VideoDetailTask###doInBackground### url   : " + url);

			String result = httpRequest(url);
			Logger.d("doInBackground : result = " + result);
			System.out.println("doInBackground : result = " + result);
			c = parseData(c, result);
		}
		return c;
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
			Logger.i("[ CHANNEL_MESSAGE ] " + message);

			InputStream is = null;

			// Error statuses are read from the error stream. Any exception leaves result as the
			// empty string, which parseData fails to parse, so c is returned untouched.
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
			Logger.e("##PlayLogTask##httpRequest", e);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		return result;
	}

	private ChannelData parseData(ChannelData c, String result) {

		if (result != null) {
			try {
				JSONObject resultData = new JSONObject(result);
				String resultCode = resultData.getString("resultCode");

				// Only resultCode "100" changes c; other codes return it as passed.
				if ("100".equals(resultCode)) {
					JSONObject channel = (JSONObject) resultData.get("channel");
					JSONArray playlistList = (JSONArray) resultData.get("playlistList");

					// These setters run one by one, so an exception from a later missing key
					// leaves the earlier fields already written to c.
					c.setId(channel.getInt("id"));
					c.setChannel_name(channel.getString("ch_name"));
					c.setProfileImg(channel.getString("profileImg"));
					c.setChannelImg(channel.getString("design_banner"));

					List<ChannelPlaylist> plist = new ArrayList<ChannelPlaylist>();

					// A synthetic all-uploads playlist with id 0 always leads the list, and its
					// count is taken from the channel's video_count.
					ChannelPlaylist default_pl = new ChannelPlaylist();
					default_pl.setLabel(mContext.getResources().getString(R.string.playlist_all_uploads));
					default_pl.setId(0);
					default_pl.setVideo_cnt(channel.getInt("video_count"));
					plist.add(default_pl);

					// Example: playlistList [{"label":"Clips","id":7,"total":12}] with video_count
					// 40 gives [all uploads(0, 40), Clips(7, 12)].
					for (int i = 0; i < playlistList.length(); i++) {
						JSONObject obj = (JSONObject) playlistList.get(i);
						ChannelPlaylist pl = new ChannelPlaylist();
						pl.setLabel(obj.getString("label"));
						pl.setId(obj.getInt("id"));
						pl.setVideo_cnt(obj.getInt("total"));

						plist.add(pl);
					}
					// The playlist is set only after every entry parses, so a failure inside the
					// loop leaves c's playlist as it was.
					c.setPlaylist(plist);

				}
			} catch (Exception e) {
				Logger.e("ChannelTask", e);
			}
		}
		return c;
	}

	@Override
	protected void onPostExecute(ChannelData result) {
		Logger.d("onPostExecute : result = " + result);

		mChannel.updateChannelInfo(result);

	}

}
