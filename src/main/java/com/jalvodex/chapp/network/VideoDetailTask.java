/*
 * Loads the full detail of one video on a background thread and hands it to an M_IF_VIDEO callback
 * on the main thread. doInBackground builds the detail URL from the device locale and the video
 * id. httpRequest fetches the body as text, and parseData fills in the same VideoData object that
 * was passed in. onPostExecute calls updateVideoInfo for result code "100" and errorVideoInfo for
 * anything else, including null. The conn field is shared between httpRequest and onCancelled so a
 * cancelled task can drop a connection it still holds.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.VideoData;
import com.jalvodex.chapp.entity.VideoFile;
import com.jalvodex.chapp.type.M_IF_VIDEO;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailTask extends AsyncTask<VideoData, Void, VideoData> {

	private Context mContext;
	private M_IF_VIDEO mVideo;
	/**
	 * Set only while httpRequest runs and cleared in its finally block, so onCancelled disconnects
	 * it only when it is still set.
	 */
	private HttpURLConnection conn;
	private ProgressDialog dialog;
	
	public VideoDetailTask(M_IF_VIDEO video) {
		mContext = video.getContext();
		mVideo = video;
	}
	
	@Override
	protected void onCancelled() {
		Logger.d("#VideoDetailTask# onCanceled");
		if (conn != null) conn.disconnect();
		super.onCancelled();
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected VideoData doInBackground(VideoData... params) {
		VideoData video = params[0];
		
		// A null parameter skips the request and returns null, which onPostExecute reports through
		// errorVideoInfo(null).
		if (video != null) {
			
			String locale = Utils.getLocale(mContext);
			String url = JalvodexApiConfig.getVideoDetailURL(locale, video.getId());
			Logger.d("VideoDetailTask###doInBackground### url   : " + url);
			String result = httpRequest(url);
			
			video = parseData(video, result);
		}
		
		return video;
	}

	@Override
	protected void onPostExecute(VideoData result) {
		// Null arrives when the body could not be parsed or a required field was missing. A
		// non-"100" code arrives with the server's resultMsg stored as the error message.
		if (result != null && result.getResultCode().equals("100")) {
			mVideo.updateVideoInfo(result);
		} else {
			mVideo.errorVideoInfo(result);
		}
	}
	 
	/**
	 * Returns the raw body, or "" if anything throws; parseData then fails on "" and the task
	 * yields null.
	 */
	private String httpRequest(String urlPath) {
		
		String result = "";
		
    	try {
    		URL url = new URL(urlPath);
    		conn = (HttpURLConnection)url.openConnection();
    		conn.setConnectTimeout(10000);
    		conn.setReadTimeout(10000);
    		
    		conn.setRequestProperty("Content-type", "application/json");
    		
    		int responseCode = conn.getResponseCode();
    		String message 	 = conn.getResponseMessage();
    		Logger.i("[ VIDEO_DETAIL_MESSAGE ] " + message);
    		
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
    		
    		// Decoding only after every chunk is collected keeps a multi-byte UTF-8 character from
    		// being split at a 4048-byte read boundary.
    		result = new String(os.toByteArray(), "utf-8");
    		
    		Logger.d("VideoDetail###"+result);
    	} catch(Exception e) {
    		Logger.e("##VideoDetailTask##httpRequest", e);
    	} finally {
    		if (conn != null) {
    			conn.disconnect();
    			conn = null;
    		}
    	}
    	
    	return result;
	}
	
	/**
	 * Changes and returns the given object. Any exception, such as a missing required key or a
	 * value of the wrong type, makes the result null, though the caller's object may already hold
	 * the fields set before the failure.
	 */
	private VideoData parseData(VideoData video, String result) {
		if (result != null) {
			try {
				JSONObject resultData = new JSONObject(result);
				String resultCode = resultData.getString("resultCode");
				
				// Stored before branching so onPostExecute can tell success from a server error by
				// this code alone.
				video.setResultCode(resultCode);
				
				if ("100".equals(resultCode)) {
					
					JSONObject posInfo 		= (JSONObject)resultData.get("posInfo");
					JSONObject videoInfo 	= (JSONObject)resultData.get("video");
					
					if (videoInfo == null) return null;
					
					video.setvTitle(videoInfo.getString("m_title"));
					video.setvDesc(videoInfo.getString("m_desc"));
					video.setvThumbnail(videoInfo.getString("thumbnail"));
					video.setDuration(videoInfo.getLong("v_duration"));
					video.setCntPlay(videoInfo.getInt("play_cnt"));
					video.setCdate(Utils.getDate(videoInfo.getLong("cdate"), "yyyy.MM.dd"));
					video.setCategoryId(videoInfo.getInt("m_category"));
					video.setNickname(videoInfo.getString("nickname"));
					video.setAccount(videoInfo.getString("account"));
					video.setProfileImage(videoInfo.getString("profileImg"));
					
					// errorInfo and its code are required; without them the whole parse fails and
					// the task reports null.
					JSONObject posInfoError 	= (JSONObject)posInfo.get("errorInfo");
					
					String mobile_status	= posInfoError.getString("code");
					
					video.setMobile_status(mobile_status);
					
					// Optional; only the first entry of a non-empty array is used.
					Object value = videoInfo.opt("marketing_links");
					if (value != null && value instanceof JSONArray) {
						
						JSONArray marketinglinks = (JSONArray)value;
						
						if (marketinglinks.length() > 0) {
							
							JSONObject link = (JSONObject)marketinglinks.get(0);
							
							String marketing_title	= link.getString("marketing_title");
							String marketing_link	= link.getString("marketing_link");
							
							video.setMarketing_title(marketing_title);
							video.setMarketing_link(marketing_link);
						}
					}
					
					List<VideoFile> vfs = new ArrayList<VideoFile>();
					
					value			= posInfo.opt("videoFiles");
					JSONArray videoFiles = null;
					// A missing or non-array value, such as JSON null, leaves the file list empty.
					if (value instanceof JSONArray) videoFiles = (JSONArray)value;
					
					if (videoFiles != null) {
						
						for (int i = 0; i < videoFiles.length(); i++) {
							
							// Entries that are not objects are skipped, but an object missing
							// label, url, default or format aborts the whole parse.
							if (videoFiles.get(i) instanceof JSONObject) {
								JSONObject obj = (JSONObject)videoFiles.get(i);
								
								if (obj != null) {
									
									VideoFile vf = new VideoFile();
									
									vf.setLabel(obj.getString("label"));
									vf.setFile_url(obj.getString("url").replace("&type=pseudo", ""));
									vf.setDefault(obj.getBoolean("default"));
									vf.setFormat(obj.getString("format"));
									
									vfs.add(vf);
								}
							}
						}
						
						// Reverses the server order, so files sent as [a, b, c] are stored as [c,
						// b, a].
						Collections.reverse(vfs);
					}
					
					video.setVideoFiles(vfs);
					
					value			= posInfo.opt("adInfo");
					JSONObject adInfo = null;
					if (value instanceof JSONObject) adInfo = (JSONObject)value;
					
					if (adInfo != null) {
						// Only 1 means a pre-roll; 0 or any other number gives false. Without
						// adInfo the flag keeps whatever value the object already had.
						video.setPreRoll(adInfo.getInt("preRoll") == 1 ? true : false);
					}
					
				} else {
					
					video.setErrorMsg(resultData.getString("resultMsg"));
				}
				
			} catch(Exception e) {
				Logger.e("VideoDetailTask", e);
				video = null;
			}
		}
		
		return video;
	}
}
