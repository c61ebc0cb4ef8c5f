/*
 * Runs once when the app process starts: installs a persistent cookie manager as the default for
 * java.net connections, sets up a Google Analytics tracker kept in static fields, and initialises
 * the search SDK.
 */
package com.zalratec.contasty.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class MyApplication extends Application {
	/**
	 * Both fields stay null until onCreate has run.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize the CookieManager
		CookieManager cm = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		// Every HttpURLConnection in the process now uses this store, and ACCEPT_ORIGINAL_SERVER
		// keeps only cookies set by the server that sent them.
		CookieHandler.setDefault(cm);

		analytics = GoogleAnalytics.getInstance(this);
		// Queued analytics hits are sent in batches every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableExceptionReporting(false);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		initializeSearchSDK();
	}

	private void initializeSearchSDK() {
		SearchSDKSettings.initializeSearchSDKSettings(
				new SearchSDKSettings.Builder("YOUR_SEARCH_SDK_APP_ID")
						.setDeveloperMode(false)
		);
	}
}
