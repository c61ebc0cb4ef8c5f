/*
 * Shows one user's profile, whose id comes from the launching Intent and is kept in the shared
 * static CConstantVariables.profileId that every later step reads: the contest fragment, the
 * follow request, the follower list and the UserInfo built here. onCreate binds the views, adds a
 * FragUserContests fragment and starts a background HTTP fetch whose first JSON object fills the
 * header. The single button's label, chosen from the server's IsFollowing field, decides whether a
 * tap opens EditProfileActivity for a result or sends a follow/unfollow request. A fetch Result of
 * "0" makes the screen sign in again with stored login details, and a sign-in Result of "1" runs
 * the fetch once more.
 */
package com.zalratec.contasty.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.ui.fragment.FragUserContests;
import com.zalratec.contasty.ui.interfaces.IMyContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * THIS CLASS IS USED FOR USER PROFILE SCREEN
 */
public class ProfileActivity extends FragmentActivity implements IMyContest {

    /**
     * The first code is given to startActivityForResult when opening EditProfileActivity and is
     * the only request code matched in onActivityResult.
     */
    int requestCodeForEditProfile = 21, requestCodeForFollowers = 22;
    TextView tv_prName, tv_prCoins, tv_prLevel, tv_numFollowers, tv_numFollowings, tv_followers, tv_following;
    ProfilePictureView profilePictureView;
    ImageView imageView_rank;
    /**
     * Stays null until a profile fetch returns Result "1". After that it is rebuilt from the JSON,
     * or replaced by the "savedUser" extra after an edit.
     */
    UserInfo userInfo;
    private Button btnFollow;
    Animation screenSlideBottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before any view work, so the fragment, the fetch and the follower list all read
        // the same id. If the extra is missing, the id is null.
        CConstantVariables.profileId = getIntent().getStringExtra("UserProfileId");
        setContentView(R.layout.activity_profile);
        RippleView rippleView = (RippleView) findViewById(R.id.back_btn);
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFollow = (Button) findViewById(R.id.btn_follow);
        tv_prName = (TextView) findViewById(R.id.pr_name);
        tv_prCoins = (TextView) findViewById(R.id.pr_coins);
        tv_prLevel = (TextView) findViewById(R.id.pr_level);
        imageView_rank = (ImageView) findViewById(R.id.imageView_rank);
        profilePictureView = (ProfilePictureView) findViewById(R.id.imgProfile);
        tv_numFollowers = (TextView) findViewById(R.id.num_followers);
        tv_numFollowings = (TextView) findViewById(R.id.num_following);

        tv_followers = (TextView) findViewById(R.id.tv_followers);

