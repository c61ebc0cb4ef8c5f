/*
 * Runs the login screen. On creation it wipes stored login data after an app update or a user
 * sign-out, starts the push-registration service when online with Play services, and builds a
 * three-page intro pager. When "isLoggedIn" is stored and this is not a sign-out launch, it routes
 * straight on through goToHomeScreen. Otherwise it waits for the Facebook login button to report a
 * user, saves that user's profile to preferences and posts it to the sign-in endpoint. A "0" reply
 * starts a sign-up post built from the same saved fields, and a "1" from either request leads to
 * goToHomeScreen. The isLogOutByUser flag and the progressDialog field carry state across these
 * steps.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalratec.contasty.R;
import com.zalratec.contasty.customPushNotification.MyCloudRegistrationService;
import com.zalratec.contasty.misc.TransitionViewPager;
import com.zalratec.contasty.ui.fragment.Frag_Login;
import com.zalratec.contasty.ui.services.GetFacebookFriends;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends FragmentActivity {

	/**
	 * Shared by both async tasks: the sign-in task creates and shows it only while it is still
	 * null, and the sign-up task's onPostExecute dismisses it when a sign-in reply of "0" leads to
	 * sign-up.
	 */
	ProgressDialog progressDialog = null;
	CirclePageIndicator mIndicator;

	// Facebook Info
	LoginButton btnFacebookLogin;

	public int pageImages[];
	public String loginheading[];
	SectionsPagerAdapter mSectionsPagerAdapter;
	TransitionViewPager mViewPager;
	Dialog errorDialog;
	/**
	 * Set to 1 when the activity is launched with extra "logoutByUser" = 1. While it is 1,
	 * navigation home is blocked and the user-info callback clicks the login button instead of
	 * saving data. It returns to 0 there, and when the session closes.
	 */
	int isLogOutByUser = 0;

	private UiLifecycleHelper uiHelper;

	String tag = "LoginScreen";
	String Tag = "Login";

	@SuppressWarnings("deprecation")
	public Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// A session that is closed and not open clears sign-out mode, so the next fetched user
			// goes through the normal save-and-check path.
			if (!state.isOpened() && state.isClosed()) {
				isLogOutByUser = 0;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token and registration flag are reset before the registration service is started on
		// the next line, so that service runs after the reset.
		checkingApplicationUpdateOrNot();
		getRegistrationIdFromServer();
		CConstantVariables.currentScreenOfUser = CConstantVariables.Login_Screen;

		// The helper is given every lifecycle call below (resume, pause, destroy, activity result,
		// saved state) so the Facebook session follows this activity; statusCallback receives its
		// state changes.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setLayRef();
		isLogOutByUser = getIntent().getIntExtra("logoutByUser", 0);

		// Clearing must come before isUserLoggedOut, because it sets "isLoggedIn" to false and so
		// forces the login path.
		if (isLogOutByUser == 1) {
			clearSharedPref();
		}
		isUserLoggedOut();

	}

	// checking, In case of user update the application.
	private void checkingApplicationUpdateOrNot() {
		if (CUtils.isApplicationUpdate(this)) {
			clearSharedPrefForUpdateOf();
		}
	}

	// In case of application update clear the stored token and the
	// registration flag.
	private void clearSharedPrefForUpdateOf() {
		CUtils.saveStringData(Login.this, "usertokenid", "");
		CUtils.saveBooleanData(Login.this, "IsRegistrationIdSendToServer",
				false);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Starts the registration service. Call this method whenever the
	// registration id should be requested again.
	private void getRegistrationIdFromServer() {
		// Checking the Internet and Play Service of the Phone.
		if (CUtils.isConnected(Login.this) && checkPlayServices()) {
			Intent intent = new Intent(Login.this,
					MyCloudRegistrationService.class);
			startService(intent);
		}
	}

	// If the user is already logged in and did not log out, go directly to
	// goToHomeScreen(), else stay on the Login Screen and fetch the user info
	// from facebook.
	private void isUserLoggedOut() {
		// Example: "isLoggedIn" is true and there is no logout extra, so the flag is 0 and the app
		// goes home. With extra 1, clearSharedPref has already stored false, so the Facebook fetch
		// path is taken.
		if (CUtils.getBooleanData(Login.this, "isLoggedIn", false) == true
				&& isLogOutByUser == 0) {
			goToHomeScreen();
		}

		// stay on login screen and fetched User Info from Facebook.
		else {

			fetchedUserDataFromFacebook();
		}
	}

	// If User logged out then clear the user information saved in
	// sharedPreferences.
	private void clearSharedPref() {

		CUtils.saveBooleanData(Login.this, "isLoggedIn", false);

		CUtils.saveStringData(Login.this, "Cookie_Login", "");

		CUtils.saveStringData(Login.this, "name", "");

		CUtils.saveStringData(Login.this, "fbnumid", "");

		CUtils.saveStringData(Login.this, "dob", "");

		CUtils.saveStringData(Login.this, "location", "");

		CUtils.saveStringData(Login.this, "emailid", "");

		CUtils.saveStringData(Login.this, "useridentity", "");

		// Coins are reset to "0" rather than an empty string. Clearing "setLanguage" means the
		// next goToHomeScreen sends the user to LanguageActivity again, because an empty value is
		// not "language".
		CUtils.saveStringData(Login.this, "userTotalCoins", "0");

		CUtils.saveStringData(Login.this, "setLanguage", "");

		CUtils.saveStringData(Login.this, "PromoCode", "");

		// Empties the entire "FacebookFriends" preferences file rather than single keys.
		getSharedPreferences("FacebookFriends", MODE_PRIVATE).edit().clear().commit();

	}

	// Reference of all Controlls
	private void setLayRef() {

		btnFacebookLogin = (LoginButton) findViewById(R.id.btnFacebookLogin);

		// The user_friends permission asked for here may not be granted; the user-info callback
		// records whether the active session actually holds it.
		btnFacebookLogin.setReadPermissions(Arrays.asList("public_profile",
				"email", "user_birthday", "user_location", "user_friends"));

		loginheading = new String[] {
				getResources().getString(R.string.login_heading_1),
				getResources().getString(R.string.login_heading_2),
				getResources().getString(R.string.login_heading_3) };

		pageImages = new int[] { R.drawable.login_scrn_1, R.drawable.login_scrn_2,
				R.drawable.login_scrn_3 };
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (TransitionViewPager) findViewById(R.id.jazzy_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Flips fade from its current setting instead of setting a fixed value.
		mViewPager.setFadeEnabled(!mViewPager.getFadeEnabled());
		mViewPager.setPageMargin(3);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);

	}

	// This method is used to fetched user info from facebook.
	private void fetchedUserDataFromFacebook() {
		// Called with a fetched user; a null user is ignored. In normal mode every profile field
		// is stored before the credential check, because CUtils.getLoginDetails and the sign-up
		// map read them back from preferences. In sign-out mode the button is clicked from code,
		// the flag goes back to 0 and any open dialog is dismissed.
		btnFacebookLogin
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {

						try {
							if (user != null) {
								if (isLogOutByUser == 0) {
									// Stores "1" or "0" under the permission key, depending on
									// whether the active session was granted user_friends.
									if (Session.getActiveSession()
											.getPermissions()
											.contains("user_friends")) {
										CUtils.saveStringData(
												Login.this,
												CConstantVariables.isUserFriendPermissionAvailable,
												"1");
									} else {
										CUtils.saveStringData(
												Login.this,
												CConstantVariables.isUserFriendPermissionAvailable,
												"0");
									}

									CUtils.saveStringData(Login.this,
											"name",
											user.getName().toString().trim());

									CUtils.saveStringData(Login.this,
											"fbnumid",
											user.getId().toString().trim());

									// This code is used for get gender from
									// facebook
									if (user.getProperty("gender") == null) {
										CUtils.saveStringData(
												Login.this,
												"gender", "");
									} else {
										CUtils.saveStringData(
												Login.this,
												"gender",
												user.getProperty("gender")
														.toString().trim());
									}

									Log.i("gender",
											"gender = "
													+ CUtils.getStringData(
															Login.this,
															"gender",
															""));
									// This code is used for get birthdate from
									// facebook
									if (user.getBirthday() == null) {
										CUtils.saveStringData(
												Login.this,
												"dob", "");
									} else {
										CUtils.saveStringData(
												Login.this,
												"dob",
												user.getBirthday().toString()
														.trim());
									}

									// This code is used for get location from
									// facebook
									if (user.getLocation() == null) {
										CUtils.saveStringData(
												Login.this,
												"location", "");
									} else {
										// The "location" map entry is turned into a string, parsed
										// again as JSON, and its "name" is kept. Example: an
										// object whose "name" is "Paris" stores "Paris".
										String location = new JSONObject(user
												.asMap().get("location")
												.toString()).getString("name");
										CUtils.saveStringData(
												Login.this,
												"location",
												location);

									}

									// This code is used for get email from
									// facebook
									if (user.asMap().get("email") == null) {
										CUtils.saveStringData(
												Login.this,
												"emailid", "");
									} else {
										CUtils.saveStringData(
												Login.this,
												"emailid", user
														.asMap().get("email")
														.toString());
									}

									// The identity key holds the same trimmed Facebook id as
									// "fbnumid".
									CUtils.saveStringData(
											Login.this,
											"useridentity",
											user.getId().toString().trim());

									// Get Parameter for checking registered
									// user.
									Map<String, String> params = CUtils
											.getLoginDetails(Login.this);
									// Checking the Internet Connection and call
									// the background Service.
									if (CUtils.isConnected(Login.this)) {
										// Registration is attempted again before the credential
										// check, since the first attempt in onCreate is skipped
										// when offline.
										getRegistrationIdFromServer();
										new AsyncTaskCheckLoginCredentialsFromServer()
												.execute(params);
									}

									else {
										CUtils.setMessage(
												Login.this,
												Login.this
														.getResources()
														.getString(
																R.string.error_internet_problem));
									}

								}

								else {

									btnFacebookLogin.performClick();
									isLogOutByUser = 0;
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							}
						} catch (Exception e) {

						}

					}
				});
	}

	// Pager adapter for the login screen view pager.
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// One page per index. loginheading and pageImages must line up, and loginheading needs
			// at least pageImages.length entries.
			Fragment fragment = new Frag_Login();
			Bundle args = new Bundle();
			args.putInt("section_number", position);
			args.putString("section_heading", loginheading[position]);
			args.putInt("section_image_id", pageImages[position]);
			fragment.setArguments(args);

			// Each fragment built is handed to the pager with its position.
			mViewPager.setObjectForPosition(fragment, position);
			return fragment;
		}

		@Override
		public int getCount() {

			// The page count comes from pageImages alone.
			return pageImages.length;
		}

	}

	// This method check the play service available to enable
	// GCM(Google Cloud Messaging) or not
	private boolean checkPlayServices() {
		// Returns true only for SUCCESS. A recoverable error shows the Play services dialog,
		// tagged with the resolution request code; any other error closes this activity. Both
		// error cases return false, so no registration service is started.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				errorDialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, this, CConstantVariables.PLAY_SERVICES_RESOLUTION_REQUEST);
				errorDialog.show();
			}

			else {
				Log.e(Tag, "This device is not supported.");
				finish();
			}
			return false;
		}

		else {
			Log.e(Tag, "This device  supported.");
			return true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The Play services dialog is dismissed in both onPause and onDestroy so it does not
		// outlive the activity window.
		if (errorDialog != null)
			errorDialog.dismiss();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (errorDialog != null)
			errorDialog.dismiss();
		uiHelper.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (progressDialog != null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Please wait...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		// Every result is forwarded, whatever its code, so the Facebook session can finish a login
		// begun from the button.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}

	// This AsyncTask method is check that user is already registered or not,
	// if already registered user then send to goToHomeScreen() method.
	private class AsyncTaskCheckLoginCredentialsFromServer extends
			AsyncTask<Map<String, String>, String, String> {
		/**
		 * Stays "-1" if the request throws, returns null, or no element holds "Result";
		 * onPostExecute then shows the generic error.
		 */
		String result = "-1";

		@Override
		protected void onPreExecute() {
			try {
				// Only the first run creates a dialog; later runs find the field set and show
				// nothing new.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(Login.this);
					progressDialog.setMessage("Please wait...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				JSONArray jsonArray = HttpUtility.sendPostRequest(
						CConstantVariables.signInInfoUrl, params[0], Login.this,
						CConstantVariables.Login_Screen);
				if (jsonArray != null) {
					// The last element that has a "Result" wins. Example:
					// [{"Result":"2"},{"Result":"1"}] yields "1", and elements without the key are
					// skipped.
					for (int i = 0; i < jsonArray.length(); i++) {

						try {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							result = jsonObj.getString("Result");
						} catch (JSONException e) {

						}
					}
				}
			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// "0" leads to sign-up with the saved profile, and the dialog stays up for the
				// sign-up task to close. "1" goes home unless in sign-out mode; "2" and "3" show
				// their own messages; any other value shows the generic error.
				if (result.equals("0")) {
					Map<String, String> map = new HashMap<>();
					map.put("name", CUtils.getStringData(Login.this,
							"name", ""));

					map.put("fbnumid", CUtils.getStringData(Login.this,
							"fbnumid", ""));

					map.put("dob", CUtils.getStringData(Login.this,
							"dob", ""));

					map.put("location", CUtils.getStringData(Login.this,
							"location", ""));
					map.put("gender", CUtils.getStringData(Login.this,
							"gender", ""));

					String fbImgUrl = "https://graph.facebook.com/"
							+ CUtils.getStringData(Login.this,
									"fbnumid",
									"") + "/picture";

					map.put("imagepath", fbImgUrl);

					map.put("emailid", CUtils.getStringData(Login.this,
							"emailid", ""));

					// The token is read at this point, so it is empty if an update cleared it and
					// registration has not stored a new one.
					map.put("usertokenid", CUtils.getStringData(Login.this,
							"usertokenid", ""));

					new AsyncTaskLoginInfoSendToServer().execute(map);
				}

				else {
					if (progressDialog.isShowing() || progressDialog != null) {
						progressDialog.dismiss();
					}
					if (result.equals("1")) {
						if (isLogOutByUser == 0) {
							goToHomeScreen();
						}
					}

					else if (result.equals("2")) {
						CUtils.setMessage(
								Login.this,
								Login.this.getResources().getString(
										R.string.error_login_2));
					}

					else if (result.equals("3")) {
						CUtils.setMessage(
								Login.this,
								Login.this.getResources().getString(
										R.string.error_login_3));
					} else {
						CUtils.setMessage(Login.this,
								Login.this.getResources()
										.getString(R.string.error));
					}
				}
			} catch (Exception e) {

			}
		}

	}

	// This AsyncTask method send User information which have been fetched from
	// Facebook to a Server.
	private class AsyncTaskLoginInfoSendToServer extends
			AsyncTask<Map<String, String>, Void, String> {

		/**
		 * Same default and last-"Result"-wins rule as the sign-in task.
		 */
		String result = "-1";

		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				JSONArray jsonArray = HttpUtility.sendPostRequest(
						CConstantVariables.signUpInfoUrl, params[0], Login.this,
						CConstantVariables.SignUp_Screen);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {

						try {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							result = jsonObj.getString("Result");
						} catch (JSONException e) {

						}
					}
				}
			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (progressDialog.isShowing() || progressDialog != null) {
					progressDialog.dismiss();
				}
				// "1" goes home unless in sign-out mode; "0" and "2" to "7" each show a matching
				// sign-up error string; anything else, including "-1", shows the generic error.
				if (result.equals("1")) {
					if (isLogOutByUser == 0) {
						goToHomeScreen();
					}
				}

				else if (result.equals("0")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_0));
				}

				else if (result.equals("2")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_2));
				}

				else if (result.equals("3")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_3));
				}

				else if (result.equals("4")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_4));
				}

				else if (result.equals("5")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_5));
				}

				else if (result.equals("6")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_6));
				}

				else if (result.equals("7")) {
					CUtils.setMessage(
							Login.this,
							Login.this.getResources().getString(
									R.string.error_signUp_7));
				}

				else {
					CUtils.setMessage(Login.this, Login.this.getResources()
							.getString(R.string.error));
				}

			} catch (Exception e) {

			}
		}
	}

	// Marks the user as logged in and opens the next screen depending on the
	// language setting and the extras of the starting intent.
	private void goToHomeScreen() {

		// The language is applied and "isLoggedIn" stored before any branch, so the next launch
		// skips login. Branches are checked in order, so the first match wins: an intent with
		// Screen set to the web view screen opens ActWebView even if it also carries data.
		try {
			//This method is used for multi language
			loadLocale(Login.this);
			CUtils.saveBooleanData(Login.this, "isLoggedIn", true);

			Log.e("fasd>>",
					CUtils.getStringData(Login.this, "noLanguageSet", ""));
			// An empty "noLanguageSet" means the language screen has never been shown; the key is
			// then filled so this branch runs only once.
			if (CUtils.getStringData(Login.this, "noLanguageSet", "").equals(
					"")) {

				final Intent goToLanguageActiviy = new Intent(Login.this,
						LanguageActivity.class);

				// Saving this value so that this branch is not taken the
				// second time
				CUtils.saveStringData(Login.this, "noLanguageSet",
						"yesTheySeeAllReady");
				Log.e("fasd>>>>>",
						CUtils.getStringData(Login.this, "noLanguageSet", ""));
				Bundle bundle = new Bundle();
				// Both language branches pass the launching intent on as the parcelable "Intent"
				// extra.
				bundle.putParcelable("Intent", getIntent());
				goToLanguageActiviy.putExtras(bundle);
				startActivity(goToLanguageActiviy);

			} else if (!(CUtils.getStringData(Login.this, "setLanguage", "")
					.equals("language"))) {
				final Intent goToLanguageActiviy = new Intent(Login.this,
						LanguageActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("Intent", getIntent());
				goToLanguageActiviy.putExtras(bundle);
				startActivity(goToLanguageActiviy);

			} 
			// This code is used for if user want to check web view 
			
			else if (getIntent().getIntExtra("Screen", 0) == CConstantVariables.Web_View_Screen) {
				Intent intent = new Intent(Login.this, ActWebView.class);
				intent.setData(getIntent().getData());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
			else if(getIntent().getData() != null){

				// A data launch resets the shared comment list, count and last id before
				// MainActivity opens with that URI, and the stored notification data for the URI
				// is deleted.
				CConstantVariables.listFacebookComments.clear();
				CConstantVariables.totalComments = "0";
				CConstantVariables.lastTableIdForComments = "";
				Intent goToHome = new Intent(Login.this, MainActivity.class);
				Uri uri = getIntent().getData();
				CUtils.deleteNotificationData(Login.this, uri.toString());
				goToHome.setData(uri);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToHome);

			}
			

			else if (getIntent().getIntExtra("sendToCreateContestScreen", 0) == 1) {
				Intent goToHome = new Intent(Login.this,
						MainActivity.class);
				goToHome.putExtra("sendToCreateContestScreen", 1);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToHome);
			}

			else if (getIntent().getIntExtra("Screen", 0) == CConstantVariables.InviteFriends_Screen) {

				// Opens the app-invite flow for a result with request code 1, instead of going to
				// MainActivity.
				Intent intent = new AppInviteInvitation.IntentBuilder(
						getString(R.string.invitation_title))
						.setMessage(getString(R.string.invitation_message))
						.setDeepLink(
								Uri.parse(getString(R.string.invitation_deep_link)))
						.build();
				startActivityForResult(intent, 1);
			} else if (getIntent().getIntExtra("Screen", 0) == CConstantVariables.profile_screen) {
				Intent goToHome = new Intent(Login.this, MainActivity.class);
				goToHome.putExtra("UserProfileId", getIntent().getStringExtra("UserProfileId"));
				goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToHome);
			}
			else {
				Intent goToHome = new Intent(Login.this, MainActivity.class);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only this default branch refreshes server records and starts the friends-fetch
				// service, and both happen only when online.
				if (CUtils.isConnected(Login.this)) {
					CUtils.FetchAllRecordsFromServer(getApplicationContext(),
							0);

					// Start the service that fetches the facebook friends.
					Intent getFriendIntent = new Intent(
							getApplicationContext(), GetFacebookFriends.class);
					startService(getFriendIntent);
				}
				startActivity(goToHome);
			}
			// Every branch that does not throw ends here, closing the login screen; an exception
			// skips it and leaves the screen open.
			finish();
		} catch (Exception e) {
		}

	}

	/**
	 * The key is read from the langPref string resource, and "en" is used when no language has
	 * been stored.
	 */
	public void loadLocale(Context context) {
		String language = CUtils.getStringData(Login.this,
				getResources().getString(R.string.langPref), "en");
		// Change the language and saving it into preference.
		CUtils.changeLang(context, language);
	}
}
