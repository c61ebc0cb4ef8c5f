/*
 * Robolectric tests of the utils helpers against TestHost's local server, with prefs stored in the
 * application context. The tests cover the session cookie, which survives a new
 * PersistentCookieStore and ends when its preference is blanked. They also cover form encoding in
 * POSTs and the null result when a reply is not a JSON array. The rest check getStringData
 * defaults, changeLang, the notification counter map, the sort order of friend scores, and
 * calculateTime.
 */
package com.zalratec.contasty.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.beans.FrindsScoreData;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the helpers in utils: session cookie, prefs, language, push counters, HTTP calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersRulesTest {
	private Context context;
	private String app;

	@Before
	public void setUp() {
		// Runs before every test; app is the server's URL plus /app/, the prefix for its .asp
		// calls.
		TestHost.reset();
		app = TestHost.server().url() + "/app/";
		context = RuntimeEnvironment.getApplication();
	}

	/** The coins request's Result: "1" for the session's user, "-1" when there is no session. */
	private String sessionResult() throws Exception {
		// Reads Result from the first object of the reply array.
		return HttpUtility.sendGetRequest(app + "leaderboard-data-v2.asp", context).getJSONObject(0).getString("Result");
	}

	@Test
	public void sessionCookieOutlivesTheCallAndARestartAndEndsAtLogout() throws Exception {
		// With no session yet the result is -1; after a sign-up returns 1, the same GET returns 1.
		assertEquals("-1", sessionResult());
		Map<String, String> signUp = new HashMap<String, String>();
		signUp.put("fbnumid", "501");
		signUp.put("name", "Ann Lee");
		assertEquals("1", HttpUtility.sendPostRequest(app + "user-signup-v2.asp", signUp, context, 0)
				.getJSONObject(0).getString("Result"));
		assertEquals("1", sessionResult());

		// A restart: a new store over the same preference still holds the session.
		CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		assertEquals("1", sessionResult());

		// Login's logout blanks the session preference.
		CUtils.saveStringData(context, "Cookie_Login", "");
		assertEquals("-1", sessionResult());

		// Signing in again with the login details Login saved starts a new session.
		CUtils.saveStringData(context, "fbnumid", "501");
		CUtils.saveStringData(context, "useridentity", "501");
		CUtils.saveStringData(context, "name", "Ann Lee");
		// The login reply's Result is read from its last element.
		JSONArray login = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, CUtils.getLoginDetails(context), context, 0);
		assertEquals("1", login.getJSONObject(login.length() - 1).getString("Result"));
		assertEquals("1", sessionResult());
	}

	@Test
	public void postAndGetEncodeTheFormAndGiveNullForAReplyThatIsNoJsonArray() throws Exception {
		Map<String, String> signUp = new HashMap<String, String>();
		signUp.put("fbnumid", "502");
		// The name holds &, = and + plus non-ASCII characters, which must be encoded to read back
		// unchanged; the null location must not stop the call.
		signUp.put("name", "Zoë & Co=1 + ठीक");
		signUp.put("location", null);
		HttpUtility.sendPostRequest(app + "user-signup-v2.asp", signUp, context, 0);
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("profileid", "502");
		assertEquals("Zoë & Co=1 + ठीक", HttpUtility.sendPostRequest(CConstantVariables.fetchUserProfileInfo, profile, context, 0)
				.getJSONObject(0).getString("Name"));

		// A POST without params still reaches the server and reads its answer.
		assertEquals("2", HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, null, context, 0)
				.getJSONObject(0).getString("Result"));
		// Plain text (the push gateway) and an error status without a body are no JSON array.
		Map<String, String> token = new HashMap<String, String>();
		token.put("op", "save");
		token.put("value", "{\"tokenid\":\"t1\"}");
		// The token gateway answers with plain text, and the unknown call answers with an error
		// status, so both give null.
		assertNull(HttpUtility.sendPostRequest(CConstantVariables.URL_SAVE_TOKEN_ON_SERVER, token, context, 0));
		assertNull(HttpUtility.sendGetRequest(app + "no-such-call.asp", context));
		Map<String, String> feedback = new HashMap<String, String>();
		feedback.put("feedbackpersonname", "Ann");
		// The reply must echo the message with its % and quotes unchanged.
		feedback.put("message", "50% \"better\" & more");
		assertTrue(HttpUtility.getFeedbackResponse(CConstantVariables.sendFeedbackUrl, feedback, context, 0)
				.startsWith("Thank you Ann. We received your feedback \"50% \"better\" & more\""));
	}

	@Test
	public void getStringDataNeverGivesNull() {
		// An unset key gives the default, and a null default becomes "".
		assertEquals("en", CUtils.getStringData(context, "unset", "en"));
		assertEquals("", CUtils.getStringData(context, "unset", null));
		CUtils.saveStringData(context, "userTotalCoins", "0");
		assertEquals("0", CUtils.getStringData(context, "userTotalCoins", "5"));
		// Saving null makes a later read fall back to the default.
		CUtils.saveStringData(context, "userTotalCoins", null);
		assertEquals("5", CUtils.getStringData(context, "userTotalCoins", "5"));
	}

	@Test
	public void changeLangStoresTheCodeAndSwitchesTheTexts() {
		// The finally block restores English so that later tests see English texts.
		try {
			CUtils.changeLang(context, "hi");
			assertEquals("hi", CUtils.getStringData(context, context.getString(R.string.langPref), "en"));
			assertEquals("प्रोफ़ाइल", context.getString(R.string.Profile));
			CUtils.changeLang(context, "en");
			assertEquals("en", CUtils.getStringData(context, context.getString(R.string.langPref), "hi"));
			assertEquals("Profile", context.getString(R.string.Profile));
		} finally {
			CUtils.changeLang(context, "en");
		}
	}

	@Test
	public void deleteNotificationDataDropsOnlyThatLinksCounter() {
		String first = "http://host/v/?id=1", second = "http://host/v/?id=2";
		// With no map stored, a delete leaves the preference at "".
		CUtils.deleteNotificationData(context, first);
		assertEquals("", CUtils.getStringData(context, "hashStringForNotification", ""));
		// Stores counters 3 and 1; deleting first, and then id 9, which is absent, leaves only
		// second.
		CUtils.saveStringData(context, "hashStringForNotification", "{\"" + first + "\":3,\"" + second + "\":1}");
		CUtils.deleteNotificationData(context, first);
		CUtils.deleteNotificationData(context, "http://host/v/?id=9");
		assertEquals(Collections.singletonMap(second, 1.0), counters());
		CUtils.deleteNotificationData(context, second);
		assertEquals(Collections.emptyMap(), counters());
	}

	/** The counter map as GcmIntentService reads it back. */
	private Map<?, ?> counters() {
		// Gson parses JSON numbers in an untyped Map as Double, hence 1.0 in the checks above.
		return new Gson().fromJson(CUtils.getStringData(context, "hashStringForNotification", ""), Map.class);
	}

	/* First-commit classes. */

	@Test
	public void friendsScoresSortByCoinsHighestFirst() {
		// The order is highest coins first; b and d tie at 50 and keep their list order under the
		// stable Collections.sort, then a at 30 and c at 0, giving "bdac".
		List<FrindsScoreData> scores = new ArrayList<FrindsScoreData>(Arrays.asList(
				new FrindsScoreData("a", "", 30, "1", "Newbie"),
				new FrindsScoreData("b", "", 50, "2", "Pro"),
				new FrindsScoreData("c", "", 0, "3", "Newbie"),
				new FrindsScoreData("d", "", 50, "4", "Boss")));
		Collections.sort(scores);
		StringBuilder order = new StringBuilder();
		for (FrindsScoreData score : scores) {
			order.append(score.getFriendName());
		}
		assertEquals("bdac", order.toString());
	}

	@Test
	public void calculateTimeReadsTheServersUtcTimeAsAnInstant() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// With the default zone at +05:30, a local reading would be off by 5.5 hours;
			// 1577836800000 is 2020-01-01 00:00 UTC in epoch milliseconds.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			GetCurrentDateTime dateTime = new GetCurrentDateTime();
			assertEquals(1577836800000L, dateTime.calculateTime("2020-01-01 00:00:00", 0));
			// Text that cannot be parsed gives 0.
			assertEquals(0L, dateTime.calculateTime("yesterday", 0));
			// Date and time fields may have one or two digits.
			assertTrue(dateTime.getDateTime().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
