/*
 * Synchronous HTTP helper. A URLRequest opens its HttpURLConnection when it is constructed,
 * callers may then set headers and the method, and load reads the response body into a String on
 * the calling thread. The listener variant calls back on that same thread before it returns.
 */
package com.jalvodex.chapp.network;

import com.jalvodex.chapp.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class URLLoader {

	public interface OnCompleteListener {
		void onComplete(String data);
	}

	private OnCompleteListener completeListener;

	public String load(URLRequest request) {
		StringBuffer buffer = new StringBuffer();
		InputStream instream = null;
		String data = "";

		try {
			// getInputStream sends the request. For an error status it returns null, so the reader
			// constructor throws and load returns an empty string; data is assigned only after the
			// whole body has been read.
			instream = request.getInputStream();
			// Decodes with the platform default charset, one char at a time, through an 8192-char
			// buffer.
			final InputStreamReader in = new InputStreamReader(instream);
			final BufferedReader reader = new BufferedReader(in, 8192);

			int c;
			while ((c = reader.read()) != -1) {
				buffer.append((char) c);
			}
			data = buffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("load : ", e);
		}

		return data;
	}

	public void load(URLRequest reuqest, OnCompleteListener listener) {
		String data = load(reuqest);
		listener.onComplete(data);
	}

	public static class URLRequest {

		private final String spec;
		HttpURLConnection conn;
		private URL url;

		public URLRequest(String spec) {
			this.spec = spec;

			// This constructor also sets a JSON content type and logs errors instead of throwing
			// them; the two-argument constructor throws and sets no header.
			try {
				Logger.i("URL : " + spec);
				url = new URL(spec);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Content-type", "application/json");

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("set : ", e);
			}
		}

		public URLRequest(String spec, boolean flag) throws Exception {
			this.spec = spec;
			url = new URL(spec);
			conn = (HttpURLConnection) url.openConnection();
		}

		/**
		 * Call this before getInputStream, because reading the response code sends the request and
		 * fixes its headers and method.
		 */
		public void setRequest(String key, String value) {
			conn.setRequestProperty(key, value);
		}

		public void setMethod(String value) throws ProtocolException {

			conn.setRequestMethod(value);

		}

		public InputStream getInputStream() {
			InputStream stream = null;
			try {
				Logger.d("CODE : " + conn.getResponseCode() + " | MTD : " + conn.getRequestMethod() + " | MSG : " + conn.getResponseMessage());

				stream = conn.getInputStream();

			} catch (IOException e) {
				Logger.e("getStream : ", e);
				e.printStackTrace();
			}

			return stream;
		}

		public String getSpec() {
			return spec;
		}

	}

}