        LinearLayout llfollowers = (LinearLayout) findViewById(R.id.ll_followers);
        llfollowers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFollwerAndfollowingFriends(true);
            }
        });
        tv_following = (TextView) findViewById(R.id.tv_following);
        LinearLayout llfollowings= (LinearLayout) findViewById(R.id.ll_followings);
        llfollowings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               showFollwerAndfollowingFriends(false);

            }
        });
        if (CUtils.getStringData(getApplicationContext(), "fbnumid", "").equals(CConstantVariables.profileId)) {


        }
        // The fetch and the button wiring run first, then the contest fragment is added; each step
        // reads profileId on its own.
        showProfile();
        settingUserContestFragments();
    }


    /*This method is used to set the current user's contest.*/
    public void settingUserContestFragments() {
        // replace rather than add keeps at most one contest fragment in the frame, tagged with its
        // class name.
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment frag = new FragUserContests();
        Bundle bundle = new Bundle();
        // FragUserContests gets the profile id as an argument under the key "userProfileId".
        bundle.putString("userProfileId", CConstantVariables.profileId);
        frag.setArguments(bundle);
        frgTransaction.replace(R.id.frame_my_contest_activity, frag, FragUserContests.class.getName());
        frgTransaction.commit();
    }

    /*Opens the edit profile screen for the current user's info.*/
    public void settingEditProfileFragments() {

        Intent editIntent = new Intent(this, EditProfileActivity.class);
        // Passes whatever userInfo holds when the tap happens, which is null if no fetch has
        // succeeded yet.
        editIntent.putExtra("currentUser", userInfo);
        startActivityForResult(editIntent, requestCodeForEditProfile);
    }

    /* AFTER THE PROFILE IS EDITED, KEEP THE SAVED USER AND SHOW THE UPDATED NAME */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the edit request is handled, and only with RESULT_OK. A cancelled edit keeps the
        // previous userInfo and name.
        if (requestCode == requestCodeForEditProfile) {
            if (resultCode == RESULT_OK) {
                userInfo = data.getParcelableExtra("savedUser");
                tv_prName.setText(userInfo.getName());
            }
        }

    }

    /*Show the current user's profile.*/
    public void showProfile() {
        fetchUserInfoFromServer(CConstantVariables.profileId);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (btnFollow != null) {

                        // The button's label is its only state. The EditProfile label is set when
                        // IsFollowing is neither "1" nor "0", and it opens editing. A Follow or
                        // Un-Follow label sends the toggle request instead.
                        if (btnFollow.getText().toString().equals(getString(R.string.EditProfile))) {
                            settingEditProfileFragments();
                        } else {
                            followOrUnfollowYourFriend(CConstantVariables.profileId);
                        }
                    }
                } catch (Exception e) {
                    Log.i("Error", e.getMessage().toString());
                }
            }
        });
    }

    /**
     * this method is used to fetch the profile info of a user from the server and show it on this screen
     *
     * @param userProfileId - String object that stores profileId(unique therefore, used as identifier) of the user
     */
    public void fetchUserInfoFromServer(final String userProfileId) {
        // Each call builds a new task with its own fields. progressDialog therefore starts null,
        // and onPreExecute always creates and shows a non-cancelable dialog.
        new AsyncTask<String, String, String>() {
            ProgressDialog progressDialog;
            JSONArray resultArray;
            String urlToFetchUserInfo = CConstantVariables.fetchUserProfileInfo;
            int screenId = 0;
            String responseRes = "-1";

            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ProfileActivity.this);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> reqParam = new HashMap();
                // The server looks up the profile by the "profileid" form field. The value is the
                // captured argument, not the varargs params.
                reqParam.put("profileid", userProfileId);
                try {
                    resultArray = HttpUtility.sendPostRequest(urlToFetchUserInfo,
                            reqParam, getApplicationContext(), screenId);
                    if (resultArray != null) {
                        Log.i("DEBUG", "fetchUserInfoFromServer method: " + resultArray.toString());
                        // The status is read from the last array element, while the profile fields
                        // come from element 0. For example, [profile, {"Result":"1"}] gives "1". A
                        // null response or any exception becomes "-1", which ends in the
                        // server-error toast.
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
                // A screen destroyed meanwhile (e.g. rotated) took the dialog's window with it; its
                // new instance fetches the profile again.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                if (progressDialog != null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try {
                    // "1" fills the screen, "0" starts the re-sign-in, "3" shows a no-record
                    // toast, and any other value, including "-1", shows the server-error toast.
                    if (result.equals("1")) {
                        Log.i("Tag-", "1");
                        JSONObject userInfoObject = resultArray.getJSONObject(0);
                        tv_prName.setText(userInfoObject.getString("Name"));
                        tv_prCoins.setText(userInfoObject.getString("TotalCoins"));
                        String rankString = userInfoObject.getString("UserLevel");
                        tv_prLevel.setText(rankString);
                        // The picture view is given the same id that was sent to the server, not a
                        // value from the response.
                        profilePictureView.setProfileId(userProfileId);
                        imageView_rank.setImageResource(CUtils.getDrawableForTheRank(rankString));
                        tv_numFollowers.setText(userInfoObject.getString("FollowersCount"));
                        tv_numFollowings.setText(userInfoObject.getString("FollowingsCount"));
                        // "1" sets the label to Un_Follow, "0" sets it to Follow, and any other
                        // value marks the viewer's own profile, which switches the button to
                        // editing.
                        if (userInfoObject.getString("IsFollowing").equals("1")) {
                            btnFollow.setText(getString(R.string.Un_Follow));
                        } else if (userInfoObject.getString("IsFollowing").equals("0")) {
                            btnFollow.setText(getString(R.string.Follow));
                        } else {
                            btnFollow.setText(getString(R.string.EditProfile));
                            btnFollow.setTag("editProfile");
                        }

                        // UserInfo is built last, so a missing key earlier in this block skips it
                        // and leaves userInfo as it was.
                        userInfo = createUserInfoObjectFromJson(userInfoObject);
                    } else if (result.equals("0")) {
                        Log.i("Tag-", "2");
                        // The stored login details are posted by
                        // AsyncTaskCheckLoginCredentialsFromServer. If that returns "1", its
                        // onPostExecute calls fetchUserInfoFromServer again, which repeats this
                        // whole path.
                        Map<String, String> params = CUtils.getLoginDetails(getApplicationContext());
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (result.equals("3")) {
                        Log.i("Tag-", "3");
                        Toast.makeText(getApplicationContext(), "NO RECORD FOUND! ", Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("Tag-", "4");
                        Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A missing or non-string key jumps here after the views set before it have
                    // already changed, so the screen can show part of the new data.
                    Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(userProfileId);
    }

    /*Use in this class to create UserInfo object*/
    private UserInfo createUserInfoObjectFromJson(JSONObject userInfoObject) {
        // Keys are copied in order. The first missing key ends the copying, and the swallowed
        // exception leaves later fields at the UserInfo defaults. The profile id comes from the
        // shared static, not from the JSON.
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setProfileID(CConstantVariables.profileId);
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

    /**
     * Posts a login details map to the sign-in URL under the Login_Screen id and hands the
     * resulting Result string to onPostExecute.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Returned unchanged when the request fails, the response is null or no element has a
         * "Result" key.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl,
                        params[0], getApplicationContext(), CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Each element that has a "Result" key overwrites result, so the last such
                    // element wins. Elements without the key are skipped through the inner catch.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a sign-in Result of "1" refetches the profile, and only on a screen not
            // destroyed meanwhile. Every other value leaves the screen as it is.
            if (s.equals("1") && !getSupportFragmentManager().isDestroyed()) {
                fetchUserInfoFromServer(CConstantVariables.profileId);
            }
        }
    }

    /**
     * showFollwerAndfollowingFriends is used to show user's followers or following from 'followers' link
     *
     * @param isFollower it is a boolean type flag that tells which list need to be shown
     *                   i.e. followers or following
     *                   <code>true</code> to show followers
     *                   <code>false</code> to show followings
     */
    public void showFollwerAndfollowingFriends(boolean isFollower) {

        // The list screen gets the shared profile id and the flag (true for followers, false for
        // followings). finish() then closes this screen, so Back from the list does not return
        // here.
        Intent intentFollowlistIntent = new Intent(getApplicationContext(), FollowersActivity.class);
        intentFollowlistIntent.putExtra("profileId", CConstantVariables.profileId);
        intentFollowlistIntent.putExtra("isFollower", isFollower);
       startActivity(intentFollowlistIntent);
        finish();
    }

    public void setFragmentLayout(String url) {
    }

    /*follow or unfollow anyone for the current user.*/
    public void followOrUnfollowYourFriend(final String friendID) {
        // The id sent to the server is the shared profileId. friendID only goes to execute, and
        // doInBackground does not read its params.
        new AsyncTask<String, String, String>() {
            ProgressDialog progressDialog;
            String requestUrl = CConstantVariables.follow_unfollow_friend, responseRes = "-1";
            int screenId = 0;

            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ProfileActivity.this);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String returnStatus;
                try {
                    Map<String, String> requestParam = new HashMap();
                    // The server receives the target id in the "useridtofollowunfollow" form field
                    // and decides on its side whether to follow or unfollow.
                    requestParam.put("useridtofollowunfollow", CConstantVariables.profileId);

                    JSONArray resultArray = HttpUtility.sendPostRequest(requestUrl,
                            requestParam, getApplicationContext(), screenId);
                    if (resultArray != null) {
                        Log.d("DEBUG", "followOrUnfollowYourFriend method: " + resultArray.toString());
                        // Unlike the profile fetch, this status comes from the first array
                        // element. A null response or any exception becomes "-1".
                        returnStatus = resultArray.getJSONObject(0).getString("Result");
                    } else {
                        returnStatus = "-1";
                    }
                } catch (Exception exception) {
                    returnStatus = "-1";
                    Log.e("DEBUG", "in followOrUnfollowYourFriend method" + exception);
                }
                return returnStatus;
            }

            @Override
            protected void onPostExecute(String result) {
                // A screen destroyed meanwhile took the dialog's window with it; its new instance
                // shows the follow state from its own profile fetch.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                if (progressDialog != null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // "1" means the user is now followed, so the label offers Un_Follow. "2" means
                // unfollowed, so it offers Follow. "0", "-1" and any other value leave the label
                // as it was.
                if (result.equals("1")) {
                    btnFollow.setText(R.string.Un_Follow);
                } else if (result.equals("2")) {
                    btnFollow.setText(R.string.Follow);
                } else if (result.equals("0")) {
                    //Do Nothing
                }
            }
        }.execute(friendID);
    }

    @Override
    public void onMyContestRecyclerViewItemClicked(int position, int screen_id) {

        Log.i("ProfileActivity", "Calls voting Screen");
        // The list starts as an immutable empty list. Any screen id other than UserContestsScreen
        // leaves it empty, which leads to the error message.
        List<MyContestData> lstData = Collections.emptyList();

        // 18 is the screen id of the user profile contest list
        if (screen_id == CConstantVariables.UserContestsScreen) {
            // Reads the shared static list, which is filled elsewhere. The position is assumed to
            // index into this list.
            lstData = CConstantVariables.listUserContestsData;
        }

        if (!lstData.isEmpty()) {
            // MainActivity opens the voting screen for the "url" extra.
            CUtils.saveStringData(this, "contestUrlForVote", lstData.get(position).getUrlId());
            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
            homeIntent.putExtra("url", lstData.get(position).getUrlId());
            startActivity(homeIntent);
        } else {
            // Shown when the list is empty, whether because of the screen id or because nothing
            // has been loaded yet.
            CUtils.setMessage(ProfileActivity.this, "Sorry, Problem to fetch data.");
        }
    }

    @Override
    public void sendToCreateContestScreen() {
        //NOT USED HERE
    }

    @Override
    public void shareButtonVisibility(boolean data) {
        //NOT USED HERE
    }



    @Override
    public void appInviteInvitation() {
        //not used here
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onMyContestRecyclerViewItemClicked(String url) {
        // Follows the same path as the position-based overload but receives the contest url
        // directly, so no list lookup is needed and an empty list cannot block it.
        CUtils.saveStringData(this, "contestUrlForVote", url);
        Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
        homeIntent.putExtra("url", url);
        startActivity(homeIntent);

    }


}
