/*
 * Robolectric tests that drive the app's own views, list adapter and beans the way its screens use
 * them. The endless adapter is paged through with getView calls while the test waits on its
 * background fetches. A pull-to-refresh layout over a RecyclerView is fed synthetic touch
 * gestures. Comment and user beans are written to a Parcel through a Bundle and an Intent and read
 * back. The home tab strip is joined to a ViewPager and checked in both directions. Each test
 * builds its own activity; drag serves the pull test and written serves the bean tests.
 */
package com.zalratec.contasty.misc;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the app's own views, list adapter and parcelable beans. */
@RunWith(RobolectricTestRunner.class)
public class ViewsRulesTest {

	/* EndlessAdapter: three pages of two rows; the third fetch says there are no more. */
	static class Pages extends EndlessAdapter {
		/**
		 * Records the thread of each cacheInBackground call; its size is the current page number,
		 * and it is also the lock, because fetches run off the main thread.
		 */
		final List<Thread> fetches = new ArrayList<Thread>();
		/**
		 * Holds the page just fetched until appendCachedData adds it to the wrapped adapter.
		 */
		List<String> cache;

		Pages(ArrayAdapter<String> rows) {
			super(rows);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// The pending row is a ProgressBar, so a TextView at the last index later shows that
			// the pending row has gone.
			return new ProgressBar(parent.getContext());
		}

		@Override
		protected boolean cacheInBackground() {
			// The page number is the count after adding, so call 1 yields p1a and p1b and returns
			// true, while call 3 returns false because 3 < 3 fails, which ends the paging.
			synchronized (fetches) {
				fetches.add(Thread.currentThread());
				int page = fetches.size();
				cache = Arrays.asList("p" + page + "a", "p" + page + "b");
				return page < 3;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void appendCachedData() {
			((ArrayAdapter<String>) getWrappedAdapter()).addAll(cache);
		}

		int fetchCount() {
			synchronized (fetches) {
				return fetches.size();
			}
		}
	}

	@Test
	public void endlessAdapterFetchesOnePageAtATimeOffTheUiThreadAndStopsAtTheEnd() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ListView list = new ListView(activity);
		final Pages pages = new Pages(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("first"))));
		final int[] changes = {0};
		pages.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// The wrapped adapter holds the single row "first", and the pending row makes 2; that
		// pending row has no item and is disabled.
		assertEquals(2, pages.getCount());
		assertNull(pages.getItem(1));
		assertFalse(pages.isEnabled(1));

		// The list may ask for the pending row again while its page is on the way: one fetch.
		View pending = pages.getView(1, null, list);
		// The repeated request gets the same view back, and the later fetchCount of 1 shows that
		// no second fetch started.
		assertSame(pending, pages.getView(1, null, list));
		// Once page 1 is appended the rows are first, p1a, p1b and pending, so the count is 4 and
		// item 2 is p1b.
		TestHost.waitFor(() -> pages.getCount() == 4);
		assertEquals(1, pages.fetchCount());
		// The fetch ran on a thread other than the main looper's.
		assertNotEquals(Looper.getMainLooper().getThread(), pages.fetches.get(0));
		assertEquals(1, changes[0]);
		assertEquals("p1b", pages.getItem(2));

