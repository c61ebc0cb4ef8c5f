package com.zalratec.contasty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Volley request queue and image loader (with an in-memory bitmap cache) for the app.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private VolleySingleton(Context context) {
		// Volley's own network classes need the Apache HTTP classes, which the platform no longer
		// has; the queue's network here is HttpURLConnection.
		requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new UrlConnectionNetwork());
		requestQueue.start();
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context.getApplicationContext());
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	private static class UrlConnectionNetwork implements Network {
		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				byte[] body = request.getBody();
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						data.write(buffer, 0, n);
					}
					in.close();
				}
				Map<String, String> headers = new HashMap<String, String>();
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					if (header.getKey() != null) {
						headers.put(header.getKey(), header.getValue().get(0));
					}
				}
				NetworkResponse response = new NetworkResponse(status, data.toByteArray(), headers, false);
				if (status >= 400) {
					throw new ServerError(response);
				}
				return response;
			} catch (IOException e) {
				throw new NetworkError(e);
			}
		}
	}
}
