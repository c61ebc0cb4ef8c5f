package com.zalratec.contasty.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Synchronous HTTP calls to the server. They go through HttpURLConnection, so the session
 * cookie of the CookieHandler set up in MyApplication is sent and kept.
 */
public class HttpUtility {

	/**
	 * Posts the params form-encoded (params may be null).
	 *
	 * @return the reply as a JSON array, or null when the reply is not one
	 */
	public static JSONArray sendPostRequest(String url, Map<String, String> params, Context context,
			int screenId) throws IOException {
		return toJsonArray(readText(post(url, params)));
	}

	/**
	 * @return the reply of a GET as a JSON array, or null when the reply is not one
	 */
	public static JSONArray sendGetRequest(String url, Context context) throws IOException {
		HttpURLConnection httpConn = openConnection(url);
		httpConn.setRequestMethod("GET");
		return toJsonArray(readText(httpConn));
	}

	/**
	 * Posts the feedback form.
	 *
	 * @return the reply text
	 */
	public static String getFeedbackResponse(String url, Map<String, String> params, Context context,
			int screenId) throws IOException {
		return readText(post(url, params));
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
		httpConn.setConnectTimeout(15000 /* milliseconds */);
		httpConn.setReadTimeout(15000 /* milliseconds */);
		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		return httpConn;
	}

	private static HttpURLConnection post(String url, Map<String, String> params) throws IOException {
		HttpURLConnection httpConn = openConnection(url);
		httpConn.setRequestMethod("POST");
		httpConn.setDoOutput(true);
		httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		StringBuilder requestParams = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (requestParams.length() > 0) {
					requestParams.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				requestParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				requestParams.append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
		writer.write(requestParams.toString());
		writer.close();
		return httpConn;
	}

	/**
	 * Reads the whole reply; an error status gives the text of its error body ("" if none).
	 */
	private static String readText(HttpURLConnection httpConn) throws IOException {
		InputStream is = httpConn.getResponseCode() < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
			reader.close();
		}
		httpConn.disconnect();
		return sb.toString();
	}

	private static JSONArray toJsonArray(String text) {
		try {
			return new JSONArray(text.trim());
		} catch (JSONException e) {
			return null;
		}
	}
}