		// Asking for the new pending row at index 3 starts page 2, and the count becomes 5 rows
		// plus pending, which is 6.
		pages.getView(3, null, list);
		TestHost.waitFor(() -> pages.getCount() == 6);
		// Index 5 is now the pending row; page 3 reports no more, so its two rows replace the
		// pending row and the count is 7.
		pages.getView(5, null, list);
		// The last page: its rows are added and the pending row goes.
		TestHost.waitFor(() -> pages.fetchCount() == 3 && pages.getCount() == 7);
		assertEquals("p3b", ((TextView) pages.getView(6, null, list)).getText().toString());
		assertTrue(pages.isEnabled(6));
		// After idling there is still no fourth fetch, and there is one onChanged per page.
		TestHost.idle();
		assertEquals(3, pages.fetchCount());
		assertEquals(3, changes[0]);
	}

	/* PullRefreshLayout as the list screens lay it out: over a RecyclerView. */
	private static void drag(View view, float fromY, float toY, boolean release) {
		// Sends DOWN at fromY, a MOVE halfway and a MOVE at toY, all at x = 100 and 10 ms apart;
		// release adds an UP at 30 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		if (release) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
			// The list's fling after the gesture ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void pullPastTheThresholdRefreshesOnceAndSetRefreshingFalseHidesTheSpinner() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.setContentView(R.layout.frag_new_contest_layout);
		// The contest-list layout supplies both the refresh layout and the recycler it wraps.
		PullRefreshLayout pull = (PullRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.rvMyContestLists);
		recycler.setLayoutManager(new LinearLayoutManager(activity));
		// Lets layout run before any touches are sent.
		TestHost.idle();
		View spinner = null;
		// The last ProgressBar child of the layout is taken as its spinner.
		for (int i = 0; i < pull.getChildCount(); i++) {
			if (pull.getChildAt(i) instanceof ProgressBar) {
				spinner = pull.getChildAt(i);
			}
		}
		final int[] refreshes = {0};
		pull.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});

		// A 50 px pull stays below the threshold, so there is no refresh and the spinner stays
		// GONE.
		drag(pull, 10, 60, true);
		assertEquals(0, refreshes[0]);
		assertEquals(View.GONE, spinner.getVisibility());

		// A 390 px drag without release moves the recycler down; the UP then fires exactly one
		// refresh, snaps the translation back to 0 and shows the spinner.
		drag(pull, 10, 400, false);
		assertTrue(recycler.getTranslationY() > 0);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(1, refreshes[0]);
		assertEquals(0f, recycler.getTranslationY(), 0f);
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// While a refresh is running, another full pull does not fire again.
		drag(pull, 10, 400, true);
		assertEquals(1, refreshes[0]);

		// setRefreshing(false) hides the spinner and lets the next full pull refresh.
		pull.setRefreshing(false);
		assertEquals(View.GONE, spinner.getVisibility());
		drag(pull, 10, 400, true);
		assertEquals(2, refreshes[0]);
	}

	/* The beans as the screens hand them on. */
	private static Parcel written(Bundle bundle) {
		// Rewinding to position 0 lets the caller's readBundle start at the beginning of the
		// written data.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		parcel.setDataPosition(0);
		return parcel;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commentsSurviveTheBundleAndTheIntentTheScreensPassThemIn() {
		Comments first = new Comments();
		first.setName("Ann");
		first.setPicture("/images/u/1");
		// Devanagari text checks that non-ASCII survives the round trip.
		first.setComment("Nice ठीक");
		first.setTime("2020-01-01 10:00:00");
		first.setUser_id("501");
		// Only the name is set, so every unset field must come back as null.
		Comments second = new Comments();
		second.setName("Bob");
		ArrayList<Comments> comments = new ArrayList<Comments>(Arrays.asList(first, second));

		Bundle args = new Bundle();
		args.putParcelableArrayList("commentsList", comments);
		// Passing the Comments class loader lets the bundle recreate the parcelables.
		ArrayList<Comments> fromBundle = written(args).readBundle(Comments.class.getClassLoader())
				.getParcelableArrayList("commentsList");

		// An ArrayList matches the Serializable overload of putExtra, so this route is read back
		// with getSerializableExtra.
		Intent intent = new Intent().putExtra("commentsList", comments);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// The loader is set before any extra is read.
		received.setExtrasClassLoader(Comments.class.getClassLoader());
		ArrayList<Comments> fromIntent = (ArrayList<Comments>) received.getSerializableExtra("commentsList");

		// Both copies must match the originals in the same way.
		for (ArrayList<Comments> copy : Arrays.asList(fromBundle, fromIntent)) {
			assertEquals(2, copy.size());
			Comments c = copy.get(0);
			assertEquals(Arrays.asList("Ann", "/images/u/1", "Nice ठीक", "2020-01-01 10:00:00", "501"),
					Arrays.asList(c.getName(), c.getPicture(), c.getComment(), c.getTime(), c.getUser_id()));
			assertEquals("Bob", copy.get(1).getName());
			assertNull(copy.get(1).getPicture());
		}
	}

	@Test
	public void editedUserInfoSurvivesTheResultIntent() {
		UserInfo user = new UserInfo();
		user.setProfileID("501");
		user.setName("Ann Lee");
		user.setWebsite("http://ann.example");
		// An empty bio must survive as empty.
		user.setBio("");
		user.setEmail("ann@example.com");
		user.setPhone("+91 99");
		user.setCity("Pune");
		user.setGender("F");
		Bundle extras = new Bundle();
		extras.putParcelable("savedUser", user);
		UserInfo copy = written(extras).readBundle(UserInfo.class.getClassLoader()).getParcelable("savedUser");

		assertEquals("Ann Lee", copy.getName());
		assertEquals("F", copy.getGender());
		// Every field, profileID included, comes back in its place.
		Parcel a = Parcel.obtain(), b = Parcel.obtain();
		// Comparing the marshalled bytes of the original and the copy covers every written field,
		// not only the two checked above.
		user.writeToParcel(a, 0);
		copy.writeToParcel(b, 0);
		assertArrayEquals(a.marshall(), b.marshall());
	}

	/* The home screen's tab strip, laid out and joined as Frag_home does. */
	@Test
	public void tappingATabSelectsItsPageAndTheStripFollowsThePager() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.setContentView(R.layout.frag_home);
		SlidingTabLayout strip = (SlidingTabLayout) activity.findViewById(R.id.tab);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < 5; i++) {
			fragments.add(new Fragment());
		}
		// Five plain fragments give the pager five pages.
		pager.setAdapter(new ActionTabsViewPagerAdapter(activity.getSupportFragmentManager(), fragments));
		// The pager is set before the strip is joined, so the strip must pick up its selection
		// from the pager.
		pager.setCurrentItem(2);
		strip.setDistributeEvenly(true);
		strip.setViewPager(pager);
		// The strip's first child holds one tab view per page.
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		assertEquals(R.mipmap.ic_trophy_white, shadowOf(((ImageView) tabs.getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertTrue(tabs.getChildAt(2).isSelected());

		// Clicking a tab moves the pager and moves the selection.
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(3).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());

		// Changing the pager directly also updates the strip.
		pager.setCurrentItem(0);
		assertTrue(tabs.getChildAt(0).isSelected());
		assertFalse(tabs.getChildAt(3).isSelected());
	}
}
