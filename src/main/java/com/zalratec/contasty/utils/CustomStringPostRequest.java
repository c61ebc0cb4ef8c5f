/*
 * Volley request that sends the caller's map as form parameters and hands the reply body, decoded
 * as text, to the success listener. Failures go to the error listener passed to the base class.
 */
package com.zalratec.contasty.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that posts the given params as a form and delivers the reply text.
 */
public class CustomStringPostRequest extends Request<String> {
	private final Response.Listener<String> listener;
	private final Map<String, String> params;

	public CustomStringPostRequest(int method, String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the Content-Type header. Volley falls back to
			// ISO-8859-1 when the header names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache entry built from the reply headers lets the queue's cache keep this reply as
		// those headers allow.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
