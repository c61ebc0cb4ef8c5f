/*
 * Robolectric tests of the contest screens: voting, sharing and saving the picture, comments, and
 * the who-voted list. Other users are played by Remote, which posts form requests straight to the
 * test server over HTTP with its own cookie to sign up, create contests, vote and comment. The
 * signed-in app user then opens a contest link with open(), which builds MainActivity with the
 * link as intent data and waits until the voting fragment shows a question. Helpers locate the
 * current fragment's views. Several tests swap the AsyncTask executor for a PausedExecutorService
 * to hold background answers until the screen is in the state under test, then set it back to
 * null.
 */
package com.zalratec.contasty.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.facebook.widget.WebDialog;
import com.zalratec.contasty.R;
import com.zalratec.contasty.misc.EndlessAdapter;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_Comments;
import com.zalratec.contasty.ui.fragment.Frag_voting_contest;
import com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J16: the voting screen, share and save, comments, who voted. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {
	/**
	 * Rebuilt in each setUp after TestHost.reset(), so the creator's sign-up is always on the
	 * freshly reset server.
	 */
	private Remote creator;

	@Before
	public void setUp() {
		TestHost.reset();
		creator = new Remote("c1", "Cora Maker");
	}

	// J13: load, vote, figures, toggle; a second user's vote moves them; voted -> results + next contest.
	@Test
	public void votingScreenLoadsVotesAndOffersNextContest() throws Exception {
		// createContest returns the contest link; this one is made first so it is the contest
		// offered next after voting on the second.
		String next = creator.createContest("Tea or coffee?", "Coffee", "Cake");
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		// One prior vote for Cat (side 0), so a Dog vote leaves the figures at 1 each, shown as
		// 50% and 50%.
		new Remote("v1", "Vic One").vote(url, 0);

		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		View v = votingView(main);
		assertEquals("Cat", text(v, R.id.tvContestantName1));
		assertEquals("Dog", text(v, R.id.tvContestantName2));
		assertEquals("Cora Maker", text(v, R.id.created_by));
		assertEquals("0 Comments", text(v, R.id.totalComments));

		v.findViewById(R.id.thumbVoteImage2).performClick();
		waitToast("Thanks for voting");
		assertEquals("50%", text(v, R.id.tvFirstContestantScore));
		assertEquals("50%", text(v, R.id.tvSecondContestantScore));
		assertEquals(View.GONE, v.findViewById(R.id.llThumbVote).getVisibility());
		// Tapping the scoring board switches from percentages to raw counts.
		v.findViewById(R.id.llScoringBoard).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.llScoringBoardForNumber).getVisibility());
		assertEquals("1", text(v, R.id.tvFirstContestantScoreNumber));
		assertEquals("1", text(v, R.id.tvSecondContestantScoreNumber));

		TestHost.signIn("u2", "Ulf Second", "");
		View second = votingView(open(url));
		second.findViewById(R.id.thumbVoteImage2).performClick();
		TestHost.waitFor(() -> second.findViewById(R.id.llThumbVote).getVisibility() == View.GONE);
		assertEquals("Thanks for voting", ShadowToast.getTextOfLatestToast());
		// After the second user's Dog vote the counts are Cat 1 and Dog 2: 1/3 = 33.3 rounds to
		// 33% and 2/3 = 66.7 rounds to 67%.
		assertEquals("33%", text(second, R.id.tvFirstContestantScore));
		assertEquals("67%", text(second, R.id.tvSecondContestantScore));

		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity again = open(url);
		View voted = votingView(again);
		// Reopening as a user who has already voted shows the results and the bottom popup that
		// offers the next contest.
		assertEquals(View.VISIBLE, voted.findViewById(R.id.llThumbHighOrLowPercentage).getVisibility());
		assertEquals("33%", text(voted, R.id.tvFirstContestantScore));
		assertEquals(View.VISIBLE, voted.findViewById(R.id.bottom_popup_layout).getVisibility());
		voted.findViewById(R.id.yes_btn).performClick();
		// Yes replaces the voting fragment, so the wait requires a different view as well as the
		// other contest's question.
		TestHost.waitFor(() -> votingView(again) != voted && "Tea or coffee?".equals(text(votingView(again), R.id.tvQuestionText)));
		// The offered contest's link is stored under contestUrlForVote.
		assertEquals(next, CUtils.getStringData(again, "contestUrlForVote", ""));
	}

	// J13: a rotation restores the voting screen the link opened; home and the link are not added again, and Back still works.
	@Test
	public void rotatedVotingScreenIsNotAddedAgain() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		TestHost.signIn("u1", "Uma Voter", "");
		Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(url));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
		TestHost.waitFor(() -> votingView(controller.get()) != null);
		// recreate() stands for a device rotation of the activity opened by the link.
		controller.recreate();
		TestHost.waitFor(() -> votingView(controller.get()) != null && "Cat".equals(text(votingView(controller.get()), R.id.tvContestantName1)));
		// One back stack entry shows the restored voting screen was not pushed again on top of
		// itself.
		assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
		// Back returns to the restored home, and Back on home closes the screen.
		controller.get().onBackPressed();
		TestHost.idle();
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(CConstantVariables.homeFrag).getView());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	// J14: the share buttons send the rendered picture and text; Facebook posts through the feed dialog; save image.
	@Test
	public void shareButtonsSendPictureAndTextAndSaveImage() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		View v = votingView(main);
		// the toolbar's logo and buttons fit the screen: the logo draws into the shared picture
		View more = main.findViewById(R.id.btnMore);
		assertTrue(main.findViewById(R.id.imgAppName).getWidth() > 0);
		// The More button's right edge, offset by its parent's left, must lie inside the app bar
		// width, so all toolbar buttons are on screen.
		assertTrue(more.getRight() + ((View) more.getParent()).getLeft() <= main.findViewById(R.id.app_bar).getWidth());

		v.findViewById(R.id.btnGmail).performClick();
		Intent gmail = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_SEND, gmail.getAction());
		assertEquals("com.google.android.gm", gmail.getPackage());
		assertEquals("image/*", gmail.getType());
		File picture = new File(((Uri) gmail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The rendered voting picture is written under external storage before the share intent is
		// sent, and must not be empty.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Contasty/Contasty Images/1.jpg"), picture);
		assertTrue(picture.length() > 0);
		assertEquals("Which pet? - Cat or Dog", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The subject is "question - first or second", and the body lists both options numbered,
		// followed by the link.
		assertEquals("Which pet?\n 1) Cat\n 2) Dog\nVote now: " + url, gmail.getStringExtra(Intent.EXTRA_TEXT));

		v.findViewById(R.id.btnTwitter).performClick();
		Intent twitter = TestHost.nextActivity(main);
		assertEquals("com.twitter.android", twitter.getPackage());
		// The Twitter text turns option names into hashtags.
		assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).contains("1) #Cat"));
		v.findViewById(R.id.btnWhatsApp).performClick();
		Intent whatsApp = TestHost.nextActivity(main);
		assertEquals("text/plain", whatsApp.getType());
		// WhatsApp gets plain text only, with no picture stream.
		assertEquals(null, whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
		main.findViewById(R.id.btnShare).performClick();
		Intent share = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The toolbar Share sets no package, so any app can take the intent.
		assertEquals(null, share.getPackage());

		v.findViewById(R.id.btnFacebook).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog);
		// The Facebook button opens a WebDialog feed; clickButton finds its "Post" button by
		// walking the decor view.
		clickButton(feed.getWindow().getDecorView(), "Post");
		assertEquals("Successfully Posted", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btnMore).performClick();
		TestHost.idle();
		// More opens a popup window; findList digs its ListView out of the content view, and item
		// 0 saves the picture.
		ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals("Image Successfully Saved.", ShadowToast.getTextOfLatestToast());
		// The saved file is passed to the media scanner under the same path that was shared.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));
	}

	// J15: the comments list, older pages (kept on the first page's set by lasttblid), a post, a commenter's profile.
	@Test
	public void commentsListPagesOlderPostsAndOpensProfile() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		Remote friend = new Remote("f1", "Finn Friend");
		for (int i = 1; i <= 12; i++) {
			(i == 1 ? friend : creator).comment(url, "c" + i);
		}
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		assertEquals("12 Comments", text(votingView(main), R.id.totalComments));
		votingView(main).findViewById(R.id.totalComments).performClick();
		TestHost.waitFor(() -> comments(main) != null);
		ListAdapter list = comments(main).getAdapter();
		assertEquals(11, list.getCount()); // the load-more header and the newest 10, oldest on top
		assertEquals("c3", text(list.getView(1, null, null), R.id.comment_textview));
		assertEquals("c12", text(list.getView(10, null, null), R.id.comment_textview));

		// This comment comes after the first page was read, so the older page, anchored on
		// lasttblid, must not include it.
		creator.comment(url, "written after the first page");
		View loadMore = list.getView(0, null, null).findViewById(R.id.loadMoreButton);
		loadMore.performClick();
		loadMore.performClick(); // tapped again before the page came: no second request
		// 13 rows are the header plus all 12 older comments: c1 and c2 are added on top, and the
		// later comment is not shown.
		TestHost.waitFor(() -> list.getCount() == 13);
		assertEquals("c1", text(list.getView(1, null, null), R.id.comment_textview));
		assertEquals("c2", text(list.getView(2, null, null), R.id.comment_textview));
		assertEquals("c12", text(list.getView(12, null, null), R.id.comment_textview));

		((EditText) main.findViewById(R.id.comment_edit_text)).setText("Cats, surely");
		main.findViewById(R.id.send_btn).performClick();
		TestHost.waitFor(() -> list.getCount() == 14);
		assertEquals("Cats, surely", text(list.getView(13, null, null), R.id.comment_textview));
		// A one-item first page returns the newest stored comment.
		JSONArray stored = creator.call("get-commenttext-v3", "contestid", "1", "pagenum", "1", "pagesize", "1");
		assertEquals("Cats, surely", stored.getJSONObject(0).getString("CommentText"));
		// 12 initial comments, plus the later one, plus this post, gives 14.
		assertEquals("14", CConstantVariables.totalComments);

		// Row 1 is c1 by the friend, so tapping the name sets profileId to f1 and opens that
		// profile.
		list.getView(1, null, null).findViewById(R.id.name).performClick();
		TestHost.idle();
		assertEquals("f1", CConstantVariables.profileId);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile) != null);
	}

	// J15 mend: the first comment on a contest whose comments were never cached is kept; a blank one is not sent.
	@Test
	public void firstCommentOnContestWithoutCommentsIsKept() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		votingView(main).findViewById(R.id.totalComments).performClick();
		TestHost.waitFor(() -> comments(main) != null);
		ListAdapter list = comments(main).getAdapter();
		// No comments means an empty list with no load-more header.
		assertEquals(0, list.getCount());

		((EditText) main.findViewById(R.id.comment_edit_text)).setText("   ");
		main.findViewById(R.id.send_btn).performClick();
		((EditText) main.findViewById(R.id.comment_edit_text)).setText("First!");
		main.findViewById(R.id.send_btn).performClick();
		TestHost.waitFor(() -> list.getCount() == 1);
		assertEquals("First!", text(list.getView(0, null, null), R.id.comment_textview));
		assertEquals("1", CConstantVariables.totalComments);
		// The posted comment is also cached under contest id "1".
		assertEquals("First!", CConstantVariables.listFacebookComments.get("1").get(0).getComment());
		assertTrue(!"There is some problem.Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray stored = creator.call("get-commenttext-v3", "contestid", "1", "pagenum", "1", "pagesize", "10");
		assertEquals("First!", stored.getJSONObject(0).getString("CommentText"));
		// The second object of the answer carries TotalRecordCount, and a count of 1 shows the
		// blank comment never reached the server.
		assertEquals("1", stored.getJSONObject(1).getString("TotalRecordCount"));
	}

	// J16: who voted, newest voter first with coins, the next page as the list reaches its end, tap -> profile.
	@Test
	public void whoVotedListsVotersPagedAndOpensProfile() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		for (int i = 1; i <= 12; i++) {
			// i % 2 gives side 1 for odd voters and side 0 for even ones, six votes each.
			new Remote("v" + i, "Voter " + i).vote(url, i % 2);
		}
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		votingView(main).findViewById(R.id.tvWhoVotedThisContest).performClick();
		TestHost.waitFor(() -> voters(main) != null && voters(main).getAdapter() != null);
		EndlessAdapter list = (EndlessAdapter) voters(main).getAdapter();
		assertTrue(list.getWrappedAdapter().getCount() >= 10);
		View newest = list.getView(0, null, voters(main));
		assertEquals("Voter 12", text(newest, R.id.friend_name));
		// Voter 12 is the newest, and its serial number is 12, counting down from the total.
		assertEquals("5", text(newest, R.id.coins_textview));
		assertEquals("12", text(newest, R.id.serial_number));

		list.getView(10, null, voters(main)); // the list scrolled to its end shows the pending row
		// Reaching the end loads the next page, bringing the list to all 12 voters.
		TestHost.waitFor(() -> list.getWrappedAdapter().getCount() == 12);
		assertEquals("Voter 1", text(list.getView(11, null, voters(main)), R.id.friend_name));

		// a pull to refresh: until its answer comes, none of the old rows is left to tap
		ListView shown = voters(main);
		// A paused executor holds the refresh's background answer, so the test can see the list
		// while the answer is pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainScreenJobsTest.pull((View) shown.getParent());
		TestHost.idle();
		// While the refresh is pending, only the loading row is shown.
		assertEquals(1, shown.getChildCount()); // the loading row
		background.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		TestHost.waitFor(() -> ((EndlessAdapter) voters(main).getAdapter()).getWrappedAdapter().getCount() == 12);

		// With the newest first, row 1 is Voter 11, whose id becomes profileId.
		list.getView(1, null, voters(main)).performClick();
		TestHost.idle();
		assertEquals("v11", CConstantVariables.profileId);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile) != null);
	}

	// J16: a contest with no voters yet shows no list; a pull asks again and shows the answer.
	@Test
	public void whoVotedWithNoVotersPullsAgainAndShowsTheAnswer() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		votingView(main).findViewById(R.id.tvWhoVotedThisContest).performClick();
		waitToast("No result found");
		// With no voters, a "No result found" toast is shown and no adapter is set.
		assertNull(voters(main).getAdapter());

		new Remote("v1", "Voter 1").vote(url, 0);
		// After a first vote arrives, a pull asks the server again and fills the list.
		MainScreenJobsTest.pull((View) voters(main).getParent());
		TestHost.waitFor(() -> voters(main).getAdapter() != null);
		assertEquals("Voter 1", text(voters(main).getAdapter().getView(0, null, voters(main)), R.id.friend_name));
	}

	// J13, J16: the voting screen gone (the device turned) before its contest came, and the voters
	// left before their answer, which fails, end quietly.
	@Test
	public void votingAndWhoVotedLeftBeforeTheirAnswersEndQuietly() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		TestHost.signIn("u1", "Uma Voter", "");
		PausedExecutorService background = new PausedExecutorService();
		// The held answer is released only after the activity is destroyed; the test passes as
		// long as nothing throws while it is delivered.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(url));
		Robolectric.buildActivity(MainActivity.class, link).setup().pause().stop().destroy();
		background.runAll();
		TestHost.idle();

		// The normal executor is restored so the contest opens, then the paused one holds the
		// who-voted request until after Back and an unreachable server, so it completes as a
		// failure with no screen left.
		ShadowPausedAsyncTask.overrideExecutor(null);
		MainActivity main = open(url);
		ShadowPausedAsyncTask.overrideExecutor(background);
		votingView(main).findViewById(R.id.tvWhoVotedThisContest).performClick();
		TestHost.idle();
		main.onBackPressed();
		TestHost.idle();
		TestHost.server().unreachable(true);
		background.runAll();
		TestHost.idle();
	}

	// J16: a page that fails in an outage adds no rows and is asked for again when the list is back.
	@Test
	public void whoVotedPageFailedInAnOutageIsAskedForAgain() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		// 22 voters are loaded as pages of 10, 10 and 2.
		for (int i = 1; i <= 22; i++) {
			new Remote("v" + i, "Voter " + i).vote(url, i % 2);
		}
		TestHost.signIn("u1", "Uma Voter", "");
		MainActivity main = open(url);
		votingView(main).findViewById(R.id.tvWhoVotedThisContest).performClick();
		TestHost.waitFor(() -> voters(main) != null && voters(main).getAdapter() != null);
		EndlessAdapter list = (EndlessAdapter) voters(main).getAdapter();
		list.getView(10, null, voters(main));
		TestHost.waitFor(() -> list.getWrappedAdapter().getCount() == 20);
		TestHost.server().unreachable(true);
		list.getView(20, null, voters(main));
		// The wait ends either when the pending row disappears (count 20) or when rows are wrongly
		// added; the assertion then requires exactly 20.
		TestHost.waitFor(() -> list.getCount() == 20 || list.getWrappedAdapter().getCount() > 20);
		assertEquals(20, list.getCount());
		TestHost.server().unreachable(false);

		// Opening a profile and pressing Back rebuilds the who-voted list with a new adapter.
		list.getView(0, null, voters(main)).performClick(); // a voter's profile, then Back
		TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.frag_others_profile) != null);
		main.onBackPressed();
		TestHost.waitFor(() -> voters(main) != null && voters(main).getAdapter() != list);
		EndlessAdapter again = (EndlessAdapter) voters(main).getAdapter();
		// The new adapter asks again for the page that failed, bringing the count to 22 with Voter
		// 1 last.
		again.getView(20, null, voters(main));
		TestHost.waitFor(() -> again.getWrappedAdapter().getCount() == 22);
		assertEquals("Voter 1", text(again.getView(21, null, voters(main)), R.id.friend_name));
	}

	// Vote rules: whole percentages that add up to 100, counts without ".0", the leader's thumb green;
	// a second vote by the same user (from another open screen) is answered "4" and not counted.
	@Test
	public void voteFiguresAndSecondVoteAnsweredFour() throws Exception {
		String url = creator.createContest("Which pet?", "Cat", "Dog");
		// Two Cat votes before the app user votes, so the result after a Dog vote is 2 to 1.
		new Remote("v1", "Vic One").vote(url, 0);
		new Remote("v2", "Val Two").vote(url, 0);
		TestHost.signIn("u1", "Uma Voter", "");
		View first = votingView(open(url));
		View second = votingView(open(url));

		// a vote lost to a network outage can be sent again
		TestHost.server().unreachable(true);
		first.findViewById(R.id.second_contestant).findViewById(R.id.image).performClick();
		// An outage shows the error string followed by 3, and the vote is not recorded, so the
		// same tap can be sent again.
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.error) + 3);
		TestHost.server().unreachable(false);
		first.findViewById(R.id.second_contestant).findViewById(R.id.image).performClick();
		waitToast("Thanks for voting");
		first.findViewById(R.id.first_contestant).findViewById(R.id.image).performClick(); // no second vote from here
		assertEquals("67%", text(first, R.id.tvFirstContestantScore)); // 2 of 3 = 66.7, rounded
		assertEquals("33%", text(first, R.id.tvSecondContestantScore));
		assertEquals("2", text(first, R.id.tvFirstContestantScoreNumber));
		assertEquals("1", text(first, R.id.tvSecondContestantScoreNumber));
		// The leading option, Cat, gets the green thumb and the trailing option the red thumb.
		assertEquals(R.drawable.thumb_green, resource(first, R.id.thumbImage1));
		assertEquals(R.drawable.thumb_red, resource(first, R.id.thumbImage2));

		// This screen loaded before the first vote and still shows 2 to 0; the server answers "4",
		// which shows "already voted" and hides the vote buttons without changing the figures.
		second.findViewById(R.id.thumbVoteImage1).performClick();
		waitToast("You have already voted.");
		assertEquals(View.GONE, second.findViewById(R.id.llThumbVote).getVisibility());
		assertEquals("100%", text(second, R.id.tvFirstContestantScore)); // the figures it loaded, this tap not counted
		assertEquals("2", text(second, R.id.tvFirstContestantScoreNumber));
		assertEquals("0", text(second, R.id.tvSecondContestantScoreNumber));
		JSONObject stored = creator.call("voting-screen-data-v2", "uniqueurlid", "1").getJSONObject(0);
		assertEquals("2", stored.getString("firstContestantVotes"));
		// The server holds 2 and 1, so the refused vote was not counted.
		assertEquals("1", stored.getString("secondContestantVotes"));
	}

	// ---- helpers ----

	private static ListView comments(MainActivity main) {
		// Returns null unless the fragment in mainFragmentHolder is a Frag_Comments with a view,
		// so waitFor can poll for it.
		Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentHolder);
		return frag instanceof Frag_Comments && frag.getView() != null ? (ListView) frag.getView().findViewById(R.id.comment_list) : null;
	}

	private static ListView voters(MainActivity main) {
		Fragment frag = main.getSupportFragmentManager().findFragmentById(R.id.mainFragmentHolder);
		// Same check as comments, but for the who-voted fragment and its list.
		return frag instanceof Frag_who_voted_my_contest && frag.getView() != null ? (ListView) frag.getView().findViewById(R.id.listView) : null;
	}

	private static int resource(View root, int id) {
		// Gives the resource id the image's drawable was created from, for comparing with
		// R.drawable values.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}


	private static MainActivity open(String contestUrl) {
		// Builds a fresh MainActivity for the link each time, so two calls give two independent
		// screens.
		Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(contestUrl));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		TestHost.waitFor(() -> votingView(main) != null && text(votingView(main), R.id.tvQuestionText).length() > 0);
		return main;
	}

	private static void waitToast(String expected) {
		try {
			// String.valueOf turns a missing toast into "null" instead of throwing; on timeout,
			// assertEquals reports the expected text against the actual one.
			TestHost.waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		} catch (AssertionError e) {
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Walks the view tree depth-first and clicks every Button whose text matches, not only the
	 * first.
	 */
	private static void clickButton(View root, String label) {
		if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickButton(((ViewGroup) root).getChildAt(i), label);
			}
		}
	}

	/**
	 * Returns the first ListView found depth-first, or null if there is none.
	 */
	private static ListView findList(View root) {
		if (root instanceof ListView) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View votingView(MainActivity main) {
		Frag_voting_contest frag = (Frag_voting_contest) main.getSupportFragmentManager()
				.findFragmentByTag(CConstantVariables.votingContestFrag);
		// Null when no voting fragment is tagged or its view is gone, so callers can poll.
		return frag == null ? null : frag.getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Another user of the server replacement, acting through its own HTTP calls. */
	private static final class Remote {
		/**
		 * Image payload sent for both contestant slots when a contest is created.
		 */
		private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		/**
		 * Starts empty and is replaced by the name=value part of each Set-Cookie, so calls after
		 * the sign-up carry this user's session.
		 */
		private String cookie = "";

		Remote(String id, String name) {
			// Signing up in the constructor gives this Remote its own session before any other
			// call.
			call("user-signup-v2", "fbnumid", id, "name", name);
		}

		String createContest(String question, String first, String second) {
			call("image-in-buffer", "imageid", "1", "image", PNG);
			call("image-in-buffer", "imageid", "2", "image", PNG);
			JSONArray answer = call("createcontest", "contestpunchline", question, "firsttitle", first,
					"secondtitle", second, "useridentity", "", "allowedvotesperip", "0", "isprivatecontest", "0");
			// The contest link is the Result field of the answer's last object.
			return answer.optJSONObject(answer.length() - 1).optString("Result");
		}

		void vote(String contestUrl, int side) {
			// The contest id is the text between the first '=' of the link and any second '='.
			call("update-voting-data", "ContestId", contestUrl.split("=")[1], "VoterResponse", String.valueOf(side));
		}

		void comment(String contestUrl, String text) {
			call("update-commenttext", "contestid", contestUrl.split("=")[1], "commenttext", text);
		}

		/**
		 * params are name/value pairs; only the values are URL-encoded, and an odd count throws,
		 * which is rethrown as IllegalStateException.
		 */
		JSONArray call(String name, String... params) {
			try {
				StringBuilder form = new StringBuilder();
				for (int i = 0; i < params.length; i += 2) {
					form.append(i == 0 ? "" : "&").append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
				HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server().url() + "/app/" + name + ".asp").openConnection();
				// setDoOutput(true) makes HttpURLConnection send a POST carrying the form body.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.setRequestProperty("Cookie", cookie);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
				String set = c.getHeaderField("Set-Cookie");
				if (set != null) {
					cookie = set.split(";")[0];
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// An error status makes getInputStream throw, which ends the test through the
				// IllegalStateException.
				try (InputStream in = c.getInputStream()) {
					in.transferTo(body);
				}
				return new JSONArray(body.toString("UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
