/*
 * Obtains a push-messaging token once and reports it to the app's server. onStartCommand reads the
 * stored token through CUtils. When that token is blank, AsyncTaskRegisterInBackground registers
 * with GoogleCloudMessaging off the main thread, and its onPostExecute calls
 * saveUserInformationOnServer, which packs an e-mail or device id, the package name, the token and
 * a derived key into JSON. AsyncTaskSendRegisterInfo then posts that JSON through
 * postUserTokenOnServer, which stores the token only when the server answers with the expected
 * success text. The regid field carries the token between these steps.
 */
package com.zalratec.contasty.customPushNotification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalratec.contasty.utils.CUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Class : MyCloudRegistrationService
 * @desc used for the maintain update Push notifications at server
 *
 */

public class MyCloudRegistrationService extends Service{

	/**
	 * The token is first loaded from storage, then replaced by the GCM result on the worker
	 * thread, then sent in the JSON, and finally stored after a successful post.
	 */
	String regid;
	GoogleCloudMessaging gcm;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String TAG = "MyCloudRegistrationService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "------------------- "+TAG+" Service Starts ------------------");
		getRegistrationIfFromGCM();
		// START_STICKY lets the system restart the service after it is killed, and each start
		// repeats the blank-token check.
		return Service.START_STICKY;
	}
	//Method for getting registration id if no token is saved yet
	private void getRegistrationIfFromGCM() {
		try {
			regid = CUtils.getRegistrationId(getApplicationContext());

			// Only a blank or all-space stored token starts registration. A non-blank one ends the
			// flow here, and a null one throws and goes to the catch.
			if (regid.trim().length() == 0) {
				AsyncTaskRegisterInBackground taskRegisterInBackground = new AsyncTaskRegisterInBackground();
				taskRegisterInBackground.execute(null, null, null);
			}
		} catch (Exception e) {
			Log.e("REG ID-ERROR", e.getMessage());
		}
		// Runs as soon as the task is queued, not after it finishes; the tasks still call back
		// into this instance.
		stopSelf();
	}

	/**
	 * Called on the main thread from onPostExecute. Any failure while building the JSON or
	 * starting the task is dropped, so nothing is posted.
	 */
	private void saveUserInformationOnServer() {
		try {
			String serkey = getCustomSecurityKey();
			String packageName = getPackageName();

			JSONObject registrationInfo = new JSONObject();
			String emailId = getEmailIdOfUser();

			registrationInfo.accumulate("emailid", emailId);
			registrationInfo.accumulate("pkgname", packageName);
			registrationInfo.accumulate("tokenid", regid);
			registrationInfo.accumulate("serkey", serkey);

			// The whole JSON text becomes the value form field of the POST.
			AsyncTaskSendRegisterInfo postTokenInfo = new AsyncTaskSendRegisterInfo(registrationInfo.toString());
			postTokenInfo.execute(null, null, null);

		} catch (Exception e) {

		}
	}

	/**
	 * Tries three sources in order and moves on only while the result is still empty: the first
	 * Google account, then the last account name shaped like an e-mail, then the device id from
	 * CUtils. Each step has its own try, so a step that throws leaves the empty string for the
	 * next one.
	 */
	private String getEmailIdOfUser()
	{
		String emailId = "";

		try{
			emailId = getEmailFromMobileDeviceUsingAccountManager(getApplicationContext());
			Log.i("Getting Email ID 1", "From 1 ->"+emailId);
		}catch(Exception e){}

		try{
			if (emailId.equals("")) {
				// getting emailID from the Device Accounts
				emailId = getEmailFromMobileDeviceUsingAccountManagerPatterns(getBaseContext());
				Log.i("Getting Email ID 2", "From 2 ->"+emailId);
			}
		}catch(Exception e){}

		try{
			if (emailId.equals("")) {
				emailId = CUtils.getMyDeviceId(getApplicationContext());
				Log.i("Getting Email ID 3", "From 3 ->"+emailId);
			}
		}catch(Exception e){}

		return emailId;
	}

	/**
	 * Shifts each character up by its index, so the first character stays the same; for example
	 * "abc" becomes a, b+1, c+2, which is "ace". trim then removes leading and trailing characters
	 * at or below a space.
	 */
	private String getCustomSecurityKey() {
		String token = "";
		String MY_TOKEN = "YOUR_SECURITY_TOKEN";
		char[] char_token = MY_TOKEN.toCharArray();
		for (int i = 0; i < char_token.length; i++) {
			int col = char_token[i];
			col = col + i;
			token = token + (new Character((char) col)).toString();
		}
		return token.trim();
	}

	/**
	 * Sends op=save and the JSON as value in a URL-encoded body; setDoOutput makes
	 * HttpURLConnection use POST. The reply is read line by line, stripped of double quotes,
	 * trimmed and compared with the success text. Failures are logged or dropped rather than
	 * thrown, so whenever it returns the result is true.
	 */
	private boolean postUserTokenOnServer(String operationCode, String value) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "save");
		params.put("value", value);

		HttpURLConnection httpConn;
		InputStream is = null;
		try {
			String url = com.zalratec.contasty.utils.CConstantVariables.URL_SAVE_TOKEN_ON_SERVER;
			URL myUrl = new URL(url);
			httpConn = (HttpURLConnection) myUrl.openConnection();
			// Connecting and each read give up after 15 seconds.
			httpConn.setConnectTimeout(15000 /* milliseconds */);
			httpConn.setReadTimeout(15000 /* milliseconds */);
			httpConn.setUseCaches(false);
			httpConn.setDoInput(true);
			StringBuffer requestParams = new StringBuffer();

			if (params != null && params.size() > 0) {
				httpConn.setDoOutput(true);
				Iterator<String> paramIterator = params.keySet().iterator();
				int i = 0;
				while (paramIterator.hasNext()) {
					String key = paramIterator.next();
					// An ampersand goes before every pair but the first. HashMap order is not
					// fixed, so the body is either op=save&value=... or value=...&op=save.
					if (i > 0 && i < params.size()) {
						requestParams.append("&");
					}
					i++;
					String paramValue = params.get(key);
					requestParams.append(URLEncoder.encode(key, "UTF-8"));
					requestParams.append("=").append(URLEncoder.encode(paramValue, "UTF-8"));
				}
				OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream());

				writer.write(requestParams.toString());
				writer.flush();
				writer.close();
			}

			if (httpConn == null) {
				throw new IOException("Connection is not established.");
			}
		} catch (Exception e) {
			// request could not be sent; skip reading the response
			httpConn = null;
		}

		if (httpConn != null) {
			// If the server answers with an error status this throws and is stays null, so
			// building the reader below fails and the error is only logged.
			try {
				is = httpConn.getInputStream();
			} catch (Exception e) {
			}

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				String result = sb.toString();
				// Removing the quotes lets a JSON string reply, the success text wrapped in
				// quotes, match the plain text.
				result = result.replace("\"", "").trim();
				Log.i("result", result.toString());
				if (result.equals("Operation Sucess.")) {
					CUtils.storeRegistrationId(getApplicationContext(), regid);//store token
					Log.i(TAG, "1 Got Reg. Id - > "+CUtils.getStringData(getApplicationContext(), "usertokenid", ""));
				}else{
					Log.i("result else ", result);
				}
			} catch (Exception e) {
				try{
					Log.e("log_tag", "Error converting result " + e.toString());
				}catch(Exception e1){}
			} finally {
				httpConn.disconnect();
			}
		}
		Log.i(TAG, "------------------- "+TAG+" Service Ends ------------------");
		return true;
	}

	/**
	 * Returns the name of the first com.google account, or an empty string when there is none or
	 * the lookup throws.
	 */
	private static String getEmailFromMobileDeviceUsingAccountManager(Context cont) {
		try {
			AccountManager accountManager = AccountManager.get(cont);
			Account account = getAccount(accountManager);

			if (account == null) {
				return "";
			} else {
				return account.name;
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		Account account = null;
		try {
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts.length > 0)
				account = accounts[0];
		} catch (Exception e) {
		}
		return account;
	}

	/**
	 * Scans every account and keeps the last name that matches Patterns.EMAIL_ADDRESS. With three
	 * accounts where the first and third match, the third's name is returned; with no match the
	 * result is empty.
	 */
	@SuppressWarnings("deprecation")
	private static String getEmailFromMobileDeviceUsingAccountManagerPatterns(Context cont) {
		try {
			String possibleEmail = "";
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(cont).getAccounts();
			for (Account account : accounts) {
				// TODO: account.name as an email address only for certain
				// account.type values?
				if (emailPattern.matcher(account.name).matches()) {
					possibleEmail = account.name;
				}
			}
			return possibleEmail;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * doInBackground registers off the main thread. onPostExecute then runs on the main thread and
	 * goes on to the server post only if no IOException occurred.
	 */
	class AsyncTaskRegisterInBackground extends AsyncTask<String, Long, Void> {
		boolean isSuccess = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isSuccess) {
				saveUserInformationOnServer();
			}

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging
							.getInstance(getApplicationContext());
				}
				// Blocks until GCM returns the token and writes it into the outer regid field,
				// which saveUserInformationOnServer reads next.
				regid = gcm.register(SENDER_ID);
			} catch (IOException ex) {
				isSuccess = false;
			}

			return null;
		}
	}

	/**
	 * Carries the prepared JSON text and posts it off the main thread, since postUserTokenOnServer
	 * does network I/O.
	 */
	class AsyncTaskSendRegisterInfo extends AsyncTask<String, Long, Void> {
		boolean isSuccess = true;
		String _data = "";

		AsyncTaskSendRegisterInfo(String data) {
			_data = data;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				postUserTokenOnServer("save", _data);
			} catch (Exception ex) {
				isSuccess = false;
			}
			return null;
		}

	}
}
