package com.zalratec.contasty.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.customcontrols.ContastyCustomButton;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.services.FetchRecordsFromServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Common helpers of the app: messages, preferences, network state, login parameters and
 * small dialogs.
 */
public class CUtils {

	/**
	 * Name of the app's SharedPreferences file (the same file InviteAndEarn reads).
	 */
	public static final String PREFS_NAME = "CommonPrefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Shows the message to the user as a toast.
	 */
	public static void setMessage(Context context, String message) {
		Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the validation message dialog (lay_error_dialog).
	 */
	public static void onFieldsBlank(Activity activity, String message) {
		View dialogLayout = activity.getLayoutInflater().inflate(R.layout.lay_error_dialog, null);
		TextView tvFieldBlankText = (TextView) dialogLayout.findViewById(R.id.tvFieldBlankText);
		tvFieldBlankText.setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogLayout).setCancelable(true);
		AlertDialog alertBlankFields = builder.create();
		alertBlankFields.show();
	}

	/**
	 * @return the stored text, or defaultValue; never null
	 */
	public static String getStringData(Context context, String key, String defaultValue) {
		String value = getPrefs(context).getString(key, defaultValue);
		return value == null ? "" : value;
	}

	public static void saveStringData(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanData(Context context, String key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, defaultValue);
	}

