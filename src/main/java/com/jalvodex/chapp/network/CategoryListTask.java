/*
 * Loads the category list for the device locale in the background and delivers it to an M_IF_LIST
 * callback. The JSON response is turned into CategoryData items. The result always begins with a
 * synthetic all-categories entry with id 0, so the callback gets at least one item even when the
 * request or parsing fails.
 */
package com.jalvodex.chapp.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ch.app.fxgirl.R;

import com.jalvodex.chapp.config.JalvodexApiConfig;
import com.jalvodex.chapp.entity.CategoryData;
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

public class CategoryListTask extends AsyncTask<Void, Void, List<CategoryData>> {

	private ProgressDialog dialog;
	private Context mContext;
	private M_IF_LIST<CategoryData> mList;

	public CategoryListTask(M_IF_LIST<CategoryData> v) {
		mContext = v.getContext();
		mList = v;
	}

	@Override
	protected List<CategoryData> doInBackground(Void... params) {
		// The request URL depends only on the locale returned by Utils.getLocale.
		String url = JalvodexApiConfig.getCategoryList(Utils.getLocale(mContext));
		Logger.d("doInBackground : " + "url = " + url);

		String result = httpRequest(url);
		return parseData(result);
	}

	private String httpRequest(String urlPath) {
		String result = "";
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-type", "application/json");
			int responseCode = conn.getResponseCode();
			String message = conn.getResponseMessage();
			Logger.i("[ CATEGORY_MESSAGE ] " + message);

			InputStream is = null;

			// Error statuses still have their body read from the error stream, and any exception
			// leaves result empty.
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
		return result;
	}

	private List<CategoryData> parseData(String result) {
		List<CategoryData> list = new ArrayList<CategoryData>();
		
		// The all-categories entry is added before parsing so it survives every failure below.
		CategoryData all_cat = new CategoryData();
		all_cat.setId(0);
		all_cat.setLabel(mContext.getResources().getString(R.string.label_all_categorys));
		list.add(all_cat);

		if (result != null) {
			try {
				JSONObject resultData = new JSONObject(result);
				String resultCode = resultData.getString("resultCode");
				// Only resultCode "100" counts as success; any other code yields just the
				// all-categories entry.
				if ("100".equals(resultCode)) {
					JSONArray categoryList = (JSONArray) resultData.get("categoryList");

					// Example: categoryList [{"id":3,"title":"News"}] gives [all(0), News(3)]. An
					// exception midway keeps the entries that were added before it.
					for (int i = 0; i < categoryList.length(); i++) {
						JSONObject category = (JSONObject) categoryList.get(i);
						CategoryData c = new CategoryData();

						category.getInt("id");
						c.setId(category.getInt("id"));
						c.setLabel(category.getString("title"));
						list.add(c);
					}
				}
			} catch (Exception e) {
				Logger.e("CategoryListTask", e);
			}
		}
		return list;

	}

	@Override
	protected void onPostExecute(List<CategoryData> result) {
		Logger.d("onPostExecute : result = " + result);
		// The list is always passed with null as the second argument.
		mList.setResultListObj(result, null);
	}

}
