/*
 * Fetches one page of a playlist's videos on a background thread and delivers them, with optional
 * playlist header data, to an M_IF_LIST callback. doInBackground builds the list URL from the
 * locale, playlist id, page, fixed page size and sort type. httpRequest reads the body, and
 * parseData turns it into VideoData objects. As a side effect parseData also fills the
 * playlistData field, which onPostExecute passes on beside the list. The conn field lets
 * onCancelled disconnect a request it still holds.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.ChannelPlaylistData;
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

public class VideoListTask extends AsyncTask<VideoListTaskParam, Void, List<VideoData>> {

	/**
	 * Reset to null at the start of each run and set only when a "100" response includes a
	 * playlist object, so a response without one delivers null here.
	 */
	private ChannelPlaylistData playlistData;
	private Context mContext;
	private M_IF_LIST<VideoData> mList;
	private HttpURLConnection conn;
	private ProgressDialog dialog;
	
	public VideoListTask(M_IF_LIST<VideoData> list) {
		mContext = list.getContext();
		mList = list;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// When the task is cancelled, AsyncTask calls this instead of onPostExecute, so
		// setResultListObj is not called for this run.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected List<VideoData> doInBackground(VideoListTaskParam... params) {
		
		List<VideoData> list = null;
		VideoListTaskParam param = params[0];
		playlistData = null;
		
		if (param != null) {
			
			String locale = Utils.getLocale(mContext);
			String url = JalvodexApiConfig.getVideoListURL(locale, 
					param.getPlaylist_id(), 
					param.getPage(), 
					JalvodexApiConfig.LIST_PERPAGE,
					param.getSort_type());
			Logger.d("VideoListTask###doInBackground### url   : " + url);
			String result = httpRequest(url);
			
			list = parseData(result);
			
			// Runs on the background thread and records the page only when it arrived, so a failed
			// page is asked for again.
			if (list != null) mList.setCurrPage(param.getPage());
		}
		
		return list;
	}

	@Override
	protected void onPostExecute(List<VideoData> result) {
		Logger.d("onPostExecute : result = " + result);
		// result is null when no parameter was given or the request failed. Otherwise it is a list,
		// possibly empty.
		mList.setResultListObj(result, playlistData);
	}
	 
	private String httpRequest(String urlPath) {
		
		// Any failure returns "", which parseData turns into null.
		String result = "";
		
    	try {
    		URL url = new URL(urlPath);
    		conn = (HttpURLConnection)url.openConnection();
    		conn.setConnectTimeout(10000);
    		conn.setReadTimeout(10000);
    		
    		conn.setRequestProperty("Content-type", "application/json");
    		
    		int responseCode = conn.getResponseCode();
    		String message 	 = conn.getResponseMessage();
    		Logger.i("[ VIDEO_LIST_MESSAGE ] " + message);
    		
    		// Error responses still carry a body, read it from the error stream
    		InputStream is = null;
    		if (responseCode < 400) {
    			is = conn.getInputStream();
    		} else {
    			is = conn.getErrorStream();
    		}
    		
    		BufferedInputStream bis = new BufferedInputStream(is);
    		
    		ByteArrayOutputStream os = new ByteArrayOutputStream();
    		
    		byte[] buff = new byte[4048];

    		int readCount = 0;
    		while ((readCount = bis.read(buff)) != -1) {
    			os.write(buff, 0, readCount);
    		}
    		
    		bis.close();
    		
    		result = new String(os.toByteArray(), "utf-8");
    	} catch(Exception e) {
    		Logger.e("##PlayLogTask##httpRequest", e);
    	} finally {
    		if (conn != null) {
    			conn.disconnect();
    			conn = null;
    		}
    	}
    	
    	return result;
	}
	
	private List<VideoData> parseData(String result) {
		
		// Starts as an empty list, so a "100" response with an empty videoList yields an empty
		// list, not null, and the page is still recorded. Example: page 3 with no videos gives []
		// and setCurrPage(3).
		List<VideoData> list = new ArrayList<VideoData>();
		
		if (result != null) {
			try {
				JSONObject resultData 	= new JSONObject(result);
				String resultCode 		= resultData.getString("resultCode");
				
				if ("100".equals(resultCode)) {
					// The playlist header is optional, but once present its small_p_img, p_desc
					// and label must all exist or the whole parse fails.
					if (resultData.has("playlist")) {
						JSONObject playlist = (JSONObject)resultData.get("playlist");
						playlistData = new ChannelPlaylistData(); 
						String p_img 	= playlist.getString("small_p_img");
						String p_desc	= playlist.getString("p_desc");
						String label	= playlist.getString("label");
						
						playlistData.setP_img(p_img);
						playlistData.setP_desc(p_desc);
						playlistData.setLabel(label);
					}
					
					// videoList is required on success; if it is missing or not an array, the
					// exception path returns null.
					JSONArray videoList = (JSONArray)resultData.get("videoList");

					for (int i = 0; i < videoList.length(); i++) {
					
						// Each entry must be an object holding every key read below, or the whole
						// page fails.
						JSONObject videoInfo = (JSONObject)videoList.get(i);
						
						VideoData video = new VideoData();
						
						video.setId(videoInfo.getInt("id"));
						video.setvTitle(videoInfo.getString("m_title"));
						video.setvDesc(videoInfo.getString("m_desc"));
						video.setvThumbnail(videoInfo.getString("thumbnail"));
						video.setDuration(videoInfo.getLong("v_duration"));
						video.setCntPlay(videoInfo.getInt("play_cnt"));
						video.setCdate(Utils.getDate(videoInfo.getLong("cdate"), "yyyy.MM.dd"));
						video.setNickname(videoInfo.getString("nickname"));
						video.setMobile_status(videoInfo.getString("mobile_status"));
						
						list.add(video);
					}
				} else {
					// A non-"100" code gives the same null as a network failure, and playlistData
					// stays null.
					list = null;
				}
				
			} catch(Exception e) {
				Logger.e("VideoListTask", e);
				// A failure mid-list drops the videos read so far, so no partial page is shown.
				list = null;
			}
		}
		
		return list;
	}
}
