/*
 * Robolectric tests of the main screen: the new and friends' contest tabs, drawer lists,
 * scoreboard, profile and the background refresh services. Other users and their contests are made
 * by posting form calls straight to the shared AppServer, each with the cookie that user's sign-up
 * returned. The app's own user is signed in through TestHost and MainActivity is opened by
 * openMain. setUp resets the server and the app's static lists in CConstantVariables, because
 * those carry over between tests. The helpers find tabs among the home fragment's children, click
 * the tab strip, open the drawer by drawing frames, send pull-to-refresh gestures and count
 * adapter rows. The server's unreachable switch simulates outages.
 */
package com.zalratec.contasty.jobs;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.ui.activity.EditProfileActivity;
import com.zalratec.contasty.ui.activity.LanguageActivity;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.FragUserContests;
import com.zalratec.contasty.ui.fragment.Frag_friends_contest;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.ui.fragment.Frag_new_contest;
import com.zalratec.contasty.ui.fragment.Frag_profile;
import com.zalratec.contasty.ui.fragment.Frag_score_contest;
import com.zalratec.contasty.ui.fragment.HomeNavigationDrawerFragment;
import com.zalratec.contasty.ui.services.CoinsIntentService;
import com.zalratec.contasty.ui.services.FetchRecordsFromServer;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6, J7, J9, J10, J11, J12: the main screen's tabs, drawer lists, scoreboard and background refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * Used both as server user ids and in the "id:name" entries of the friends list passed to
	 * sign-in.
	 */
	private static final String ME = "200", FRIEND = "300";
	/**
	 * Base64 image data posted as both pictures of every contest that createContests makes.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private AppServer server;
	/**
	 * A client with no cookie handler: each call carries only the cookie passed to post, so these
	 * calls leave the app's session alone.
	 */
	private final HttpClient http = HttpClient.newHttpClient();

	@Before
	public void setUp() {
		server = TestHost.server();
		// Server state is reset and the app's static lists and counters cleared, because statics
		// set by one test would otherwise show in the next test's lists.
		server.reset();
		CConstantVariables.listNewContestData = new ArrayList<>();
		CConstantVariables.listFriendsContestData = new ArrayList<>();
		CConstantVariables.listMyContestData = new ArrayList<>();
		CConstantVariables.listIVotedContestData = new ArrayList<>();
		CConstantVariables.listPopularVotesContestData = new ArrayList<>();
		CConstantVariables.listFacebookComments.clear();
		CConstantVariables.friendsScoreData = null;
		CConstantVariables.totalContestForNewContestData = 0;
		CConstantVariables.totalContestForFriend = 0;
		CConstantVariables.isListScrolled = false;
		CConstantVariables.inviteFriendsFromContactsLayout = 1;
	}

	@Test
	public void newContestsPageRefreshOpenInviteAndCreate() throws Exception {
		String other = user(FRIEND, "Other Person");
		// Twelve contests with a page of 10 means the first page runs from N12 down to N3, newest
		// first.
		createContests(other, "N", 12);
		MainActivity main = openMain(ME, "Me Myself", "");
		Frag_new_contest tab = tab(main, Frag_new_contest.class);
		RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(list) == 10);
		assertEquals("N12", firstTitle(list, 0));

		// Scrolling far past the end asks for the next page. The count of 11 is the 10 rows plus
		// the progress row.
		list.scrollBy(0, 100000);
		assertEquals(11, count(list));
		assertEquals(0, list.getAdapter().getItemViewType(10)); // the progress row
		// The second page adds the remaining two contests.
		TestHost.waitFor(() -> count(list) == 12);
		list.scrollBy(0, 100000); // at the end: nothing more to load

		// One more contest is created, then the list is pulled from the top. The reload shows the
		// first page of 10 again, now starting with Fresh1.
		createContests(other, "Fresh", 1);
		list.scrollToPosition(0);
		TestHost.idle();
		pull(tab.getView().findViewById(R.id.swipeRefreshLayout));
		TestHost.waitFor(() -> count(list) == 10 && "Fresh1".equals(firstTitle(list, 0)));
		// after the pull, the next page still loads on scroll
		list.scrollBy(0, 100000);
		// 13 contests in all: the scroll after the pull still loads the rest.
		TestHost.waitFor(() -> count(list) == 13);

		tab.getView().findViewById(R.id.btnInviteFriends).performClick();
		// The invite button shares through ACTION_SEND, and closing the notice hides its layout.
		assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
		tab.getView().findViewById(R.id.imgCancel).performClick();
		assertEquals(View.GONE, tab.getView().findViewById(R.id.layNotificationForInvite).getVisibility());

		// The floating button switches the pager to item 2, the create tab.
		tab.getView().findViewById(R.id.fabCreateContest).performClick();
		TestHost.idle();
		assertEquals(2, home(main).viewPager.getCurrentItem());

		// the toolbar follows the selected tab: its title, the settings button on the create tab only
		View bar = main.findViewById(R.id.app_bar);
		clickTab(main, 3);
		assertEquals(main.getString(R.string.scoreboard_frag), text(bar, R.id.tvAppName));
		assertEquals(View.GONE, bar.findViewById(R.id.btnsetting).getVisibility());
		clickTab(main, 2);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.btnsetting).getVisibility());
		clickTab(main, 0);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.imgAppName).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.btnsetting).getVisibility());
		// Back on the first tab the list is looked up again, and it still holds all 13 rows.
		RecyclerView again = (RecyclerView) tab(main, Frag_new_contest.class).getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(again) == 13);
		again.scrollToPosition(0);
		TestHost.idle();
		// Row 1 is N12 (row 0 is Fresh1, contest 13). That is why the voting URL ends in id=12.
		again.findViewHolderForAdapterPosition(1).itemView.performClick();
		TestHost.idle();
		assertEquals(server.url() + "/v/?id=12", votingUrl(main));
	}

	@Test
	public void friendsContestsListAndPullToRefresh() throws Exception {
		String friend = user(FRIEND, "Other Person");
		createContests(friend, "F", 3);
		// A stranger's contests must not show: the friends' tab only lists the 3 from the friend
		// named at sign-in.
		createContests(user("400", "Stranger"), "S", 2);
		MainActivity main = openMain(ME, "Me Myself", FRIEND + ":Other Person");
		clickTab(main, 1);
		Frag_friends_contest tab = tab(main, Frag_friends_contest.class);
		RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(list) == 3);
		assertEquals("F3", firstTitle(list, 0));

		createContests(friend, "Later", 1);
		pull(tab.getView().findViewById(R.id.swipeRefreshLayout));
		TestHost.waitFor(() -> count(list) == 4 && "Later1".equals(firstTitle(list, 0)));
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		TestHost.idle();
		// Later1 is the sixth contest created (F1 to F3, S1 and S2 came before it), so its voting
		// URL has id=6.
		assertEquals(server.url() + "/v/?id=6", votingUrl(main));
	}

	@Test
	public void scoreboardAsksForFriendsThenPagesHighlightsAndOpensProfiles() throws Exception {
		StringBuilder friends = new StringBuilder();
		// Eleven friends with ids 301 to 311, named F01 Friend to F11 Friend. Only friend 303
		// creates contests.
		for (int i = 1; i <= 11; i++) {
			String id = String.valueOf(300 + i);
			String cookie = user(id, String.format("F%02d Friend", i));
			if (i == 3) {
				createContests(cookie, "P", 5); // 50 coins: Pro
			}
			friends.append(i == 1 ? "" : ",").append(id).append(":F").append(i);
		}
		MainActivity main = openMain(ME, "Me Myself", friends.toString());
		// The friend-permission flag is cleared first, so the later "1" shows the scoreboard set
		// it.
		CUtils.saveStringData(main, CConstantVariables.isUserFriendPermissionAvailable, "0");
		clickTab(main, 3);
		ListView list = (ListView) tab(main, Frag_score_contest.class).getView().findViewById(R.id.listView);
		// Eleven friends plus the user make 12 scoreboard rows. The first page shows 10, and the
		// top row is the friend with the most coins.
		TestHost.waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals("1", CUtils.getStringData(main, CConstantVariables.isUserFriendPermissionAvailable, ""));
		View top = list.getChildAt(0);
		assertEquals("F03", text(top, R.id.friend_name));
		assertEquals("50", text(top, R.id.coins_textview));
		assertEquals(R.drawable.pro, shadowOf(((ImageView) top.findViewById(R.id.crown_image)).getDrawable()).getCreatedFromResId());

		while (list.canScrollList(1)) {
			list.scrollListBy(200);
		}
		// Scrolling to the end loads the remaining 2 rows.
		TestHost.waitFor(() -> rows(list) == 12);
		View mine = row(list, "Me");
		// The user's own row is light yellow, and the other rows stay white.
		assertEquals(main.getResources().getColor(R.color.light_yellow), ((ColorDrawable) mine.getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.white), ((ColorDrawable) top.getBackground()).getColor());

		mine.performClick();
		TestHost.idle();
		// Clicking one's own row switches the pager to the profile tab, item 4.
		assertEquals(4, home(main).viewPager.getCurrentItem());

		clickTab(main, 3);
		ListView again = (ListView) tab(main, Frag_score_contest.class).getView().findViewById(R.id.listView);
		TestHost.waitFor(() -> again.getAdapter() != null && rows(again) == 10);
		// A friend's row opens the others-profile fragment for that friend's id.
		row(again, "F03").performClick();
		TestHost.idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile));
		assertEquals("303", CConstantVariables.profileId);
	}

	// J9 mend: a page that fails in an outage adds no rows (none of the previous page again).
	@Test
	public void scoreboardPageFailedInAnOutageAddsNoRows() throws Exception {
		StringBuilder friends = new StringBuilder();
		// 21 friends plus the user make 22 rows, paged as 10, 10 and 2. The third page is the one
		// asked for during the outage.
		for (int i = 1; i <= 21; i++) {
			user(String.valueOf(300 + i), "F" + i);
			friends.append(i == 1 ? "" : ",").append(300 + i).append(":F").append(i);
		}
		MainActivity main = openMain(ME, "Me Myself", friends.toString());
		clickTab(main, 3);
		ListView list = (ListView) tab(main, Frag_score_contest.class).getView().findViewById(R.id.listView);
		TestHost.waitFor(() -> list.getAdapter() != null && rows(list) == 10);
		scrollToEnd(list);
		TestHost.waitFor(() -> rows(list) == 20);
		server.unreachable(true);
		scrollToEnd(list);
		// Waits until the adapter's count matches the wrapped rows, meaning the pending row is
		// gone, or until rows beyond 20 show up. The assert then requires the first case.
		TestHost.waitFor(() -> list.getAdapter().getCount() == rows(list) || rows(list) > 20);
		assertEquals(20, list.getAdapter().getCount());
		server.unreachable(false);
	}

	@Test
	public void scoreboardAndProfileTabsLeftBeforeTheirAnswersEndQuietly() throws Exception {
		MainActivity first = openMain(ME, "Me Myself", "");
		CUtils.saveStringData(first, CConstantVariables.isUserFriendPermissionAvailable, "1");
		// The paused executor holds the activity's AsyncTasks, so they can be run only after that
		// activity has been destroyed.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A second activity opens on the scoreboard tab and goes through pause, stop and destroy
		// before any of its requests runs.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("SelectedFragment", 3))
				.setup().pause().stop().destroy();
		// the leaderboard and profile requests fail after the user has left the app
		server.unreachable(true);
		// The held tasks run against an unreachable server. The test passes as long as nothing
		// throws.
		background.runAll();
		TestHost.idle();
	}

	@Test
	public void ownProfileShowsCountsAndContestsAndOpensEditProfile() throws Exception {
		createContests(user(ME, "Me Myself"), "M", 5);
		// The friend follows the user, which gives 1 follower and 0 following.
		post(user(FRIEND, "Other Person"), "follow-unfollow-friend", "useridtofollowunfollow", ME);
		MainActivity main = openMain(ME, "Me Myself", "");
		clickTab(main, 4);
		View profile = tab(main, Frag_profile.class).getView();
		TestHost.waitFor(() -> text(profile, R.id.pr_name).equals("Me Myself"));
		// Five contests give 50 coins and the Pro level, as for friend 303 on the scoreboard.
		assertEquals("50", text(profile, R.id.pr_coins));
		assertEquals("Pro", text(profile, R.id.pr_level));
		assertEquals("1", text(profile, R.id.num_followers));
		assertEquals("0", text(profile, R.id.num_following));
		Fragment contests = tab(main, Frag_profile.class).getChildFragmentManager().findFragmentByTag(FragUserContests.class.getName());
		RecyclerView list = (RecyclerView) contests.getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(list) == 5);
		assertEquals("M5", firstTitle(list, 0));

		// On one's own profile this button opens EditProfileActivity rather than following.
		profile.findViewById(R.id.btn_follow).performClick();
		assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the profile screen given another user's id shows that user
		Frag_profile theirs = new Frag_profile();
		Bundle args = new Bundle();
		args.putString("UserProfileId", FRIEND);
		theirs.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentHolder, theirs).commit();
		TestHost.idle();
		TestHost.waitFor(() -> text(theirs.getView(), R.id.pr_name).equals("Other Person"));
		// The user does not follow this person, so the button offers to follow.
		assertEquals("Follow", text(theirs.getView(), R.id.btn_follow));
	}

	@Test
	public void drawerHeaderAndContestLists() throws Exception {
		String me = user(ME, "Me Myself");
		createContests(me, "Mine", 2);
		createContests(user(FRIEND, "Other Person"), "Theirs", 2);
		// The user votes on contest 3, Theirs1, so it appears in the voted list and leads the
		// popular list.
		post(me, "update-voting-data", "VoterResponse", "0", "ContestId", "3");
		MainActivity main = openMain(ME, "Me Myself", "");
		openDrawer(main);
		assertEquals("Me Myself", text(main.getWindow().getDecorView(), R.id.tvProfileName));
		assertEquals(main.getString(R.string.coins) + " : 25", text(main.getWindow().getDecorView(), R.id.tvCoins));
		assertEquals("Newbie", text(main.getWindow().getDecorView(), R.id.tvCategory));

		// Each row holds: drawer position, fragment tag, expected row count, first title and
		// voting URL path.
		String[][] lists = {{"0", CConstantVariables.myContestFrag, "2", "Mine2", "/v/?id=2"},
				{"6", CConstantVariables.iVotedContestFrag, "1", "Theirs1", "/v/?id=3"},
				{"5", CConstantVariables.popularContestFrag, "4", "Theirs1", "/v/?id=3"}};
		for (String[] l : lists) {
			drawerRow(main, Integer.parseInt(l[0])).performClick();
			TestHost.idle();
			RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(l[1]).getView().findViewById(R.id.rvMyContestLists);
			TestHost.waitFor(() -> count(list) == Integer.parseInt(l[2]));
			assertEquals(l[3], firstTitle(list, 0));
			list.findViewHolderForAdapterPosition(0).itemView.performClick();
			TestHost.idle();
			assertEquals(server.url() + l[4], votingUrl(main));
		}
		// popular again, shown from the cache; a refresh that cannot reach the server keeps it
		drawerRow(main, 5).performClick();
		TestHost.idle();
		View popular = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.popularContestFrag).getView();
		server.unreachable(true);
		ShadowToast.reset();
		pull(popular.findViewById(R.id.swipeRefreshLayout));
		TestHost.waitFor(() -> main.getString(R.string.error_my_contest_0).equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh keeps all 4 cached rows.
		assertEquals(4, count((RecyclerView) popular.findViewById(R.id.rvMyContestLists)));
	}

	@Test
	public void backgroundRefreshStoresCoinsBroadcastsPopularPushesAndPrefetchesComments() throws Exception {
		String friend = user(FRIEND, "Other Person");
		createContests(friend, "C", 1);
		MainActivity main = openMain(ME, "Me Myself", "");
		// Screen 0 (at sign-in): coins and level, the push token (the service runs on its own thread).
		TestHost.waitFor(() -> CUtils.getBooleanData(main, CConstantVariables.IsRegistrationIdSendToServer, false));
		assertEquals("0", CUtils.getStringData(main, CConstantVariables.UserTotalCoins, ""));
		assertEquals("Newbie", CUtils.getStringData(main, CConstantVariables.UserCurrentRank, ""));

		drawerRow(main, 5).performClick();
		TestHost.idle();
		RecyclerView popular = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.popularContestFrag).getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(popular) == 1);
		createContests(friend, "C", 1);
		// Screen id 11 refreshes the popular list. runStartedServices runs the service it started,
		// and the open list gains the new contest.
		CUtils.FetchAllRecordsFromServer(main, 11);
		TestHost.runStartedServices();
		TestHost.waitFor(() -> count(popular) == 2);
		// After the session ended the service signs in again and keeps every row of the retry.
		createContests(friend, "C", 1);
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		CUtils.FetchAllRecordsFromServer(main, 11);
		TestHost.runStartedServices();
		TestHost.waitFor(() -> count(popular) == 3);

		// The user's vote on contest 1 raises the stored coins from 0 to 5 once screen 12
		// refreshes them.
		post(user(ME, "Me Myself"), "update-voting-data", "VoterResponse", "1", "ContestId", "1");
		CUtils.FetchAllRecordsFromServer(main, 12);
		Map<String, String> push = new HashMap<>();
		push.put("voteruserid", ME);
		push.put("contestid", "1");
		push.put("contestcreatoruserid", FRIEND);
		push.put("isapicall", "1");
		// The push parameters are read from this static field by screen 14. The server records one
		// push whose link is the contest's voting URL.
		CConstantVariables.paramsForSendPushNotification = push;
		CUtils.FetchAllRecordsFromServer(main, 14);
		post(friend, "update-commenttext", "contestid", "1", "commenttext", "Nice one");
		// Screen 19, given a contest id, caches that contest's comments in listFacebookComments
		// under the id.
		CUtils.FetchAllRecordsFromServerWithData(main, 19, "1");
		TestHost.runStartedServices();
		TestHost.waitFor(() -> "5".equals(CUtils.getStringData(main, CConstantVariables.UserTotalCoins, ""))
				&& server.pushes().size() == 1 && CConstantVariables.listFacebookComments.containsKey("1"));
		assertEquals(server.url() + "/v/?id=1", server.pushes().get(0).get("link"));
		assertEquals("Nice one", CConstantVariables.listFacebookComments.get("1").get(0).getComment());

		// A second contest's comments are cached beside the first's; a followed friend's contests load.
		post(friend, "update-commenttext", "contestid", "2", "commenttext", "Second");
		CUtils.FetchAllRecordsFromServerWithData(main, 19, "2");
		post(user(ME, "Me Myself"), "follow-unfollow-friend", "useridtofollowunfollow", FRIEND);
		// Once the user follows the friend, screen 16 loads the friend's 3 contests into
		// listFriendsContestData.
		CUtils.FetchAllRecordsFromServer(main, 16);
		TestHost.runStartedServices();
		TestHost.waitFor(() -> CConstantVariables.listFacebookComments.containsKey("2") && CConstantVariables.listFriendsContestData.size() == 3);

		// A coins request that fails keeps the stored coins and level.
		String level = CUtils.getStringData(main, CConstantVariables.UserCurrentRank, "");
		server.unreachable(true);
		// The fetch service for screen 12 and the coins service are started directly during the
		// outage. Each is waited on until it stops itself.
		Intent coins = new Intent(main, FetchRecordsFromServer.class).putExtra(CConstantVariables.screenIdForStartServiceToFetchRecordsFromServer, 12);
		for (Service s : new Service[]{Robolectric.buildService(FetchRecordsFromServer.class, coins).create().startCommand(0, 1).get(),
				Robolectric.buildService(CoinsIntentService.class).create().startCommand(0, 1).get()}) {
			TestHost.waitFor(() -> shadowOf(s).isStoppedBySelf());
		}
		assertEquals("5", CUtils.getStringData(main, CConstantVariables.UserTotalCoins, ""));
		assertEquals(level, CUtils.getStringData(main, CConstantVariables.UserCurrentRank, ""));
	}

	@Test
	public void pagingStopsAtTotalRecordCount() throws Exception {
		// Eleven contests: the second page adds one real row and no progress row, because 11 is
		// the total.
		createContests(user(ME, "Me Myself"), "M", 11);
		MainActivity main = openMain(ME, "Me Myself", "");
		drawerRow(main, 0).performClick();
		TestHost.idle();
		RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.myContestFrag).getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(list) == 10);
		list.scrollBy(0, 100000);
		// The last row has view type 1, a contest row, so the list ends there.
		TestHost.waitFor(() -> count(list) == 11 && list.getAdapter().getItemViewType(10) == 1);
		TestHost.idle();
		// A further scroll at the total asks for nothing, so the count stays 11.
		list.scrollBy(0, 100000);
		TestHost.idle();
		assertEquals(11, count(list));
		assertEquals(1, list.getAdapter().getItemViewType(10));
	}

	@Test
	public void reLoginAnswerMakesTheListSignInAgainAndRetry() throws Exception {
		createContests(user(ME, "Me Myself"), "M", 2);
		TestHost.signIn(ME, "Me Myself", "");
		// The activity is built with no intent after a direct sign-in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.waitFor(() -> count((RecyclerView) tab(main, Frag_new_contest.class).getView().findViewById(R.id.rvMyContestLists)) == 2);
		// The session ends: the next list call answers its re-login code.
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		drawerRow(main, 0).performClick();
		TestHost.idle();
		RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.myContestFrag).getView().findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> count(list) == 2);
		// No activity was started, so the re-login happened without opening a sign-in screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void emptyContestListShowsItsMessage() throws Exception {
		MainActivity main = openMain(ME, "Me Myself", "");
		clickTab(main, 4);
		// A user with no contests gets the no-contest toast on the profile tab.
		TestHost.waitFor(() -> main.getString(R.string.no_contest_found).equals(ShadowToast.getTextOfLatestToast()));
		// the user leaves the list before its reply comes
		ShadowToast.reset();
		Fragment contests = new FragUserContests();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("userProfileId", ME);
		contests.setArguments(args);
		// The fragment is added and removed at once, so its reply arrives after it has left. The
		// toast still shows.
		main.getSupportFragmentManager().beginTransaction().add(contests, null).commitNow();
		main.getSupportFragmentManager().beginTransaction().remove(contests).commitNow();
		TestHost.waitFor(() -> main.getString(R.string.no_contest_found).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsReportAFailedPageRefreshAndAddPagesWithRowsShown() throws Exception {
		String me = user(ME, "Me Myself");
		createContests(me, "M", 11);
		createContests(user(FRIEND, "Other Person"), "F", 11);
		// The user votes on all 11 of the friend's contests (ids 12 to 22), which fills the voted
		// list.
		for (int id = 12; id <= 22; id++) {
			post(me, "update-voting-data", "VoterResponse", "1", "ContestId", String.valueOf(id));
		}
		MainActivity main = openMain(ME, "Me Myself", FRIEND + ":Other Person");
		// Screens in listScreen's numbering: 0 new, 1 friends', 2 own profile's, 3 my and 4 voted
		// contests.
		for (int screen = 0; screen < 5; screen++) {
			View view = listScreen(main, screen);
			RecyclerView list = (RecyclerView) view.findViewById(R.id.rvMyContestLists);
			TestHost.waitFor(() -> count(list) >= 10);
			if (screen != 2) { // (the profile's short list has loaded both pages by now)
				// the next page cannot be had: its loading row goes and the user is told
				server.unreachable(true);
				ShadowToast.reset();
				list.scrollBy(0, 100000);
				TestHost.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.error_my_contest_0)));
				// The failed page leaves the 10 rows without their loading row.
				assertEquals(10, count(list));
				server.unreachable(false);
				list.scrollBy(0, -300); // the next scroll to the end asks again
				list.scrollBy(0, 100000);
				// The retried page ends in a contest row, not a loading row.
				TestHost.waitFor(() -> count(list) > 10 && list.getAdapter().getItemViewType(count(list) - 1) == 1);
			}
			// a pull to refresh, and the user scrolls before its reply
			list.scrollToPosition(0);
			TestHost.idle();
			pull(view.findViewById(R.id.swipeRefreshLayout));
			long t = SystemClock.uptimeMillis(); // the finger is still on the list when the reply comes
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
			TestHost.waitFor(() -> count(list) >= 10);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
			// Only the new, friends' and my lists are checked here. The observer is attached after
			// the refresh, so it sees only the next page's inserts.
			if (screen == 0 || screen == 1 || screen == 3) {
				List<Integer> outside = insertsOutside(list);
				// The new list gains one page, 20 of its 22 contests. The friends' and my lists
				// show all 11.
				int all = screen == 0 ? 20 : 11;
				list.scrollBy(0, 100000);
				TestHost.waitFor(() -> count(list) == all && list.getAdapter().getItemViewType(all - 1) == 1);
				// Every insert the adapter reported lay within its own row count.
				assertEquals("[]", outside.toString());
			}
		}
	}

	// ---- helpers ----

	/** Signs in through the app and opens the main screen as the app does after sign-in. */
	private MainActivity openMain(String id, String name, String friends) {
		// TestHost.signIn returns the next screen's intent. If that is the language screen, its
		// next button is pressed to get the main screen's intent.
		Intent next = TestHost.signIn(id, name, friends);
		if (next.getComponent().getClassName().equals(LanguageActivity.class.getName())) {
			LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
			language.findViewById(R.id.next).performClick();
			next = TestHost.nextActivity(language);
		}
		TestHost.runStartedServices();
		// With friends given, the test waits until the friends are stored under "friendsId" before
		// the main screen opens.
		if (!friends.isEmpty()) {
			// GetFacebookFriends uploads the friends from the main thread once the service has run.
			android.content.SharedPreferences uploaded = RuntimeEnvironment.getApplication().getSharedPreferences("FacebookFriends", 0);
			TestHost.waitFor(() -> uploaded.contains("friendsId"));
		}
		// The activity is built from the intent the sign-in flow produced, then idled so its first
		// requests start.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestHost.idle();
		return main;
	}

	private static Frag_home home(MainActivity main) {
		return (Frag_home) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.homeFrag);
	}

	private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
		// Returns the first child fragment of the type that already has a view. Otherwise it
		// throws, so callers must open the tab first.
		for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static void clickTab(MainActivity main, int position) {
		// The strip is the first child of R.id.tab, and its children are the tabs in order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) home(main).getView().findViewById(R.id.tab)).getChildAt(0);
		strip.getChildAt(position).performClick();
		TestHost.idle();
	}

	private static void openDrawer(MainActivity main) {
		main.findViewById(R.id.button_menu).performClick();
		// The drawer slides in frame by frame as the screen is drawn.
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		// At most 100 frames of 16 ms, about 1.6 s. Each frame draws the window into an offscreen
		// 480x800 canvas, until the static isDrawerOpen turns true.
		for (int frame = 0; frame < 100 && !HomeNavigationDrawerFragment.isDrawerOpen; frame++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(screen);
		}
		TestHost.idle();
	}

	private static View drawerRow(MainActivity main, int position) {
		RecyclerView menu = (RecyclerView) main.findViewById(R.id.drawerList);
		// The row is scrolled into view first, because a ViewHolder is only found for rows that
		// have been laid out.
		menu.scrollToPosition(position);
		TestHost.idle();
		return menu.findViewHolderForAdapterPosition(position).itemView;
	}

	/** A user's pull-to-refresh gesture: down at the top of the list, drag down, release. */
	static void pull(View layout) {
		// The events are 20 ms apart at x=100. The finger goes down at y=10 and drags to 300
		// before lifting, far enough for the layout to count a pull.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** The screens of contest lists: 0 new, 1 friends', 2 own profile's, 3 my, 4 voted contests. */
	private static View listScreen(MainActivity main, int screen) {
		if (screen < 2) {
			clickTab(main, screen);
			return (screen == 0 ? tab(main, Frag_new_contest.class) : tab(main, Frag_friends_contest.class)).getView();
		}
		if (screen == 2) {
			clickTab(main, 4);
			Fragment[] contests = new Fragment[1];
			// The one-element array lets the lambda keep the fragment it found, so it can be
			// returned after the wait.
			TestHost.waitFor(() -> (contests[0] = tab(main, Frag_profile.class).getChildFragmentManager().findFragmentByTag(FragUserContests.class.getName())) != null && contests[0].getView() != null);
			return contests[0].getView();
		}
		// Drawer row 0 is my contests and row 6 the voted contests. The list view is then found
		// under that fragment's tag.
		drawerRow(main, screen == 3 ? 0 : 6).performClick();
		TestHost.idle();
		return main.getSupportFragmentManager().findFragmentByTag(screen == 3 ? CConstantVariables.myContestFrag : CConstantVariables.iVotedContestFrag).getView();
	}

	/** Collects the inserts the list's adapter reports at a position past its rows. */
	static List<Integer> insertsOutside(RecyclerView list) {
		List<Integer> outside = new ArrayList<>();
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int start, int n) {
				// An insert counts as outside when start + n exceeds the adapter's count at
				// notification time. For example, 2 rows at 10 with a count of 12 pass, while 2
				// rows at 11 are recorded.
				if (start + n > list.getAdapter().getItemCount()) {
					outside.add(start);
				}
			}
		});
		return outside;
	}

	private static int count(RecyclerView list) {
		// Zero before the adapter is set, so waits on a count can start before the list exists.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	private static String firstTitle(RecyclerView list, int position) {
		// Idling first lets pending layout bind rows. Null means the row at that position is not
		// laid out.
		TestHost.idle();
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
		return row == null ? null : text(row.itemView, R.id.tvFirstItemName);
	}

	private static String votingUrl(MainActivity main) {
		Fragment voting = main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.votingContestFrag);
		// The voting screen's URL comes from its arguments. It is null while no voting fragment is
		// shown.
		return voting == null ? null : voting.getArguments().getString("url");
	}

	/** Rows the scoreboard's adapter holds (the wrapped adapter, without the pending row). */
	private static int rows(ListView list) {
		// The EndlessAdapter's own count may include its pending row, so only the wrapped
		// adapter's count is taken.
		return ((com.zalratec.contasty.misc.EndlessAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls the list as a user does until the row of that name shows. */
	private static View row(ListView list, String name) {
		// Lets layout settle, scrolls to the top, then steps down 200 pixels at a time, checking
		// the visible rows by name. It throws once the end is reached without a match.
		frame();
		while (list.canScrollList(-1)) {
			list.scrollListBy(-200);
		}
		while (true) {
			for (int c = 0; c < list.getChildCount(); c++) {
				if (name.equals(text(list.getChildAt(c), R.id.friend_name))) {
					return list.getChildAt(c);
				}
			}
			if (!list.canScrollList(1)) {
				throw new AssertionError("no row " + name);
			}
			list.scrollListBy(200);
		}
	}

	private static void scrollToEnd(ListView list) {
		frame();
		while (list.canScrollList(1)) {
			list.scrollListBy(200);
		}
	}

	/** Lets the screen draw its next frames (layout after a scroll). */
	private static void frame() {
		// Runs the main looper for 100 ms, enough for the list to lay out after a scroll.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	private static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// An empty string when the view is absent, so a missing field fails an equals check
		// instead of throwing.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	// ---- the server replacement's own calls, as other users ----

	/** Signs the user up (or again) through the server's call; returns the session cookie. */
	private String user(String id, String name) throws Exception {
		// Sent without a cookie. Only the name=value part of Set-Cookie is kept, the text before
		// the first ';'. A reply with no Set-Cookie makes get() throw.
		return post(null, "user-signup-v2", "fbnumid", id, "name", name).headers().firstValue("Set-Cookie").get().split(";")[0];
	}

	private void createContests(String cookie, String prefix, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			// Both picture slots are filled before each createcontest. The titles are prefix plus
			// a count from 1, so the contest made last has the highest number.
			post(cookie, "image-in-buffer", "imageid", "1", "image", PNG);
			post(cookie, "image-in-buffer", "imageid", "2", "image", PNG);
			post(cookie, "createcontest", "firsttitle", prefix + i, "secondtitle", "B" + i, "contestpunchline", "Which " + i + "?");
		}
	}

	private HttpResponse<String> post(String cookie, String call, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form alternates names and values. Only values are URL-encoded. An odd-length form throws
		// when i + 1 runs past the end.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + "/app/" + call + ".asp"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		// A null cookie sends the call with no session, as sign-up needs.
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
