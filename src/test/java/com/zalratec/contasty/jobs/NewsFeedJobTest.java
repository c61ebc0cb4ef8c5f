/*
 * Drives the news-feed card adapter end to end under Robolectric. The tests seed contests, images,
 * comments and votes by posting straight to the app's endpoints through HttpUtility, and
 * TestHost.signIn decides which user each post acts as. They then build card data from the
 * newest-contests and voting-data responses and bind it in a RecyclerView added to MainActivity's
 * content view. The first test walks one card through every click it offers, and the second
 * rebinds a voted card's holder to an unvoted contest.
 */
package com.zalratec.contasty.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.misc.NewContestAdapterNewsFeed;
import com.zalratec.contasty.ui.activity.FacebookComments;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.activity.ProfileActivity;
import com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.HttpUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.net.CookieHandler;
import java.net.CookieManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: NewContestAdapterNewsFeed, which no screen of the app creates, hosted by a caller (this
 * test) in a RecyclerView of MainActivity over contests of the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobTest {
	/**
	 * Image payload sent as the "image" parameter for both sides of every contest the tests
	 * create.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Before
	public void setUp() {
		// The tests address the first contest they create as id 1 and the second as id 2, so
		// shared host state must start empty before each one.
		TestHost.reset();
	}

	/**
	 * Reads keyValues as alternating key and value, so post(u, "pagenum", "1", "pagesize", "10")
	 * sends {pagenum=1, pagesize=10}; an odd count throws at keyValues[i + 1], and a repeated key
	 * keeps its last value.
	 */
	private static JSONArray post(String url, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpUtility.sendPostRequest(url, params, null, 0);
	}

	/** The caller's part: the newest contests, each card filled from its voting-screen data. */
	private static List<MyContestData> newsFeed() throws Exception {
		List<MyContestData> feed = new ArrayList<>();
		// Only the first page of ten newest contests is read, which is enough for the one or two
		// contests these tests create.
		JSONArray rows = post(CConstantVariables.downloadNewestContest, "pagenum", "1", "pagesize", "10");
		// The loop stops at the first row without SharedURL rather than skipping it, so later rows
		// are dropped too.
		for (int i = 0; i < rows.length() && rows.getJSONObject(i).has("SharedURL"); i++) {
			String url = rows.getJSONObject(i).getString("SharedURL");
			// The contest's id is the text after the first '=' of its shared URL, and a URL
			// without '=' throws here; only the first row of the voting response is used.
			JSONObject v = post(CConstantVariables.downloadDataForVotingUrl, "uniqueurlid", url.split("=")[1]).getJSONObject(0);
			MyContestData d = new MyContestData();
			// The card keeps the full shared URL, not the id split out of it.
			d.setUrlId(url);
			d.setContestId(v.getString("ContestId"));
			d.setFirstTitle(v.getString("FirstTitle"));
			d.setSecondTitle(v.getString("SecondTitle"));
			d.setContestPunchLine(v.getString("ContestPunchLine"));
			d.setFirstTitlePicURL(v.getString("FirstTitleImageUrl"));
			d.setSecondTitlePicURL(v.getString("SecondTitleImageUrl"));
			d.setContestCreatorName(v.getString("CreatedBy"));
			d.setContestCreatorImageUrl(v.getString("createdByPicUrl"));
			d.setContestCreatorUserId(v.getString("ContestCreatorUserId"));
			d.setTotalCommentsOfContests(v.getString("TotalComments"));
			d.setTotalVoteCountFirstOption(v.getString("firstContestantVotes"));
			d.setTotalVoteCountSecondOption(v.getString("secondContestantVotes"));
			d.setIsUserAlreadyVoted(v.getString("isUserAlreadyVoted"));
			// Every card gets the same setting; with it a fresh vote shows percentages and the
			// toggle switches to counts, as the first test checks.
			d.setShowPercentageOrNumber("1");
			feed.add(d);
		}
		return feed;
	}

	private static View card(RecyclerView list, int position) {
		// The list is measured at screen width and a fixed 6000 px height so the
		// LinearLayoutManager lays out and binds the wanted position; a position left unbound
		// gives a null holder and a NullPointerException.
		int width = list.getResources().getDisplayMetrics().widthPixels;
		list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, width, 6000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View parent, int id) {
		// Throws if the id is missing or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void votesThroughACardAndOpensCommentsWhoVotedAndTheCreator() throws Exception {
		// The creator signs in as user 501, the id the creator and commenter profile checks
		// expect.
		TestHost.signIn("501", "Ann Maker", "");
		// Images 1 and 2 are sent before the contest itself, and the card then shows them as
		// /images/contest/1-1.png and its pair.
		post(CConstantVariables.imageUrl, "imageid", "1", "image", PNG);
		post(CConstantVariables.imageUrl, "imageid", "2", "image", PNG);
		post(CConstantVariables.dataUrl, "firsttitle", "Tea", "secondtitle", "Coffee", "contestpunchline", "Which wakes you?",
				"allowedvotesperip", "-1", "isprivatecontest", "0");
		// Eleven comments is one more than the comments page size of ten, so the comments screen
		// shows ten at first and the load-more button adds the eleventh.
		for (int i = 1; i <= 11; i++) {
			post(CConstantVariables.postComments, "contestid", "1", "commenttext", "Tea " + i);
		}

		// A second user, 502, votes and comments, so the vote counts and the new comment are
		// attributed apart from the creator.
		TestHost.signIn("502", "Bob Voter", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
		// Drains intents MainActivity fired at startup, so later nextActivity calls see only those
		// the card clicks fire.
		while (TestHost.nextActivity(main) != null) {
		}
		RecyclerView list = new RecyclerView(main);
		list.setLayoutManager(new LinearLayoutManager(main));
		list.setAdapter(new NewContestAdapterNewsFeed(main, newsFeed(), list));
		((ViewGroup) main.findViewById(android.R.id.content)).addView(list);

		View card = card(list, 0);
		assertEquals("Tea", text(card, R.id.tvFirstItemName));
		assertEquals("Coffee", text(card, R.id.tvSecondItemName));
		assertEquals("Which wakes you?", text(card, R.id.tvQuestionText));
		assertEquals("Ann Maker", text(card, R.id.txtCreatedBy));
		assertEquals("11 Comments", text(card, R.id.totalComments));
		NetworkImageView first = (NetworkImageView) card.findViewById(R.id.imgFirstItem);
		assertEquals(CConstantVariables.url + "/images/contest/1-1.png", first.getImageURL());
		// Volley's image loader hands its responses over 100 ms later
		TestHost.waitFor(() -> {
			// Each poll moves the main looper 100 ms forward until the image has a drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return first.getDrawable() != null;
		});

		// zoom
		first.performClick();
		// Clicking a side's image opens it in a dialog, which is dismissed so it cannot hold later
		// clicks.
		AlertDialog zoom = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(zoom.isShowing());
		zoom.dismiss();

		// inline vote for the first side, after the server ended the session: the app signs in
		// again, sends the vote again and the card shows the score
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		card.findViewById(R.id.llVoteImage1).performClick();
		// One vote out of one gives 100% to the first side and 0% to the second.
		TestHost.waitFor(() -> "100%".equals(text(card, R.id.thumbVoteImage1)));
		assertEquals("0%", text(card, R.id.thumbVoteImage2));
		assertEquals("Thanks for voting", ShadowToast.getTextOfLatestToast());
		assertEquals("1 People voted in your contest", text(card, R.id.tvWhoVotedThisContest));
		// The score toggle switches the card from percentages to the raw count of one vote.
		card.findViewById(R.id.llThumbVote).performClick();
		assertEquals("1", text(card, R.id.thumbVoteImage1));

		// share to WhatsApp: the contest's text
		card.findViewById(R.id.btnWhatsApp).performClick();
		Intent share = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Which wakes you?\n 1) Tea\n 2) Coffee"));
		// share to Twitter: the card's picture under the logo, as wide as the logo
		card.findViewById(R.id.btnTwitter).performClick();
		Uri picture = TestHost.nextActivity(main).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared picture is written to a file whose decoded width must be 600 pixels.
		assertEquals(600, BitmapFactory.decodeFile(picture.getPath()).getWidth());

		// the comment count opens FacebookComments with the first page of the contest's comments
		card.findViewById(R.id.totalComments).performClick();
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		TestHost.waitFor(() -> (next[0] = TestHost.nextActivity(main)) != null);
		assertEquals(FacebookComments.class.getName(), next[0].getComponent().getClassName());
		FacebookComments comments = Robolectric.buildActivity(FacebookComments.class, next[0]).setup().get();
		ListView rows = (ListView) comments.findViewById(R.id.comment_list);
		assertEquals(10, rows.getAdapter().getCount());
		View loadMore = comments.findViewById(R.id.loadMoreContainer);
		// Scrolling to the top is what makes the load-more container visible.
		rows.setSelection(0);
		TestHost.idle();
		assertEquals(View.VISIBLE, loadMore.getVisibility());
		comments.findViewById(R.id.loadMoreButton).performClick();
		TestHost.waitFor(() -> rows.getAdapter().getCount() == 11);
		// After loading more, the oldest comment sits first, so paged-in comments go ahead of the
		// ten already shown.
		assertEquals("Tea 1", text(rows.getAdapter().getView(0, null, rows), R.id.comment_textview));
		EditText box = (EditText) comments.findViewById(R.id.comment_edit_text);
		// A comment of only spaces is not posted, and the count stays at 11.
		box.setText("   ");
		comments.findViewById(R.id.send_btn).performClick();
		TestHost.idle();
		assertEquals(11, rows.getAdapter().getCount());
		box.setText("Coffee for me");
		comments.findViewById(R.id.send_btn).performClick();
		TestHost.waitFor(() -> rows.getAdapter().getCount() == 12);
		JSONArray stored = post(CConstantVariables.getComments, "contestid", "1", "pagenum", "1", "pagesize", "10");
		// The server's first page starts with the newest comment, so the one just sent comes back
		// first, stored under the signed-in voter's id.
		assertEquals("Coffee for me", stored.getJSONObject(0).getString("CommentText"));
		assertEquals("502", stored.getJSONObject(0).getString("UserId"));
		// a commenter's name opens that commenter's profile (a paged-in one and the posted one)
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.name).performClick();
		Intent profile = TestHost.nextActivity(comments);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("501", profile.getStringExtra("UserProfileId"));
		rows.getAdapter().getView(11, null, rows).findViewById(R.id.name).performClick();
		assertEquals("502", TestHost.nextActivity(comments).getStringExtra("UserProfileId"));

		// who voted
		card.findViewById(R.id.tvWhoVotedThisContest).performClick();
		TestHost.idle();
		// The who-voted screen is added as a fragment tagged with its class name.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(Frag_who_voted_my_contest.class.getName()));

		// the creator opens the creator's profile
		card.findViewById(R.id.txtCreatedBy).performClick();
		profile = TestHost.nextActivity(main);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("501", profile.getStringExtra("UserProfileId"));
	}

	// J29 mend: a card's holder recycled from a voted contest to one not voted on keeps no score toggle.
	@Test
	public void recycledCardOfAVotedContestShowsNoScoresOfItOnTheNext() throws Exception {
		TestHost.signIn("501", "Ann Maker", "");
		// Creates two contests with ids 1 and 2; the feed lists the newer first, so position 1
		// holds contest 1.
		for (String question : new String[]{"Which first?", "Which next?"}) {
			post(CConstantVariables.imageUrl, "imageid", "1", "image", PNG);
			post(CConstantVariables.imageUrl, "imageid", "2", "image", PNG);
			post(CConstantVariables.dataUrl, "firsttitle", "Tea", "secondtitle", "Coffee", "contestpunchline", question,
					"allowedvotesperip", "-1", "isprivatecontest", "0");
		}
		TestHost.signIn("502", "Bob Voter", "");
		// The voter answers 0 for contest 1 straight on the server, which the card shows as 100%
		// for the first side.
		post(CConstantVariables.dataSendFromVotingUrl, "ContestId", "1", "VoterResponse", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
		RecyclerView list = new RecyclerView(main);
		list.setLayoutManager(new LinearLayoutManager(main));
		NewContestAdapterNewsFeed adapter = new NewContestAdapterNewsFeed(main, newsFeed(), list);
		list.setAdapter(adapter);
		View voted = card(list, 1); // the older contest, voted on
		assertEquals("100%", text(voted, R.id.thumbVoteImage1));
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
		// Binding the holder to position 0 by hand stands in for the list recycling it, moving it
		// from voted contest 1 to unvoted contest 2.
		adapter.onBindViewHolder(holder, 0); // the list reuses the holder for the newer card
		voted.findViewById(R.id.llThumbVote).performClick();
		// After the rebind the toggle shows the unvoted "VOTE" label, not the counts of the
		// contest the holder showed before.
		assertEquals("VOTE", text(voted, R.id.thumbVoteImage1));
	}
}