	public static void saveBooleanData(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return true when a network is connected
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The parameters of login-user, from the user data Login saved after the Facebook login.
	 */
	public static Map<String, String> getLoginDetails(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(CConstantVariables.USER_PROFILE_ID, getStringData(context, CConstantVariables.USER_PROFILE_ID, ""));
		params.put(CConstantVariables.UserIdentity, getStringData(context, CConstantVariables.UserIdentity, ""));
		params.put(CConstantVariables.NAME_OF_USER, getStringData(context, CConstantVariables.NAME_OF_USER, ""));
		params.put(CConstantVariables.EMAIL_ID, getStringData(context, CConstantVariables.EMAIL_ID, ""));
		params.put(CConstantVariables.PROPERTY_REG_ID, getStringData(context, CConstantVariables.PROPERTY_REG_ID, ""));
		return params;
	}

	/**
	 * Starts FetchRecordsFromServer for the given screen id.
	 */
	public static void FetchAllRecordsFromServer(Context context, int screenId) {
		Intent intent = new Intent(context, FetchRecordsFromServer.class);
		intent.putExtra(CConstantVariables.screenIdForStartServiceToFetchRecordsFromServer, screenId);
		context.startService(intent);
	}

	/**
	 * Starts FetchRecordsFromServer for the given screen id with the screen's data.
	 */
	public static void FetchAllRecordsFromServerWithData(Context context, int screenId, String data) {
		Intent intent = new Intent(context, FetchRecordsFromServer.class);
		intent.putExtra(CConstantVariables.screenIdForStartServiceToFetchRecordsFromServer, screenId);
		intent.putExtra(CConstantVariables.dataOnScreen, data);
		context.startService(intent);
	}

	/**
	 * Sets the app's locale to lang ("en" or "hi") and stores it under the langPref key.
	 */
	public static void changeLang(Context context, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		updateLocale(context.getResources(), locale);
		updateLocale(context.getApplicationContext().getResources(), locale);
		saveStringData(context, context.getResources().getString(R.string.langPref), lang);
	}

	private static void updateLocale(Resources resources, Locale locale) {
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * @return the first non-loopback address of this device, or "" when there is none
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address.isLoopbackAddress()) {
						continue;
					}
					String hostAddress = address.getHostAddress();
					boolean isIPv4 = address instanceof Inet4Address;
					if (useIPv4 && isIPv4) {
						return hostAddress;
					}
					if (!useIPv4 && !isIPv4) {
						// drop the zone suffix, e.g. "%eth0"
						int zone = hostAddress.indexOf('%');
						return zone < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, zone).toUpperCase();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * @return the file name of the image of the current contest, e.g. "42.jpg" for "...?id=42"
	 */
	public static String getNameOfSharingImage(Context context) {
		return getNameOfSharingImageNewsFeed(context, getStringData(context, CConstantVariables.ContestUrlForSharing, ""));
	}

	/**
	 * @return the file name of the image of the contest with the given url id
	 */
	public static String getNameOfSharingImageNewsFeed(Context context, String urlId) {
		String[] parts = urlId.split("=");
		return (parts.length > 1 ? parts[1] : urlId) + ".jpg";
	}

	/**
	 * Makes the saved file known to the media store.
	 */
	public static void mediaMount(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	/**
	 * @return the drawable of the level named by the server (Boss, Pro, otherwise Newbie)
	 */
	public static int getDrawableForTheRank(String level) {
		if ("Boss".equals(level)) {
			return R.drawable.crown;
		} else if ("Pro".equals(level)) {
			return R.drawable.pro;
		}
		return R.drawable.newbie;
	}

	/**
	 * Settings of the contest being created: allowed votes per IP (empty for no limit, stored
	 * as "-1") and private contest.
	 */
	public static void showSecurityLevelDialog(final Activity activity) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, 0);

		final EditText etVotesPerIp = new EditText(activity);
		etVotesPerIp.setHint(R.string.utils_votes_per_ip_hint);
		etVotesPerIp.setInputType(InputType.TYPE_CLASS_NUMBER);
		String votesPerIp = getStringData(activity, CConstantVariables.settingSecurity, "-1");
		if (!votesPerIp.equals("-1")) {
			etVotesPerIp.setText(votesPerIp);
		}
		layout.addView(etVotesPerIp);

		final CheckBox cbPrivate = new CheckBox(activity);
		cbPrivate.setText(R.string.utils_private_contest);
		cbPrivate.setChecked(CConstantVariables.privateContest.equals("1"));
		layout.addView(cbPrivate);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.utils_security_level_title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = etVotesPerIp.getText().toString().trim();
						saveStringData(activity, CConstantVariables.settingSecurity, value.length() == 0 ? "-1" : value);
						CConstantVariables.privateContest = cbPrivate.isChecked() ? "1" : "0";
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Rating dialog; a rating of 4 or 5 opens the app's store page.
	 */
	public static void showRatingBarDialog(final Activity activity) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		final RatingBar ratingBar = new RatingBar(activity);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		new AlertDialog.Builder(activity)
				.setTitle(R.string.utils_rate_app_title)
				.setView(layout)
				.setPositiveButton(R.string.utils_rate_app_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ratingBar.getRating() >= 4) {
							String packageName = activity.getPackageName();
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + packageName)));
							} catch (ActivityNotFoundException e) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
							}
						} else {
							setMessage(activity, activity.getResources().getString(R.string.utils_rate_app_thanks));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * @return a new list with the comments in reverse order
	 */
	public static ArrayList<Comments> reverseListData(ArrayList<Comments> list) {
		ArrayList<Comments> reversed = new ArrayList<Comments>(list);
		Collections.reverse(reversed);
		return reversed;
	}

	/**
	 * Gives the five share buttons equal parts of the screen width.
	 */
	public static void resizingLayoutOfShareButtons(Activity activity, ContastyCustomButton btn1,
			ContastyCustomButton btn2, ContastyCustomButton btn3, ContastyCustomButton btn4,
			ContastyCustomButton btn5) {
		int width = activity.getResources().getDisplayMetrics().widthPixels / 5;
		for (ContastyCustomButton button : new ContastyCustomButton[]{btn1, btn2, btn3, btn4, btn5}) {
			ViewGroup.LayoutParams params = button.getLayoutParams();
			params.width = width;
			button.setLayoutParams(params);
		}
	}

	/**
	 * Opens the create tab (2) of the main screen.
	 */
	public static void sendToCreateContestScreen(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("SelectedFragment", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * @return the stored push token, or "" when there is none or the app was updated since
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = getStringData(context, CConstantVariables.PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			return "";
		}
		int registeredVersion = getPrefs(context).getInt(CConstantVariables.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != getAppVersion(context)) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the push token with the current app version.
	 */
	public static void storeRegistrationId(Context context, String regId) {
		getPrefs(context).edit()
				.putString(CConstantVariables.PROPERTY_REG_ID, regId)
				.putInt(CConstantVariables.PROPERTY_APP_VERSION, getAppVersion(context))
				.commit();
	}

	/**
	 * @return true when the app version differs from the stored one; stores the current one
	 */
	public static boolean isApplicationUpdate(Context context) {
		int currentVersion = getAppVersion(context);
		int storedVersion = getPrefs(context).getInt(CConstantVariables.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		getPrefs(context).edit().putInt(CConstantVariables.PROPERTY_APP_VERSION, currentVersion).commit();
		return storedVersion != currentVersion;
	}

	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return the Android id of this device
	 */
	public static String getMyDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Removes the notification counter of the link from the map GcmIntentService keeps.
	 */
	public static void deleteNotificationData(Context context, String link) {
		String storedHashMapString = getStringData(context, "hashStringForNotification", "");
		if (storedHashMapString.length() == 0) {
			return;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, Integer>>() {
		}.getType();
		HashMap<String, Integer> hashMapData = gson.fromJson(storedHashMapString, type);
		if (hashMapData != null && hashMapData.remove(link) != null) {
			saveStringData(context, "hashStringForNotification", gson.toJson(hashMapData));
		}
	}

	/**
	 * @return the picture as JPEG in Base64
	 */
	public static String encodeToBase64(Bitmap image) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
