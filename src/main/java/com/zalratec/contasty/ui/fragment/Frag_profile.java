/*
 * Shows one user's profile: a header loaded from the server, the user's contests in a child
 * FragUserContests, and links to follower and following lists. The profile id comes from the
 * "UserProfileId" argument or falls back to the stored own id. fetchUserInfoFromServer fills the
 * header when Result is "1" and runs a login check then refetches when it is "0". The button
 * becomes Edit Profile, Follow or Unfollow from the server's IsFollowing value. Returning from
 * EditProfileActivity reloads both the header and the contest list.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.ui.activity.EditProfileActivity;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_profile extends Fragment {

	View view;
	ImageView imageView_rank;
	Animation screenSlideBottom;
	UserInfo userInfo;
	ProgressBar progressBar;
	ProfilePictureView profilePictureView;
	String userProfileId;
	TextView tv_prName, tv_prCoins, tv_prLevel;
	Button btnFollow;
	TextView tv_followers, tv_following, tv_numFollowers, tv_numFollowings;
	Activity activity;
	/**
	 * onActivityResult does not compare against this code or the result code, so every return
	 * reloads the profile.
	 */
	int requestCodeForEditProfile = 21;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.frag_profile1, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);

		// incomming profileIdNumber
		if (getArguments() != null) {
			// Without this argument the profile shown is the user's own, stored under "fbnumid".
			userProfileId = getArguments().getString("UserProfileId", "");
		}

		// The activity field is only assigned here, from getActivity, and every later server call
		// and toast uses it.
		if (activity == null) {
			activity = getActivity();
		}

		tv_prName = (TextView) view.findViewById(R.id.pr_name);
		tv_prCoins = (TextView) view.findViewById(R.id.pr_coins);
		tv_prLevel = (TextView) view.findViewById(R.id.pr_level);
		imageView_rank = (ImageView) view.findViewById(R.id.imageView_rank);

		/**image view**/
		profilePictureView = (ProfilePictureView) view.findViewById(R.id.imgProfile);

		/**   followers  or Following  **/
		tv_numFollowers = (TextView) view.findViewById(R.id.num_followers);
		tv_numFollowings = (TextView) view.findViewById(R.id.num_following);

		tv_followers = (TextView) view.findViewById(R.id.tv_followers);
		LinearLayout ll_followers = (LinearLayout) view.findViewById(R.id.ll_followers);
		// true opens the followers list, false the followings list, both for the profile id shown
		// here.
		ll_followers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFollwerAndfollowingFriends(true);
			}
		});
		tv_following = (TextView) view.findViewById(R.id.tv_following);

		LinearLayout ll_followings = (LinearLayout) view.findViewById(R.id.ll_followings);
		ll_followings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFollwerAndfollowingFriends(false);
			}
		});

		/**button edit profile**/
		btnFollow = (Button) view.findViewById(R.id.btn_follow);

		if (userProfileId == null || userProfileId.equals("")) {
			userProfileId = CUtils.getStringData(activity, "fbnumid", "");
		}
		if (CUtils.getStringData(activity, "fbnumid", "").equals(userProfileId)) {
		}

		// Runs after the fallback above, so both the header request and the child fragment use the
		// resolved profile id.
		showProfile();
		settingUserContestFragments();

		return view;
	}

	public void showFollwerAndfollowingFriends(boolean isFollower) {
		Bundle bundle = new Bundle();
		bundle.putString("profileId", userProfileId);
		bundle.putBoolean("isFollower", isFollower);
		// Replaces the whole main content through MainActivity and adds to the back stack so Back
		// returns to this profile.
		FragmentTransaction frgTransaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
		Fragment frag = new Frag_followers();
		frag.setArguments(bundle);
		CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;
		CConstantVariables.nextContestURL = null;
		frgTransaction.replace(R.id.mainFragmentHolder, frag, Frag_followers.class.getName());
		frgTransaction.addToBackStack(null);
		frgTransaction.commit();
	}

	public void settingUserContestFragments() {
		// Uses the child fragment manager so the contest list lives inside this fragment, and
		// replace keeps reloads from stacking copies.
		android.support.v4.app.FragmentTransaction frgTransaction = getChildFragmentManager().beginTransaction();
		Fragment frag = new FragUserContests();
		Bundle bundle = new Bundle();
		bundle.putString("userProfileId", userProfileId);
		frag.setArguments(bundle);
		frgTransaction.replace(R.id.frame_my_contest_frag, frag, FragUserContests.class.getName());
		frgTransaction.commit();
	}

	public void showProfile() {
		fetchUserInfoFromServer(userProfileId);

		btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btnFollowAndEdit) {

				// The mode is decided by comparing the button text with the localized Edit Profile
				// string set in onPostExecute, not by the tag set there.
				if (btnFollow.getText().equals(getString(R.string.EditProfile))) {
					settingEditProfileFragments();
				} else {
					followOrUnfollowYourFriend(userProfileId);
				}
			}
		});

	}

	public void settingEditProfileFragments() {
		Intent editIntent = new Intent(activity, EditProfileActivity.class);
		// userInfo is only assigned after a successful fetch, so before that this extra carries
		// null.
		editIntent.putExtra("currentUser", userInfo);
		startActivityForResult(editIntent, requestCodeForEditProfile);
	}

	public void fetchUserInfoFromServer(String userProfileId) {
		// doInBackground reads the method parameter userProfileId, which shadows the field; the
		// value passed to execute is the same id.
		new AsyncTask<String, String, String>() {
			JSONArray resultArray;
			String urlToFetchUserInfo = CConstantVariables.fetchUserProfileInfo;
			int screenId = 0;
			String responseRes = "-1";

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {

				Map<String, String> reqParam = new HashMap<>();
				reqParam.put("profileid", userProfileId);

				try {
					resultArray = HttpUtility.sendPostRequest(urlToFetchUserInfo, reqParam, activity, screenId);

					if (resultArray != null) {
						// The status is read from the last array element while the profile fields
						// come from the first; for [{Name,...}, {"Result":"1"}] status is "1" and
						// data comes from index 0.
						responseRes = resultArray.getJSONObject(resultArray.length() - 1).getString("Result");
					} else {
						responseRes = "-1";
					}
				} catch (Exception e) {
					responseRes = "-1";
				}
				return responseRes;
			}

			@Override
			protected void onPostExecute(String result) {
				// Hidden before the activity check so the bar never stays visible after a finished
				// request.
				progressBar.setVisibility(View.INVISIBLE);
				// Once the user has left the screen there is no activity to show the answer in.
				if (getActivity() == null) {
					return;
				}
				try {
					if (result.equals("1")) {
						JSONObject userInfoObject = resultArray.getJSONObject(0);
						tv_prName.setText(userInfoObject.getString("Name"));
						tv_prCoins.setText(userInfoObject.getString("TotalCoins"));
						String rankString = userInfoObject.getString("UserLevel");
						tv_prLevel.setText(rankString);
						profilePictureView.setProfileId(userProfileId);
						imageView_rank.setImageResource(CUtils.getDrawableForTheRank(rankString));

						tv_numFollowers.setText(userInfoObject.getString("FollowersCount"));
						tv_numFollowings.setText(userInfoObject.getString("FollowingsCount"));

						// "1" means already following, so the button offers Unfollow; "0" offers
						// Follow; any other value is treated as the user's own profile and offers
						// Edit Profile.
						if (userInfoObject.getString("IsFollowing").equals("1")) {
							btnFollow.setText(getString(R.string.Un_Follow));
						} else if (userInfoObject.getString("IsFollowing").equals("0")) {
							btnFollow.setText(getString(R.string.Follow));
						} else {
							btnFollow.setText(getString(R.string.EditProfile));
							btnFollow.setTag("editProfile");
						}

						userInfo = createUserInfoObjectFromJson(userInfoObject);

					} else if (result.equals("0")) {
						// Result "0" triggers a credential check, which refetches this profile
						// only if the server accepts the stored login.
						Map<String, String> params = CUtils.getLoginDetails(activity);
						new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
					} else if (result.equals("3")) {
						// no result  found
						Toast.makeText(activity, "NO RECORD FOUND! ", Toast.LENGTH_LONG).show();
					} else {
						// error
						Toast.makeText(activity, getString(R.string.server_error), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A missing key aborts the rest of the filling, so some views may already show
					// new values when this toast appears.
					Toast.makeText(activity, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				}
			}
		}.execute(userProfileId);
	}

	/**
	 * Each getString throws on a missing key, and the catch returns the object filled up to that
	 * key; the profile id is always set because it is first.
	 */
	private UserInfo createUserInfoObjectFromJson(JSONObject userInfoObject) {

		UserInfo userInfo = new UserInfo();
		try {
			userInfo.setProfileID(userProfileId);
			userInfo.setName(userInfoObject.getString("Name"));
			userInfo.setWebsite(userInfoObject.getString("WebsiteURL"));
			userInfo.setBio(userInfoObject.getString("Bio"));
			userInfo.setEmail(userInfoObject.getString("EmailId"));
			userInfo.setPhone(userInfoObject.getString("MobileNo"));
			userInfo.setCity(userInfoObject.getString("LivingCity"));
			userInfo.setGender(userInfoObject.getString("Gender"));

		} catch (Exception e) {

		}
		return userInfo;
	}

	public void followOrUnfollowYourFriend(String friendID) {
		new AsyncTask<String, String, String>() {
			String requestUrl = CConstantVariables.follow_unfollow_friend;
			String responseRes = "-1";
			int screenId = 0;

			@Override
			protected String doInBackground(String... params) {

				try {
					Map<String, String> requestParam = new HashMap<>();
					// The server toggles the relationship; its first element's "Result" says which
					// way it went.
					requestParam.put("useridtofollowunfollow", userProfileId);

					JSONArray resultArray = HttpUtility.sendPostRequest(requestUrl, requestParam, activity, screenId);
					if (resultArray != null) {
						Log.d("DEBUG", "followOrUnfollowYourFriend method: " + resultArray.toString());
						responseRes = resultArray.getJSONObject(0).getString("Result");
					} else {
						responseRes = "-1";
					}
				} catch (Exception e) {
					responseRes = "-1";
					Log.e("DEBUG", "in followOrUnfollowYourFriend method" + e);
				}
				return responseRes;
			}

			@Override
			protected void onPostExecute(String result) {
				// "1" means now following, so the label becomes Unfollow; "2" means unfollowed;
				// any other result leaves the label unchanged.
				if (result.equals("1")) {
					btnFollow.setText(R.string.Un_Follow);
				} else if (result.equals("2")) {
					btnFollow.setText(R.string.Follow);

				} else if (result.equals("0")) {

				}


			}

		}.execute(friendID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the header and replaces the child contest list so edits made in
		// EditProfileActivity show up.
		showProfile();
		settingUserContestFragments();
	}

	/**
	 * Takes the "Result" of the last element that has one, defaulting to "0" on failure; anything
	 * but "1" does nothing further.
	 */
	private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
		String result = "0";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				JSONArray resultJsonObjArray = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
				if (resultJsonObjArray != null) {
					for (int i = 0; i < resultJsonObjArray.length(); i++) {
						try {
							result = resultJsonObjArray.getJSONObject(i).getString("Result");
						} catch (JSONException e) {
						}
					}
				}
			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String loginResult) {
			if (loginResult.equals("1")) {
				// credentials accepted, fetch the profile again
				fetchUserInfoFromServer(userProfileId);
			}

		}

	}

}
