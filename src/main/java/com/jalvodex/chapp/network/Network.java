/*
 * AsyncTask over NetDto whose callbacks only call their super methods, so doInBackground returns
 * null and onPostExecute always receives null.
 */
package com.jalvodex.chapp.network;

import android.os.AsyncTask;

public class Network extends AsyncTask<NetDto, NetDto, NetDto> {

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(NetDto result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * No work is done here and no progress is published.
	 */
	@Override
	protected NetDto doInBackground(NetDto... params) {
		
		return null;
	}

	@Override
	protected void onPostExecute(NetDto result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(NetDto... values) {
		super.onProgressUpdate(values);
	}
}
