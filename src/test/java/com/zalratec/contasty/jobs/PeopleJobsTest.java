/*
 * Robolectric tests of profiles, following, followers lists, profile editing and the upload of the
 * friend list made at sign-up. Other users are played by Remote, which calls the server
 * replacement over HTTP with its own cookie. The app's session lives in the default CookieManager,
 * which tests clear to make screens take their sign-in-again path. Some tests hold AsyncTask
 * background work on a paused executor or a list. The held work then runs after a screen is gone
 * or between chosen steps, and results are read by polling with TestHost.waitFor.
 */
package com.zalratec.contasty.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.ui.activity.EditProfileActivity;
import com.zalratec.contasty.ui.activity.FollowersActivity;
import com.zalratec.contasty.ui.activity.LanguageActivity;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.activity.ProfileActivity;
import com.zalratec.contasty.ui.fragment.FragUserContests;
import com.zalratec.contasty.ui.fragment.Frag_followers;
import com.zalratec.contasty.utils.CConstantVariables;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J20: profiles, follow, followers and followings, edit profile, Facebook friends. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * The Robolectric application, set again before each test and used to build intents and read
	 * shared preferences.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	// ---- J17 ----

	@Test
	public void profileActivityShowsTheUserFollowsAndOpensTheirContest() {
		// Creating a Remote with a name signs that user up on the server, so the profile below has
		// a real user to show.
		Remote asha = new Remote("201", "Asha Host");
		String url = asha.createContest("Tea", "Coffee", "Which one?");
		TestHost.signIn("202", "Ravi Viewer", "");

		// The profile is returned only once its name has loaded, so the follow button already
		// shows its first state.
		ProfileActivity profile = openProfileActivity("201");
		assertEquals("Asha Host", text(profile, R.id.pr_name));
		assertEquals("Follow", text(profile, R.id.btn_follow));
		profile.findViewById(R.id.btn_follow).performClick();
		// Following is answered asynchronously; the button switches to "Unfollow" when the server
		// has accepted.
		TestHost.waitFor(() -> text(profile, R.id.btn_follow).equals("Unfollow"));

		// their contests; a tap opens it for voting in MainActivity
		RecyclerView contests = (RecyclerView) profile.findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> contests.getChildCount() > 0);
		contests.getChildAt(0).performClick();
		Intent next = TestHost.nextActivity(profile);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The row's tap hands the contest URL that createContest returned to MainActivity as the
		// "url" extra.
		assertEquals(url, next.getStringExtra("url"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Fragment voting = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.votingContestFrag);
		// The voting fragment loads the contest after setup, so the first contestant's title is
		// awaited.
		TestHost.waitFor(() -> "Tea".equals(text(voting.getView(), R.id.tvContestantName1)));
	}

	@Test
	public void followThenUnfollowChangesButtonCountsAndServer() {
		new Remote("201", "Asha Host");
		TestHost.signIn("202", "Ravi Viewer", "");
		Fragment others = openOthersProfile("201");
		View v = others.getView();
		// Nobody follows user 201 yet, so the count starts at 0, goes to 1 after following and
		// back to 0 after unfollowing.
		assertEquals("0", text(v, R.id.num_followers));

		v.findViewById(R.id.btn_follow).performClick();
		TestHost.waitFor(() -> text(v, R.id.btn_follow).equals("Unfollow"));
		assertEquals("1", text(v, R.id.num_followers));
		v.findViewById(R.id.btn_follow).performClick();
		TestHost.waitFor(() -> text(v, R.id.btn_follow).equals("Follow"));
		assertEquals("0", text(v, R.id.num_followers));

		// A new screen reads the state from the server, so "Follow" and 0 show the unfollow was
		// stored there and not only on screen.
		View again = openOthersProfile("201").getView();
		assertEquals("Follow", text(again, R.id.btn_follow));
		assertEquals("0", text(again, R.id.num_followers));
	}

	// ---- J18 ----

	@Test
	public void followersActivityListsFollowersOpensAndFollowsThem() {
		new Remote("201", "Asha Host");
		Remote cyra = new Remote("203", "Cyra Fan");
		// The fan follows 201 before the viewer, so the followers list holds both of them.
		cyra.post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		TestHost.signIn("202", "Ravi Viewer", "");
		ProfileActivity profile = openProfileActivity("201");
		profile.findViewById(R.id.btn_follow).performClick();
		TestHost.waitFor(() -> text(profile, R.id.btn_follow).equals("Unfollow"));

		profile.findViewById(R.id.ll_followers).performClick();
		Intent next = TestHost.nextActivity(profile);
		assertEquals(FollowersActivity.class.getName(), next.getComponent().getClassName());
		FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class, next).setup().get();
		RecyclerView list = (RecyclerView) followers.findViewById(R.id.follow_listView);
		// Two rows: the viewer, who just followed, and the earlier fan.
		TestHost.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Followers", text(followers, R.id.title_text));
		View own = list.getChildAt(0), cyraRow = list.getChildAt(1);
		assertEquals("Ravi Viewer", text(own, R.id.name_follow));
		// The viewer's own row hides the follow control, since nobody can follow themself.
		assertEquals(View.GONE, own.findViewById(R.id.isfollowe_image).getVisibility());
		assertEquals("Cyra Fan", text(cyraRow, R.id.name_follow));

		cyraRow.findViewById(R.id.ll_isfollowe).performClick();
		TestHost.waitFor(() -> "You are now following.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		cyraRow.findViewById(R.id.llname_follow).performClick();
		Intent cyraProfile = TestHost.nextActivity(followers);
		assertEquals(ProfileActivity.class.getName(), cyraProfile.getComponent().getClassName());
		ProfileActivity shown = open(cyraProfile);
		assertEquals("Cyra Fan", text(shown, R.id.pr_name));
		// The opened profile shows "Unfollow" because the tap above made the viewer follow this
		// fan.
		assertEquals("Unfollow", text(shown, R.id.btn_follow));

		followers.findViewById(R.id.back_btn).performClick();
		// Back leads to the profile of the user whose followers were shown.
		assertEquals("201", TestHost.nextActivity(followers).getStringExtra("UserProfileId"));
	}

	@Test
	public void followersActivityDropsThePlaceholderOfAPageWithNoRecords() {
		new Remote("201", "Asha Host");
		Remote[] fans = new Remote[22];
		// 22 users follow 201, enough for the list to need more than two pages.
		for (int i = 0; i < 22; i++) {
			(fans[i] = new Remote(String.valueOf(301 + i), "Fan " + i)).post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		}
		TestHost.signIn("202", "Ravi Viewer", "");
		FollowersActivity followers = openFollowers("201");
		RecyclerView list = (RecyclerView) followers.findViewById(R.id.follow_listView);
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20
				&& list.getAdapter().getItemViewType(19) == 1);
		// A second follow call by the same user unfollows, leaving 20 followers, so the page the
		// scroll asks for has no records.
		fans[0].post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		fans[1].post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		list.scrollToPosition(19);
		TestHost.waitFor(() -> "No Records Found!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The empty page adds no rows: the list keeps 20 entries and the same view type at its
		// end.
		assertEquals(20, list.getAdapter().getItemCount());
		assertEquals(1, list.getAdapter().getItemViewType(19));
	}

	@Test
	public void followersActivitySignsInAgainAndClosesItsDialogWhenThatFails() {
		new Remote("201", "Asha Host");
		new Remote("203", "Cyra Fan").post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		TestHost.signIn("202", "Ravi Viewer", "");
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		RecyclerView list = (RecyclerView) openFollowers("201").findViewById(R.id.follow_listView);
		TestHost.waitFor(() -> list.getChildCount() == 1);
		assertEquals("Cyra Fan", text(list.getChildAt(0), R.id.name_follow));

		TestHost.server().reset(); // the server no longer knows the user: the list and the sign-in answer "0"
		openFollowers("201");
		// The dialog must be closed once the failed sign-in ends the load.
		TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void followersComeTenAPageAndMoreOnScrolling() {
		new Remote("201", "Asha Host").createContest("Tea", "Coffee", "Which one?");
		for (int i = 1; i <= 22; i++) {
			new Remote(String.valueOf(300 + i), "Fan " + i).post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		}
		TestHost.signIn("202", "Ravi Viewer", "");
		Fragment others = openOthersProfile("201");
		// The count shows all 22 followers before the list is opened.
		assertEquals("22", text(others.getView(), R.id.num_followers));
		others.getView().findViewById(R.id.ll_followers).performClick();
		TestHost.idle();
		MainActivity main = (MainActivity) others.getActivity();
		// The followers fragment is looked up by its class name, the tag it is added under.
		Fragment followers = main.getSupportFragmentManager().findFragmentByTag("com.zalratec.contasty.ui.fragment.Frag_followers");
		RecyclerView list = (RecyclerView) followers.getView().findViewById(R.id.follow_listView);
		// page 1, and page 2 at once since the first rows reach the adapter's threshold of 5
		TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20
				&& list.getAdapter().getItemViewType(19) == 1);

		List<Integer> outside = MainScreenJobsTest.insertsOutside(list);
		list.scrollToPosition(19);
		// Scrolling to the end loads page 3, which brings the entries to 22.
		TestHost.waitFor(() -> list.getAdapter().getItemCount() == 22 && list.getAdapter().getItemViewType(21) == 1);
		assertEquals("[]", outside.toString()); // each row of page 3 is reported where it was added
		list.scrollToPosition(21);
		TestHost.waitFor(() -> "Fan 1".equals(text(list.findViewHolderForAdapterPosition(21), R.id.name_follow)));
		list.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.llname_follow).performClick();
		TestHost.idle();
		Fragment fan = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile);
		TestHost.waitFor(() -> fan.getView() != null && "Fan 1".equals(text(fan.getView(), R.id.pr_name)));
		// The fan has no contests, so the profile reports no_contest_found as a toast.
		TestHost.waitFor(() -> main.getString(R.string.no_contest_found).equals(ShadowToast.getTextOfLatestToast()));

		// back on the followers: all rows fetched so far; back on the profile: its contests
		fan.getView().findViewById(R.id.back_btn).performClick();
		TestHost.idle();
		RecyclerView back = (RecyclerView) followers.getView().findViewById(R.id.follow_listView);
		// Coming back keeps every row fetched so far instead of loading from page 1 again.
		assertEquals(22, back.getAdapter().getItemCount());
		followers.getView().findViewById(R.id.back_btn).performClick();
		TestHost.idle();
		RecyclerView contests = (RecyclerView) others.getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> contests.getChildCount() == 1);
		others.getView().findViewById(R.id.btn_follow).performClick();
		TestHost.waitFor(() -> text(others.getView(), R.id.btn_follow).equals("Unfollow"));
		// leaving the profile leaves no part of it behind
		others.getView().findViewById(R.id.back_btn).performClick();
		TestHost.idle();
		// No contests fragment remains in the fragment manager once the profile is left.
		assertNull(main.getSupportFragmentManager().findFragmentByTag(FragUserContests.class.getName()));
		// The 22 fans plus the viewer's follow give 23; the count is read through a Remote signed
		// in as 202.
		assertEquals("23", new Remote("202", null).post("user-profile-v2", "profileid", "201").optJSONObject(0).optString("FollowersCount"));
	}

	@Test
	public void followersListSignsInAgainOnceTheSessionHasEnded() throws Exception {
		new Remote("201", "Asha Host");
		new Remote("203", "Cyra Fan").post("follow-unfollow-friend", "useridtofollowunfollow", "201");
		TestHost.signIn("202", "Ravi Viewer", "");
		Fragment others = openOthersProfile("201");
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		others.getView().findViewById(R.id.ll_followers).performClick();
		TestHost.idle();
		Fragment followers = others.getFragmentManager().findFragmentByTag(Frag_followers.class.getName());
		RecyclerView list = (RecyclerView) followers.getView().findViewById(R.id.follow_listView);
		TestHost.waitFor(() -> list.getChildCount() == 1);
		followers.getView().findViewById(R.id.back_btn).performClick();
		TestHost.idle();

		// again, and the network drops once the list has answered its re-login code: the dialog closes
		List<Runnable> background = new ArrayList<>();
		// Each AsyncTask's background work is appended to the list instead of running, so the
		// steps below run the tasks one by one.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		others.getView().findViewById(R.id.ll_followers).performClick();
		TestHost.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first held task is the list request, which answers with the re-login code and so
		// queues a sign-in.
		runOne(background);
		// The server is cut off before the sign-in runs, so that request fails and the dialog has
		// to close.
		TestHost.server().unreachable(true);
		runOne(background);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingProfileOrFollowersBeforeTheirAnswerEndsQuietly() {
		new Remote("201", "Asha Host");
		TestHost.signIn("202", "Ravi Viewer", "");
		Intent intent = new Intent(app, MainActivity.class).putExtra("UserProfileId", "201");
		// Background work is held, so the activity can be destroyed before any answer is
		// processed.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
		// The held answers run only after the screen is gone; the test passes as long as nothing
		// throws.
		background.runAll();
		TestHost.idle();

		// The executor is cleared so the profile loads while the screen is alive.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Fragment others = main.get().getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile);
		TestHost.waitFor(() -> text(others.getView(), R.id.pr_name).length() > 0);
		// Held again, so the followers answer below is processed only after the activity is
		// destroyed.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// no one follows Asha: the list answers "no records" after the screen has gone
		others.getView().findViewById(R.id.ll_followers).performClick();
		TestHost.idle();
		main.pause().stop().destroy();
		background.runAll();
		TestHost.idle();
	}

	// ---- J19 ----

	@Test
	public void editProfileSavesAndTheProfileShowsTheNewValues() {
		TestHost.signIn("202", "Ravi Viewer", "");
		ProfileActivity profile = openProfileActivity("202");
		// On one's own profile the follow button reads "Edit Profile" and opens the editor.
		assertEquals("Edit Profile", text(profile, R.id.btn_follow));
		EditProfileActivity edit = openEditor(profile);
		// An empty name is refused on the screen with err_user_name.
		setText(edit, R.id.name_edittxt, "");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals(edit.getString(R.string.err_user_name), error(edit, R.id.name_edittxt));

		setText(edit, R.id.name_edittxt, "Ravi Editor");
		setText(edit, R.id.website_edittxt, "ravi.example.com");
		setText(edit, R.id.email_edittxt, "ravi@example.com");
		setText(edit, R.id.phone_edittxt, "9876543210");
		setText(edit, R.id.livingcity_editText, "Nagpur");
		((Spinner) edit.findViewById(R.id.spinner)).setSelection(2);
		edit.findViewById(R.id.save_btn).performClick();
		TestHost.waitFor(edit::isFinishing);
		assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Robolectric does not pass results back by itself, so the editor's result is handed to
		// the profile explicitly.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Ravi Editor", text(profile, R.id.pr_name));

		// Reopening loads the profile from the server, so each value checked there must have been
		// saved.
		EditProfileActivity again = openEditor(openProfileActivity("202"));
		assertEquals("Ravi Editor", text(again, R.id.name_edittxt));
		assertEquals("Nagpur", text(again, R.id.livingcity_editText));
		assertEquals("9876543210", text(again, R.id.phone_edittxt));
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
	}

	@Test
	public void editProfileSignsInAgainWhenTheSessionEndedAndReturnsTheSavedUser() {
		TestHost.signIn("202", "Ravi Viewer", "");
		EditProfileActivity edit = openEditor(openProfileActivity("202"));
		setText(edit, R.id.name_edittxt, "Ravi Again");
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		edit.findViewById(R.id.save_btn).performClick();
		// one main-looper task at a time, so the result is read as the screen closes
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 60000; !edit.isFinishing() && System.currentTimeMillis() < end; ) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The returned user carries the new name, so the result is built from the saved data.
		assertEquals("Ravi Again", ((UserInfo) shadowOf(edit).getResultIntent().getParcelableExtra("savedUser")).getName());
	}

	@Test
	public void invalidEmailIsRefusedBeforeAnythingIsSent() {
		TestHost.signIn("202", "Ravi Viewer", "");
		ProfileActivity profile = openProfileActivity("202");
		EditProfileActivity edit = openEditor(profile);
		setText(edit, R.id.name_edittxt, "Ravi Changed");
		setText(edit, R.id.email_edittxt, "ravi@@example");
		edit.findViewById(R.id.save_btn).performClick();
		// The editor stays open after the back press, and the email error remains on the field.
		edit.onBackPressed();
		TestHost.idle();
		assertEquals(edit.getString(R.string.err_email2), error(edit, R.id.email_edittxt));
		assertFalse(edit.isFinishing());
		// The server still holds the old name, so nothing was saved.
		assertEquals("Ravi Viewer", text(openProfileActivity("202"), R.id.pr_name));
	}

	// ---- J20 ----

	@Test
	public void facebookFriendsAreUploadedAfterSignUpAndTheirContestsShow() throws Exception {
		Remote bo = new Remote("401", "Bo Friend");
		bo.createContest("Hills", "Sea", "Holiday?");
		// The third argument gives friends as id:name pairs separated by commas; 401 is a real
		// user and 403 is not.
		Intent language = TestHost.signIn("402", "Meera New", "401:Bo Friend,403:Cy Friend");
		LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
		// Choosing English and pressing next finishes sign-up and starts MainActivity, which
		// starts the upload service.
		lang.findViewById(R.id.english).performClick();
		lang.findViewById(R.id.next).performClick();
		assertEquals(MainActivity.class.getName(), TestHost.nextActivity(lang).getComponent().getClassName());
		assertTrue(TestHost.runStartedServices() > 0);
		TestHost.waitFor(() -> app.getSharedPreferences("FacebookFriends", 0).contains("friendsId"));
		// Both friend ids are stored as a JSON array in the FacebookFriends preferences, including
		// the one the server does not know.
		assertEquals("[\"401\",\"403\"]", app.getSharedPreferences("FacebookFriends", 0).getString("friendsId", ""));

		// the server now counts them as friends: Meera's friends' contests hold Bo's contest
		JSONArray rows = new Remote("402", null).post("friends-contest-list-v2", "pagenum", "1", "pagesize", "10");
		assertEquals("Hills", rows.getJSONObject(0).getString("FirstTitle"));
		assertEquals("2", rows.getJSONObject(rows.length() - 1).getString("Result"));
	}

	// ---- helpers ----

	/** Runs the first held background task on a thread of its own, then its answer on the main thread. */
	private static void runOne(List<Runnable> background) throws InterruptedException {
		// Tasks run in the order they were held; join waits for the task, and idle then runs the
		// main-thread part it posted.
		Thread worker = new Thread(background.remove(0));
		worker.start();
		worker.join();
		TestHost.idle();
	}

	private ProfileActivity openProfileActivity(String userId) {
		// The profile is opened for the given user id through the UserProfileId extra.
		return open(new Intent(app, ProfileActivity.class).putExtra("UserProfileId", userId));
	}

	private ProfileActivity open(Intent intent) {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		// Setup returns before the profile data arrives, so the name is awaited.
		TestHost.waitFor(() -> text(profile, R.id.pr_name).length() > 0);
		return profile;
	}

	/** Frag_others_profile as MainActivity shows it for a profile id (e.g. from a notification). */
	private Fragment openOthersProfile(String userId) {
		// MainActivity opens Frag_others_profile for a UserProfileId extra, as when it is opened
		// from a notification.
		Intent intent = new Intent(app, MainActivity.class).putExtra("UserProfileId", userId);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestHost.idle();
		Fragment frag = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile);
		// The fragment's view and the user's name both arrive after setup, so both are awaited.
		TestHost.waitFor(() -> frag.getView() != null && text(frag.getView(), R.id.pr_name).length() > 0);
		return frag;
	}

	private FollowersActivity openFollowers(String userId) {
		// isFollower set to true asks for the followers of the given profile.
		Intent intent = new Intent(app, FollowersActivity.class).putExtra("profileId", userId).putExtra("isFollower", true);
		return Robolectric.buildActivity(FollowersActivity.class, intent).setup().get();
	}

	private EditProfileActivity openEditor(ProfileActivity profile) {
		profile.findViewById(R.id.btn_follow).performClick();
		// peek leaves the intent queued, so a later getNextStartedActivityForResult can still read
		// it when the result is handed back.
		Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
		assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
		// The editor receives the current user as a UserInfo parcelable under "currentUser".
		assertTrue(intent.getParcelableExtra("currentUser") instanceof UserInfo);
		return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		// A null view gives an empty string, so polls made before the view exists keep waiting
		// instead of failing.
		return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(RecyclerView.ViewHolder row, int id) {
		// An unbound row gives an empty string, for the same reason.
		return row == null ? "" : text(row.itemView, id);
	}

	private static void setText(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// null means the field has no error.
		return error == null ? null : error.toString();
	}

	/** Another user of the server replacement, acting through its HTTP calls with its own session. */
	private static final class Remote {
		/**
		 * One HTTP client is shared by all Remotes; each Remote keeps its own cookie, so sessions
		 * stay apart.
		 */
		private static final HttpClient HTTP = HttpClient.newHttpClient();
		private String cookie = "";

		/** Signs up (or, with no name, signs in) the user. */
		Remote(String id, String name) {
			// With no name the user only signs in, which needs an account created earlier.
			if (name == null) {
				post("login-user", "fbnumid", id);
			} else {
				post("user-signup-v2", "fbnumid", id, "name", name, "gender", "male");
			}
		}

		/** Creates a contest with two small pictures; returns its URL. */
		String createContest(String first, String second, String question) {
			// Six fixed bytes, Base64-encoded, serve as the uploaded picture for both contest
			// images.
			String picture = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
			post("image-in-buffer", "image", picture, "imageid", "1");
			post("image-in-buffer", "image", picture, "imageid", "2");
			try {
				// Both pictures are buffered first, since creating the contest uses the two
				// buffered images.
				JSONArray answer = post("createcontest", "contestpunchline", question, "firsttitle", first,
						"secondtitle", second, "useridentity", "", "allowedvotesperip", "-1", "isprivatecontest", "0");
				// The server answers with a JSON array whose last object's Result holds the new
				// contest's URL.
				return answer.getJSONObject(answer.length() - 1).getString("Result");
			} catch (Exception e) {
				// Checked exceptions are wrapped so callers need no throws clause.
				throw new IllegalStateException(e);
			}
		}

		JSONArray post(String call, String... kv) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				// Keys and values alternate, and each value is URL-encoded in UTF-8 as in a form
				// post.
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
			}
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestHost.server().url() + "/app/" + call + ".asp"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString()));
			if (!cookie.isEmpty()) {
				request.header("Cookie", cookie);
			}
			try {
				HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
				// Only the name=value part of Set-Cookie is kept and sent on the next call of this
				// Remote.
				response.headers().firstValue("Set-Cookie").ifPresent(c -> cookie = c.split(";")[0]);
				// The body must be a JSON array; any other body, or a failed request, ends in
				// IllegalStateException.
				return new JSONArray(response.body());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
