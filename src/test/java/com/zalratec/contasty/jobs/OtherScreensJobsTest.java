/*
 * Robolectric tests that drive the invite, code redemption, feedback, about, web page, push
 * notification and invite-tab screens end to end against the server replacement that TestHost
 * exposes. Each test starts from TestHost.reset() and a sign-in. It then reaches screens through
 * the drawer, or by building activities from the intents the previous screen started. It polls
 * with TestHost.waitFor until asynchronous answers land. Push tests play the other users through
 * Http, with its own cookie, then broadcast the recorded push to the app, cut short its service's
 * sleeps and follow the notification's content intent through Login.
 */
package com.zalratec.contasty.jobs;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.misc.TabsPagerAdapter;
import com.zalratec.contasty.ui.activity.AboutusActivity;
import com.zalratec.contasty.ui.activity.ActWebView;
import com.zalratec.contasty.ui.activity.EnterInviteCode;
import com.zalratec.contasty.ui.activity.FeedbackActivity;
import com.zalratec.contasty.ui.activity.InviteAndEarn;
import com.zalratec.contasty.ui.activity.LanguageActivity;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.LoginInviteActivity;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_Earn_Coin;
import com.zalratec.contasty.ui.fragment.Frag_Invite;
import com.zalratec.contasty.ui.fragment.Frag_others_profile;
import com.zalratec.contasty.ui.fragment.Frag_voting_contest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21-J27: invite and earn, redeem a code, feedback, about us, web page, incoming push, invite screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest {

	/**
	 * Adapter positions of drawer rows; fromDrawer scrolls to and clicks the row at exactly these
	 * positions, so a change in the drawer's item order must be mirrored here.
	 */
	private static final int DRAWER_INVITE_AND_EARN = 7, DRAWER_REDEEM = 8, DRAWER_FEEDBACK = 10, DRAWER_ABOUT_US = 11, DRAWER_LOGOUT = 12;

	@Before
	public void setUp() {
		// Runs before every test so each one starts from the host's starting state instead of the
		// data an earlier test left behind.
		TestHost.reset();
		// The field is static, so it keeps whatever value an earlier test set; assigning it here
		// fixes its value for every test in this class.
		CConstantVariables.inviteFriendsFromContactsLayout = 1;
	}

	// ---- J21 ----

	@Test
	public void inviteAndEarnShowsCachesCopiesAndSharesTheCodeAndTheBannerInvites() {
		MainActivity main = signedIn("101", "Ann Creator");
		InviteAndEarn invite = fromDrawer(main, DRAWER_INVITE_AND_EARN, InviteAndEarn.class);
		TextView code = invite.findViewById(R.id.referral_code);
		// The code arrives from an asynchronous server call, so the test polls until the view is
		// filled instead of reading it right after setup.
		TestHost.waitFor(() -> code.getText().length() > 0);
		// The first user signed in after reset gets R0001; the next test shows the following user
		// getting R0002.
		assertEquals("R0001", code.getText().toString());

		// A click copies the shown code to the clipboard and shows a toast; both effects are
		// checked next.
		code.performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("R0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertNotNull(ShadowToast.getLatestToast());

		invite.findViewById(R.id.invite_friend).performClick();
		Intent share = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text carries two spaces before the code, and the check matches that spacing
		// exactly.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code  R0001\n"));

		// The cached code is shown without asking the server (which has now forgotten the user).
		TestHost.reset();
		// After the reset the server no longer knows the user, so R0001 can only come from what
		// the app stored on the first visit; idle lets any pending work finish first.
		InviteAndEarn again = Robolectric.buildActivity(InviteAndEarn.class).setup().get();
		TestHost.idle();
		assertEquals("R0001", ((TextView) again.findViewById(R.id.referral_code)).getText().toString());

		// The invite banner of the home screen sends the app invite.
		main.findViewById(R.id.btnInviteFriends).performClick();
		Intent appInvite = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_SEND, appInvite.getAction());
		// The invite text must be the invitation message, one space, then the deep link, with
		// nothing else around it.
		assertEquals(main.getString(R.string.invitation_message) + " " + main.getString(R.string.invitation_deep_link),
				appInvite.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theNextUserAfterALogoutGetsHerOwnCode() {
		// User 101 gets R0001 first, so a later R0002 shows the second user did not inherit the
		// cached code.
		assertEquals("R0001", referralCodeOf("101", "Ann Creator"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Login login = fromDrawer(main, DRAWER_LOGOUT, Login.class);
		// The account is registered before the login tap, so the login that follows signs in as
		// user 102.
		TestHost.account("102", "Bea Next", "");
		TestHost.tapFacebookLogin(login);
		assertEquals("R0002", shownCode());
	}

	// ---- J22 ----

	@Test
	public void redeemingAnotherUsersCodeAddsCoins() {
		// The code is created while user 101 is signed in, before user 202 signs in to redeem it.
		String code = referralCodeOf("101", "Ann Creator");
		MainActivity main = signedIn("202", "Bob Voter");
		EnterInviteCode redeem = fromDrawer(main, DRAWER_REDEEM, EnterInviteCode.class);
		EditText field = redeem.findViewById(R.id.editTextPromoCode);

		// Input of blanks only counts as empty: the field gets please_enter_code as its error and
		// no request is made.
		field.setText("   ");
		redeem.findViewById(R.id.btn_enter_code).performClick();
		assertEquals(redeem.getString(R.string.please_enter_code), field.getError().toString());

		// Coins are read before redeeming so the wait below can detect the value the refresh
		// writes.
		String coinsBefore = CUtils.getStringData(redeem, "userTotalCoins", "");
		// The code is padded with spaces on both sides, and the screen still accepts it, so
		// surrounding blanks are trimmed before sending.
		assertEquals(redeem.getString(R.string.successfully_applied), redeemAnswer(redeem, " " + code + " "));
		// The redemption starts a service; running it performs the refresh that changes the stored
		// coin total.
		TestHost.runStartedServices();
		// The drawer's coins come from the refresh the redemption starts.
		TestHost.waitFor(() -> !CUtils.getStringData(redeem, "userTotalCoins", "").equals(coinsBefore));
	}

	@Test
	public void eachRedeemAnswerShowsItsMessage() {
		String code = referralCodeOf("101", "Ann Creator");
		EnterInviteCode own = Robolectric.buildActivity(EnterInviteCode.class).setup().get();
		// Still signed in as the owner of the code, so the server answers with
		// cannot_refer_urself.
		assertEquals(own.getString(R.string.cannot_refer_urself), redeemAnswer(own, code));

		TestHost.signIn("202", "Bob Voter", "");
		EnterInviteCode redeem = Robolectric.buildActivity(EnterInviteCode.class).setup().get();
		// An unknown five-character code gets wrong_refer_code; the same user's first use of a
		// real code succeeds and the second gets already_redeemed.
		assertEquals(redeem.getString(R.string.wrong_refer_code), redeemAnswer(redeem, "Z9999"));
		assertEquals(redeem.getString(R.string.successfully_applied), redeemAnswer(redeem, code));
		assertEquals(redeem.getString(R.string.already_redeemed), redeemAnswer(redeem, code));

		// Longer than 5 characters: refused on the screen, nothing is asked.
		EditText field = redeem.findViewById(R.id.editTextPromoCode);
		// Seven characters exceed the five the screen allows, so the error is set on the field
		// without a server answer.
		field.setText("R000001");
		redeem.findViewById(R.id.btn_enter_code).performClick();
		assertEquals(redeem.getString(R.string.wrong_refer_code), field.getError().toString());

		// A lost session: a new sign-in and the same code again, whose answer is the only message.
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		// submitCode collects every message dialog shown since the click, so a list with exactly
		// one entry also shows the re-login put up no message of its own.
		assertEquals(Arrays.asList(redeem.getString(R.string.already_redeemed)), submitCode(redeem, code, 1));
	}

	// ---- J23 ----

	@Test
	public void feedbackNeedsEachFieldAndShowsTheReply() {
		MainActivity main = signedIn("101", "Ann Creator");
		FeedbackActivity feedback = fromDrawer(main, DRAWER_FEEDBACK, FeedbackActivity.class);
		View send = feedback.findViewById(R.id.send_feedback_btn);
		// Each row holds a field id, the value typed into it, and the message expected when send
		// is pressed while that field is still missing or invalid.
		Object[][] steps = {
				{R.id.name_editText, "Ann", R.string.enter_name},
				{R.id.emailid_edittext, "ann@", R.string.enter_email},
				{R.id.emailid_edittext, "ann@example.com", R.string.enter_valid_emailid},
				{R.id.phone_edittext, "5551234", R.string.enter_phone_number},
				{R.id.feedback_edittext, "Nice app", R.string.enter_feedback}};
		// The fields are checked in order: empty form gives enter_name, then with the name set
		// enter_email, then "ann@" gives enter_valid_emailid, and so on until all five pass.
		for (Object[] step : steps) {
			send.performClick();
			assertEquals(feedback.getString((Integer) step[2]), messageOf(ShadowDialog.getLatestDialog()));
			((EditText) feedback.findViewById((Integer) step[0])).setText((String) step[1]);
		}
		send.performClick();
		// With every field valid the request goes out, and the reply text arrives as a toast.
		TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				"Thank you Ann. We received your feedback \"Nice app\" (email ann@example.com, phone 5551234, from Contasty"));
		// A successful send clears the feedback text, while the other fields are not checked.
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_edittext)).getText().toString());
	}

	// ---- J24 ----

	@Test
	public void aboutUsShowsTheVersionAndOpensEachLink() {
		MainActivity main = signedIn("101", "Ann Creator");
		AboutusActivity about = fromDrawer(main, DRAWER_ABOUT_US, AboutusActivity.class);
		// The version line is the app name, a colon, a space and the version name.
		assertEquals("Contasty: 1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

		// Each click starts one activity, and getNextStartedActivity consumes them in order, so
		// each check reads the intent of the click just before it.
		about.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(about).getNextStartedActivity().getAction());
		about.findViewById(R.id.fb).performClick();
		assertEquals("fb://page/000000000000000", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.gplus).performClick();
		Intent gplus = shadowOf(about).getNextStartedActivity();
		assertEquals("https://plus.google.com/000000000000000000000/about", gplus.getDataString());
		about.findViewById(R.id.twitter).performClick();
		assertEquals("https://twitter.com/exampleapp", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.tvterms).performClick();
		Intent terms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://contest-app.example/terms.asp", terms.getDataString());
	}

	// ---- J25 ----

	@Test
	public void webViewShowsTheLinkItIsStartedWith() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActWebView.class)
				.setData(Uri.parse("http://news.example/today"));
		ActWebView page = Robolectric.buildActivity(ActWebView.class, intent).setup().get();
		// The page loads exactly the data URI the activity was started with.
		assertEquals("http://news.example/today", shadowOf(findWebView(page)).getLastLoadedUrl());
	}

	// ---- J26 ----

	@Test
	public void aVotePushBecomesANotificationThatOpensTheContest() throws Exception {
		// A new user's first sign-in passes through the language screen, which the push path needs
		// to have been set up.
		signedInThroughLanguage("101", "Ann Creator");
		// The server records the push it would send to the creator; its "link" is the contest URL
		// the notification must open.
		Map<String, String> push = pushAfterVoteOnNewContest("101", "202", "Bob Voter");
		String link = push.get("link");

		Notification notification = receivePush(push);
		assertEquals("New vote", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob Voter voted on your contest: Which is better?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The tap goes through Login, which forwards to MainActivity with the link as the intent's
		// data.
		Intent next = tap(notification);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getDataString());
		// Opening the notification removes its link from the stored hash string, which resets that
		// link's push counter.
		assertFalse(CUtils.getStringData(RuntimeEnvironment.getApplication(), "hashStringForNotification", "").contains(link));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestHost.idle();
		// MainActivity opens the voting fragment for the link, passing it as the "url" argument.
		Fragment voting = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.votingContestFrag);
		assertTrue(voting instanceof Frag_voting_contest);
		assertEquals(link, voting.getArguments().getString("url"));
	}

	@Test
	public void pushCounterCountsFurtherPushesPerLinkUntilOpened() throws Exception {
		signedInThroughLanguage("101", "Ann Creator");
		Map<String, String> push = pushAfterVoteOnNewContest("101", "202", "Bob Voter");
		Map<String, String> other = new LinkedHashMap<>(push);
		// A second contest link is made by swapping the id, so counting can be checked per link.
		other.put("link", push.get("link").replace("id=1", "id=7"));

		// Link A: first push plain, second "and 1 other"; link B starts plain; a third A push
		// gives "and 2 other", so each link keeps its own count.
		assertEquals("Bob Voter voted on your contest: Which is better?", textOf(receivePush(push)));
		assertEquals("Bob Voter , and 1 other voted on your contest: Which is better?", textOf(receivePush(push)));
		assertEquals("Bob Voter voted on your contest: Which is better?", textOf(receivePush(other)));
		Notification third = receivePush(push);
		assertEquals("Bob Voter , and 2 other voted on your contest: Which is better?", textOf(third));

		// Opening the third A notification resets A, so A's next push is plain again while B goes
		// on to "and 1 other".
		tap(third);
		assertEquals("Bob Voter voted on your contest: Which is better?", textOf(receivePush(push)));
		assertEquals("Bob Voter , and 1 other voted on your contest: Which is better?", textOf(receivePush(other)));
	}

	@Test
	public void loginRoutesProfileInviteAndOtherPushLinks() throws Exception {
		signedInThroughLanguage("101", "Ann Creator");
		Map<String, String> push = new LinkedHashMap<>();
		push.put("title", "Contasty");
		push.put("message", "Have a look");

		// Notifications are looked up by link as their tag, so pushes with different links stay
		// posted side by side.
		push.put("link", "http://app-server.example/profileactivity?id=202");
		Notification older = receivePush(push);
		push.put("link", "http://app-server.example/InviteFriends");
		Notification newer = receivePush(push);
		// each pending notification opens its own target, the older one too
		Intent profile = tap(older);
		// A profile link becomes a UserProfileId extra taken from the link's id parameter.
		assertEquals("202", profile.getStringExtra("UserProfileId"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, profile).setup().get();
		TestHost.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile) instanceof Frag_others_profile);
		// Opening that intent stores the id in the static CConstantVariables.profileId as well as
		// showing the profile fragment.
		assertEquals("202", CConstantVariables.profileId);

		Intent invite = tap(newer);
		// The invite link opens the share chooser intent instead of a screen of the app.
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.invitation_message)));

		push.put("link", "http://news.example/today");
		Intent web = tap(receivePush(push));
		// Any other link opens the in-app web view with the link as its data.
		assertEquals(ActWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://news.example/today", web.getDataString());
	}

	// ---- J27 ----

	@Test
	public void loginInviteScreenAndTheInviteTabsShowTheirLayouts() {
		LoginInviteActivity loginInvite = Robolectric.buildActivity(LoginInviteActivity.class).setup().get();
		// The login invite screen must contain the invite widget.
		assertNotNull(loginInvite.findViewById(R.id.widget_invite));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		// A ViewPager needs a view id before a fragment pager adapter can attach its page
		// fragments to it.
		pager.setId(R.id.viewpager);
		host.setContentView(pager);
		TabsPagerAdapter tabs = new TabsPagerAdapter(host.getSupportFragmentManager());
		pager.setAdapter(tabs);
		// Idling lets the fragment manager add the page fragments, whose views are inspected
		// below.
		TestHost.idle();
		assertEquals("Invite", tabs.getPageTitle(0));
		assertEquals("Enter Code", tabs.getPageTitle(1));
		boolean invite = false, enterCode = false;
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			// Each tab passes only if its fragment type has built a view containing its key
			// widget.
			invite |= f instanceof Frag_Invite && f.getView().findViewById(R.id.referral_code) != null;
			enterCode |= f instanceof Frag_Earn_Coin && f.getView().findViewById(R.id.editTextPromoCode) != null;
		}
		assertTrue(invite && enterCode);
	}

	// ---- helpers ----

	private static MainActivity signedIn(String id, String name) {
		TestHost.signIn(id, name, "");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Signs in at first sign-up and goes on through the language screen, as a new user does. */
	private static void signedInThroughLanguage(String id, String name) {
		// signIn returns the intent the login started; for a first sign-up that is the language
		// screen.
		Intent language = TestHost.signIn(id, name, "");
		assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
		// Only the language screen's setup runs; nothing is chosen on it.
		Robolectric.buildActivity(LanguageActivity.class, language).setup();
	}

	/** Taps the drawer's row and opens the screen it starts. */
	private static <T extends android.app.Activity> T fromDrawer(MainActivity main, int position, Class<T> screen) {
		RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
		// Robolectric does not lay out views by itself, so after scrolling the list is measured
		// and laid out at 480 by 800; otherwise the row's view holder would not be bound.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The click on the bound row makes MainActivity start the row's screen.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent intent = TestHost.nextActivity(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The started screen is built from the same intent so it sees whatever extras the drawer
		// put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Signs the user in and has InviteAndEarn fetch the user's code. */
	private static String referralCodeOf(String id, String name) {
		TestHost.signIn(id, name, "");
		// The first InviteAndEarn visit for this user fetches the code from the server.
		return shownCode();
	}

	/** The code that InviteAndEarn shows once it has it. */
	private static String shownCode() {
		InviteAndEarn invite = Robolectric.buildActivity(InviteAndEarn.class).setup().get();
		TextView code = invite.findViewById(R.id.referral_code);
		TestHost.waitFor(() -> code.getText().length() > 0);
		return code.getText().toString();
	}

	/** Submits the code and returns the texts of the next count message dialogs. */
	private static List<String> submitCode(EnterInviteCode screen, String code, int count) {
		// Dialogs shown before the click are counted so that only the ones that appear afterwards
		// are read.
		int shown = ShadowDialog.getShownDialogs().size();
		((EditText) screen.findViewById(R.id.editTextPromoCode)).setText(code);
		screen.findViewById(R.id.btn_enter_code).performClick();
		List<String> messages = new ArrayList<>();
		// The list is rebuilt on every poll because more dialogs can appear between polls; dialogs
		// without the message view, such as progress dialogs, are skipped.
		TestHost.waitFor(() -> {
			messages.clear();
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
				if (messageOf(dialog) != null) {
					messages.add(messageOf(dialog));
				}
			}
			return messages.size() >= count;
		});
		return messages;
	}

	private static String redeemAnswer(EnterInviteCode screen, String code) {
		// Only the first message of the submission is returned.
		return submitCode(screen, code, 1).get(0);
	}

	/** The text of a lay_error_dialog dialog, or null for another dialog. */
	private static String messageOf(Dialog dialog) {
		// A null dialog or a dialog without the message view both give null.
		TextView text = dialog == null ? null : dialog.findViewById(R.id.tvFieldBlankText);
		return text == null ? null : text.getText().toString();
	}

	private static String textOf(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static WebView findWebView(ActWebView page) {
		// The web view is read as the first child of the content view, where ActWebView places it.
		return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Plays the server's other parties: the creator makes a contest and another user votes on it,
	 * after which the push for the creator is asked for; returns the push the server recorded.
	 */
	private static Map<String, String> pushAfterVoteOnNewContest(String creatorId, String voterId, String voterName) throws Exception {
		Http creator = new Http();
		// The creator signs in and buffers two images, which the contest creation call takes as
		// its two pictures.
		creator.post("login-user", "fbnumid", creatorId);
		creator.post("image-in-buffer", "image", "iVBORw0KGgo=", "imageid", "1");
		creator.post("image-in-buffer", "image", "iVBORw0KGgo=", "imageid", "2");
		String contestUrl = creator.post("createcontest", "contestpunchline", "Which is better?", "firsttitle", "Tea",
				"secondtitle", "Coffee", "useridentity", creatorId, "allowedvotesperip", "0", "isprivatecontest", "0");
		// The regular expression keeps the digits after "id=": a URL ending in "?id=1" gives "1".
		String contestId = contestUrl.replaceAll(".*id=(\\d+).*", "$1");
		Http voter = new Http();
		// The voter uses a second Http with its own cookie, so its session is kept apart from the
		// creator's.
		voter.post("user-signup-v2", "fbnumid", voterId, "name", voterName);
		voter.post("update-voting-data", "VoterResponse", "1", "ContestId", contestId);
		voter.post("send-notification-gcm", "voteruserid", voterId, "contestid", contestId,
				"contestcreatoruserid", creatorId, "isapicall", "1");
		// Exactly one push must have been recorded, so the one returned is the push for this vote.
		assertEquals(1, TestHost.server().pushes().size());
		return TestHost.server().pushes().get(0);
	}

	/**
	 * Plays GCM: broadcasts the push to the app's receiver, runs the service it starts and returns
	 * the notification posted for the push's link.
	 */
	private static Notification receivePush(Map<String, String> push) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(manager).size();
		// The notification already posted for this link under id 1, if any; a repeated push
		// replaces it, so the wait below stops only when a different object has been posted.
		Notification old = shadowOf(manager).getNotification(push.get("link"), 1);
		// This is the receive action of the push broadcast; setting the package limits delivery to
		// this app's receiver.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		for (Map.Entry<String, String> e : push.entrySet()) {
			message.putExtra(e.getKey(), e.getValue());
		}
		app.sendBroadcast(message);
		TestHost.idle();
		// The receiver must have started at least one service, which is where the notification is
		// built.
		assertTrue(TestHost.runStartedServices() > 0);
		// The loop fails after 20 seconds, and each round interrupts the service's sleeps, waits
		// 10 ms and idles the main looper.
		long end = System.currentTimeMillis() + 20000;
		Notification posted;
		while ((posted = shadowOf(manager).getNotification(push.get("link"), 1)) == null || posted == old) {
			assertTrue("no notification in time", System.currentTimeMillis() < end);
			skipServiceSleep();
			Thread.sleep(10);
			TestHost.idle();
		}
		return posted;
	}

	/**
	 * GcmIntentService spends five 5-second sleeps before posting; an interrupt ends a sleep early
	 * (the service goes on with its next step), so the test does not wait 25 s a push.
	 */
	private static void skipServiceSleep() {
		// Each thread's stack is read from the top: frames of Thread.sleep come first while it
		// sleeps, and the first frame of any other class decides.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			boolean sleeping = false;
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().equals(Thread.class.getName()) && frame.getMethodName().startsWith("sleep")) {
					sleeping = true;
				} else {
					// A thread is interrupted only when a sleep frame was seen and the first other
					// frame is the push service's onHandleIntent.
					if (sleeping && frame.getClassName().endsWith("GcmIntentService") && frame.getMethodName().equals("onHandleIntent")) {
						e.getKey().interrupt();
					}
					// Scanning stops at the first frame that is not a sleep, so a sleep deeper in
					// some other code does not match.
					break;
				}
			}
		}
	}

	/** Fires the notification's content intent and returns what Login opens for it. */
	private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
		// Sending the content intent starts an activity of the app, which must be Login.
		notification.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login.class.getName(), opened.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, opened).setup().get();
		TestHost.idle();
		// The result is the intent Login starts for the notification, built from the intent it
		// received.
		return TestHost.nextActivity(login);
	}

	/** A client of the server replacement with its own session (not the app's cookie store). */
	private static final class Http {
		/**
		 * Holds only the name=value part of the last Set-Cookie; empty means no session yet, and
		 * no Cookie header is sent.
		 */
		private String cookie = "";

		String post(String name, String... keysAndValues) throws Exception {
			StringBuilder form = new StringBuilder();
			// Arguments come in key and value pairs; post("x", "a", "1", "b", "2 3") sends
			// "a=1&b=2+3", since URLEncoder turns a space into a plus sign.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
			}
			// The call name maps to the path /app/<name>.asp on the server replacement.
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestHost.server().url() + "/app/" + name + ".asp"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString()));
			if (!cookie.isEmpty()) {
				request.header("Cookie", cookie);
			}
			// A new client is built for each call and forced to HTTP/1.1.
			HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request.build(), HttpResponse.BodyHandlers.ofString());
			// Only the part before the first semicolon is kept, so the next call sends the bare
			// cookie without its attributes.
			response.headers().firstValue("Set-Cookie").ifPresent(c -> cookie = c.split(";")[0]);
			return response.body();
		}
	}
}
