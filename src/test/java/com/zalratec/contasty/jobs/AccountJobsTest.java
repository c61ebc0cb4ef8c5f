/*
 * Robolectric tests that drive the account flows from the login intro through sign-up, language
 * choice, a returning sign-in, logout with and without a network, language switching, and push
 * token registration. Each test starts from a reset TestHost, emptied contest lists and English as
 * the app language. It then signs in through TestHost, follows each launched intent into a newly
 * built activity, and checks the stored preferences and the paths of requests the test server
 * recorded. Static values in CConstantVariables and stored preferences carry state from one step
 * to the next, so the steps within a test depend on their written order.
 */
package com.zalratec.contasty.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.customPushNotification.MyCloudRegistrationService;
import com.zalratec.contasty.ui.activity.LanguageActivity;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J5: start, sign in, stay signed in / log out, language, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Application context used for every preference read and for the language change in setUp.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The two contest lists are static, so without clearing them rows from an earlier test
		// would still be present; forcing "en" keeps the English string checks valid after a test
		// that chose Hindi.
		TestHost.reset();
		CConstantVariables.listMyContestData.clear();
		CConstantVariables.listIVotedContestData.clear();
		CUtils.changeLang(app, "en");
	}

	private String pref(String key) {
		// The "" default means a missing key reads as an empty string, which the logout test
		// relies on when it checks cleared values.
		return CUtils.getStringData(app, key, "");
	}

	private List<String> calls() {
		// Paths come back in the order the server recorded the requests, so tests can compare the
		// whole sequence or count repeated calls.
		return TestHost.server().requests().stream().map(r -> r.get("path")).collect(Collectors.toList());
	}

	/** First sign-in through Login, LanguageActivity and its Next button: the main screen. */
	private MainActivity signUpAndOpenMain(String id, String name) {
		// For a user the server does not know yet, the login screen launches LanguageActivity
		// rather than the main screen, and this helper asserts that.
		Intent language = TestHost.signIn(id, name, "");
		assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
		activity.findViewById(R.id.next).performClick();
		Intent main = TestHost.nextActivity(activity);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Lets posted main-looper work finish so the home fragment and its pager exist before the
		// caller inspects them.
		TestHost.idle();
		return home;
	}

	/** The drawer row at this position, laid out as the drawer shows it. */
	private View drawerRow(MainActivity main, int position) {
		// The menu button opens the drawer first; the list then gets a fixed 300x800 measure and
		// layout, because a RecyclerView creates no view holders until it is laid out and
		// findViewHolderForAdapterPosition would otherwise return null.
		main.findViewById(R.id.button_menu).performClick();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 800);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private String rowText(View row) {
		return ((TextView) row.findViewById(R.id.listText)).getText().toString();
	}

	@Test
	public void j1_loginShowsThreeIntroPagesIndicatorAndFacebookButton() {
		TestHost.server();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.jazzy_pager);
		// The intro pager has exactly three pages, and the first page's heading is checked against
		// login_heading_1.
		assertEquals(3, pager.getAdapter().getCount());
		TextView heading = (TextView) pager.getChildAt(0).findViewById(R.id.tvHeading);
		assertEquals(login.getString(R.string.login_heading_1), heading.getText().toString());
		// The indicator keeps its pager in a private field, so equality with the activity's pager
		// shows that the indicator is bound to it.
		assertEquals(pager, readPager((CirclePageIndicator) login.findViewById(R.id.indicator)));
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnFacebookLogin).getVisibility());
		// A null next activity means Login launched nothing, because no stored session exists yet.
		assertNull(TestHost.nextActivity(login));
	}

	private static Object readPager(CirclePageIndicator indicator) {
		try {
			// Reads the private field by reflection; a renamed field becomes an AssertionError, so
			// the test fails instead of erroring.
			java.lang.reflect.Field field = CirclePageIndicator.class.getDeclaredField("mViewPager");
			field.setAccessible(true);
			return field.get(indicator);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void j2_firstSignInSignsUpThenLanguageThenNewContestsTab() throws Exception {
		MainActivity main = signUpAndOpenMain("101", "Asha Rao");
		assertEquals("Asha Rao", pref("name"));
		assertEquals("101", pref("fbnumid"));
		assertEquals("101", pref("useridentity"));
		assertEquals("asha.rao@example.com", pref("emailid"));
		assertEquals("Pune", pref("location"));
		List<Map<String, String>> requests = TestHost.server().requests();
		// The login-user call comes first and the sign-up second, which shows the server did not
		// know this id.
		assertEquals("/app/login-user.asp", requests.get(0).get("path"));
		Map<String, String> signUp = requests.get(1);
		assertEquals("/app/user-signup-v2.asp", signUp.get("path"));
		assertEquals("Asha Rao", signUp.get("name"));
		// The sign-up sends a picture path built from the id.
		assertEquals("https://graph.facebook.com/101/picture", signUp.get("imagepath"));
		Frag_home home = (Frag_home) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.homeFrag);
		// Tab 0 of the home pager is the one the first sign-in lands on.
		assertEquals(0, home.viewPager.getCurrentItem());
		// the session the sign-up opened is the app's from now on
		JSONObject coins = HttpUtility.sendGetRequest(CConstantVariables.leaderBoardDataUrl, app).getJSONObject(0);
		assertEquals("0", coins.getString("Coins"));
	}

	@Test
	public void j2_signUpRefusedShowsItsMessageAndStaysOnLogin() {
		TestHost.server();
		// Here the identity goes in as system properties and is used by the button tap itself; a
		// name of only spaces makes the sign-up refuse with error_signUp_2.
		System.setProperty("facebook.user.id", "102");
		System.setProperty("facebook.user.name", "  ");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnFacebookLogin).performClick();
		String message = login.getString(R.string.error_signUp_2);
		TestHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Exactly two requests: nothing is sent after the refused sign-up.
		assertEquals(List.of("/app/login-user.asp", "/app/user-signup-v2.asp"), calls());
		assertNull(TestHost.nextActivity(login));
		// The refused sign-up leaves isLoggedIn false.
		assertFalse(CUtils.getBooleanData(app, "isLoggedIn", false));
	}

	@Test
	public void j2_secondUserSignsInOnAnotherStart() {
		signUpAndOpenMain("103", "Chitra Iyer");
		TestHost.reset();
		// the second user is known to the server: login-user answers "1", no sign-up
		Intent next = TestHost.signIn("104", "Dev Shah", "");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("104", pref("fbnumid"));
		assertEquals("Dev Shah", pref("name"));
	}

	@Test
	public void j3_storedLoginOpensMainThenLogoutEndsSession() throws Exception {
		MainActivity main = signUpAndOpenMain("105", "Esha Nair");
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(MainActivity.class.getName(), TestHost.nextActivity(again).getComponent().getClassName());
		// A count of 1 shows that opening Login with a stored session went to the main screen
		// without a second login-user call.
		assertEquals(1, calls().stream().filter("/app/login-user.asp"::equals).count());

		// the friend ids this user uploaded
		app.getSharedPreferences("FacebookFriends", 0).edit().putString("friendsId", "[\"301\"]").commit();
		// Position 12 of the drawer is the Logout row, which the next assertion confirms by its
		// text.
		View logout = drawerRow(main, 12);
		assertEquals(main.getString(R.string.logout), rowText(logout));
		logout.performClick();
		Intent toLogin = TestHost.nextActivity(main);
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		// Main finishes on logout, so Back cannot return to the signed-out screen.
		assertTrue(main.isFinishing());
		Login out = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		TestHost.idle();
		assertNull(TestHost.nextActivity(out));
		assertFalse(CUtils.getBooleanData(app, "isLoggedIn", false));
		assertEquals("", pref("fbnumid"));
		assertEquals("", pref("name"));
		assertEquals("", pref(CConstantVariables.Login_Session));
		// Logout also clears the separate FacebookFriends preference file, not only the main
		// preferences.
		assertFalse(app.getSharedPreferences("FacebookFriends", 0).contains("friendsId"));
		// the Facebook session ended with the logout
		assertEquals("Log in with Facebook", ((TextView) out.findViewById(R.id.btnFacebookLogin)).getText().toString());
		// the next server call has no session: the re-login code
		JSONObject answer = HttpUtility.sendGetRequest(CConstantVariables.leaderBoardDataUrl, app).getJSONObject(0);
		assertEquals("-1", answer.getString("Result"));
		// starting the app again keeps the user on Login
		Login restart = Robolectric.buildActivity(Login.class).setup().get();
		assertNull(TestHost.nextActivity(restart));
		// the next user signs in with one tap
		TestHost.account("115", "Kiran Next", "");
		// The Login instance opened by logout accepts a new account with one tap and sends it to
		// language selection as a new user.
		assertEquals(LanguageActivity.class.getName(), TestHost.tapFacebookLogin(out).getComponent().getClassName());
		assertEquals("115", pref("fbnumid"));
	}

	@Test
	public void j3_logoutOfflineShowsMessageAndKeepsLogin() {
		MainActivity main = signUpAndOpenMain("106", "Farah Khan");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the logout checks connectivity, shows error_internet_problem and
		// changes nothing, so the user and fbnumid stay stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		drawerRow(main, 12).performClick();
		assertEquals(main.getString(R.string.error_internet_problem), ShadowToast.getTextOfLatestToast());
		assertNull(TestHost.nextActivity(main));
		assertTrue(CUtils.getBooleanData(app, "isLoggedIn", false));
		assertEquals("106", pref("fbnumid"));
	}

	@Test
	public void j4_languageScreenHindiAndEnglishChangeTextsAndAreKept() {
		Intent language = TestHost.signIn("107", "Gita Sen", "");
		LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
		TextView select = (TextView) activity.findViewById(R.id.selectlanguage);
		TextView next = (TextView) activity.findViewById(R.id.next);
		assertEquals("Select language", select.getText().toString());
		activity.findViewById(R.id.hindi).performClick();
		assertEquals("भाषा चुनें", select.getText().toString());
		assertEquals("आगे", next.getText().toString());
		// The language button rewrites the screen texts at once and stores "hi" under the key
		// named by langPref.
		assertEquals("hi", pref(app.getString(R.string.langPref)));
		activity.findViewById(R.id.english).performClick();
		assertEquals("Select language", select.getText().toString());
		// Hindi is chosen again before Next, so the main screen opens with the Hindi drawer.
		activity.findViewById(R.id.hindi).performClick();
		next.performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestHost.nextActivity(activity)).setup().get();
		TestHost.idle();
		assertEquals("लॉग आउट", rowText(drawerRow(main, 12)));
		// the next start (a new process, in the device's English) applies the kept choice
		Configuration device = new Configuration(app.getResources().getConfiguration());
		device.setLocale(Locale.ENGLISH);
		// Resetting the device configuration to English makes app strings English again; a newly
		// built Login must then reapply the stored "hi".
		app.getResources().updateConfiguration(device, null);
		assertEquals("Language", app.getString(R.string.language_setting));
		Login restart = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("भाषा", restart.getString(R.string.language_setting));
	}

	@Test
	public void j4_drawerLanguageDialogChangesDrawerAndOpenListTitle() {
		MainActivity main = signUpAndOpenMain("108", "Hari Pal");
		// Drawer row 0 opens the My Contests list, which sets currentFragMent and the toolbar
		// title.
		drawerRow(main, 0).performClick();
		TestHost.idle();
		assertEquals("Frag_my_contest", CConstantVariables.currentFragMent);
		TextView title = (TextView) main.findViewById(R.id.tvAppName);
		assertEquals("My Contests", title.getText().toString());

		// Row 9 opens the language dialog; choosing Hindi closes it, stores the choice and
		// retitles both the open list and the drawer row.
		drawerRow(main, 9).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.hindi).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("hi", pref(app.getString(R.string.langPref)));
		assertEquals("मेरी प्रतियोगिताएँ", title.getText().toString());
		assertEquals("भाषा", rowText(drawerRow(main, 9)));

		drawerRow(main, 9).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.english).performClick();
		assertEquals("My Contests", title.getText().toString());
		assertEquals("Language", rowText(drawerRow(main, 9)));
	}

	@Test
	public void j5_pushTokenFromGcmSavedAtGatewayThenSentToServerOnce() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Exactly one service is started by Login, the push registration one.
		assertEquals(1, TestHost.runStartedServices());
		TestHost.waitFor(() -> !pref("usertokenid").isEmpty());
		String token = pref("usertokenid");
		assertEquals("gcm-com.zalratec.contasty-YOUR_GCM_SENDER_ID", token);
		// The token save is the first request the server sees, sent with op "save" and the token
		// inside a JSON value.
		Map<String, String> save = TestHost.server().requests().get(0);
		assertEquals("/gcm/GCMServices.aspx", save.get("path"));
		assertEquals("save", save.get("op"));
		assertEquals(token, new JSONObject(save.get("value")).getString("tokenid"));

		TestHost.reset();
		MainActivity main = signUpAndOpenMain("109", "Indu Roy");
		TestHost.runStartedServices();
		// After the sign-up, the registration service runs again and sets
		// IsRegistrationIdSendToServer once it has sent the token to the app server.
		TestHost.waitFor(() -> CUtils.getBooleanData(app, "IsRegistrationIdSendToServer", false));
		// Fetching all records starts the services a second time; the test waits for that run's
		// second voted-list call, then sleeps 300 ms so a repeated token send would have time to
		// show up.
		CUtils.FetchAllRecordsFromServer(main, 0);
		TestHost.runStartedServices();
		// the second run's last list call, then the moment its token check takes
		TestHost.waitFor(() -> calls().stream().filter("/app/contest-list-user-voted-v2.asp"::equals).count() == 2);
		Thread.sleep(300);
		List<Map<String, String>> sent = TestHost.server().requests().stream()
				.filter(r -> r.get("path").equals("/app/update-userid-gcm.asp")).collect(Collectors.toList());
		// One update-userid-gcm call in total proves the flag stopped the second run from sending
		// the token again.
		assertEquals(1, sent.size());
		assertEquals("109", sent.get(0).get("fbnumid"));
		assertEquals(token, sent.get(0).get("usertokenid"));
	}
}
