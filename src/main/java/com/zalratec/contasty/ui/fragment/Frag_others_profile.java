/*
 * Shows another user's profile, or the user's own, for the id held in
 * CConstantVariables.profileId. onCreate starts a background fetch. When it succeeds, its result
 * fills profileInfo and userInfo, then the views, and adds a FragUserContests child for the
 * profile's contests. The button under the profile either opens EditProfileActivity or posts a
 * follow/unfollow request and updates the follower count on screen. If the fetch answers "0",
 * stored login details are sent again, and a successful check repeats the fetch. State shared
 * across screens is kept in static fields of CConstantVariables, above all profileId, which the
 * fetch, the follow request and the follower list all read.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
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
import com.zalratec.contasty.beans.ProfileInfo;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.customcontrols.RippleView;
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

public class Frag_others_profile extends Fragment {

    /**
     * Root of the inflated layout; showProgressbar looks the progress bar up from it, so it must
     * be set before the bar is shown.
     */
    View view;
    ImageView imageView_rank;
    TextView tv_prName;
    TextView tv_prCoins;
    TextView tv_prLevel;
    ProfilePictureView profilePictureView;
    TextView tv_numFollowers;
    TextView tv_numFollowings;
    /**
     * Built from the fetched JSON and handed to EditProfileActivity as the "currentUser" extra;
     * stays null until a fetch returns "1".
     */
    UserInfo userInfo;
    TextView tv_followers;
    TextView tv_following;
    Animation screenSlideBottom;
    ProgressBar progressBar;
    /**
     * Null until a fetch returns "1"; onCreateView tests it to choose between refilling the views
     * and showing the progress bar.
     */
    ProfileInfo profileInfo;
    /**
     * Request code passed to startActivityForResult when the edit screen is opened.
     */
    int requestCodeForEditProfile = 21;
    int requestCodeForFollowers = 22;
    private Button btnFollow;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists, which is fine because the views are touched
        // only in onPostExecute, on the main thread, after the network call has finished.
        showProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records in shared static state which fragment is on screen.
        CConstantVariables.currentFragMent="Frag_others_profile";
        view = inflater.inflate(R.layout.activity_profile, container, false);

        // The layout's own back control removes this fragment through MainActivity.
        RippleView rippleView = (RippleView) view.findViewById(R.id.back_btn);

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeFragmentFromStack(getActivity(), Frag_others_profile.this);
            }
        });

        btnFollow = (Button) view.findViewById(R.id.btn_follow);
        // Hides the activity's app bar while this screen is shown; nothing in this class makes it
        // visible again.
        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        mToolbar.setVisibility(View.GONE);
        tv_prName = (TextView) view.findViewById(R.id.pr_name);
        tv_prCoins = (TextView) view.findViewById(R.id.pr_coins);
        tv_prLevel = (TextView) view.findViewById(R.id.pr_level);
        imageView_rank = (ImageView) view.findViewById(R.id.imageView_rank);
        profilePictureView = (ProfilePictureView) view.findViewById(R.id.imgProfile);
        tv_numFollowers = (TextView) view.findViewById(R.id.num_followers);
        tv_numFollowings = (TextView) view.findViewById(R.id.num_following);
        tv_followers = (TextView) view.findViewById(R.id.tv_followers);
        LinearLayout ll_followers = (LinearLayout) view.findViewById(R.id.ll_followers);
        ll_followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true lists the profile's followers, false the users it follows.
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

        // onCreate, and so the fetch, runs once per fragment instance, but onCreateView runs again
        // when the fragment returns from the back stack. Then profileInfo is already set, its id is
        // again the shown profile's, and the fields are refilled without a new request.
        if (profileInfo != null) {
            CConstantVariables.profileId = profileInfo.getFbId();
            setFieldData();
        } else {
            showProgressbar();
        }
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (btnFollow != null) {

                        // The action is chosen by the button's label: setFieldData writes the
                        // EditProfile text only for the user's own profile, and every other label
                        // means a follow toggle.
                        if (btnFollow.getText().toString().equals(getString(R.string.EditProfile)))
                            settingEditProfileFragments();
                        else {
                            // The toggle acts on the shared profileId, the same id the profile was
                            // fetched for.
                            followOrUnfollowYourFriend(CConstantVariables.profileId);
                        }
                    }
                } catch (Exception e) {
                    Log.i("Error", e.getMessage().toString());
                }
            }
        });
        return view;
    }

    /**
     * Opens Frag_followers in the main holder for the current profile id and adds it to the back
     * stack, so Back returns to this fragment with profileInfo still set.
     */
    public void showFollwerAndfollowingFriends(boolean isFollower) {
        Bundle bundle = new Bundle();
        bundle.putString("profileId", CConstantVariables.profileId);
        bundle.putBoolean("isFollower", isFollower);
        FragmentTransaction frgTransaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment frag = new Frag_followers();
        frag.setArguments(bundle);
        // Resets the shared navigation state that the next screens read.
        CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;
        CConstantVariables.nextContestURL = null;
        frgTransaction.replace(R.id.mainFragmentHolder, frag, "com.zalratec.contasty.ui.fragment.Frag_followers");
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();
    }

    /**
     * Copies profileInfo into the views; it needs profileInfo to be non-null and onCreateView to
     * have bound every view.
     */
    private void setFieldData() {
        Log.i("Tag-","1");
        tv_prName.setText(profileInfo.getName());
        tv_prCoins.setText(profileInfo.getTotalCoins());
        tv_prLevel.setText(profileInfo.getUserLevel());
        // The picture uses the shared id, which both callers have just set or fetched with.
        profilePictureView.setProfileId(CConstantVariables.profileId);
        // CUtils maps the level string to a rank drawable.
        imageView_rank.setImageResource(CUtils.getDrawableForTheRank(profileInfo.getUserLevel()));
        tv_numFollowers.setText(profileInfo.getFollowersCount());
        tv_numFollowings.setText(profileInfo.getFollowingsCount());
        // "1": already following, "0": not following, anything else: own profile
        if (profileInfo.getIsFollowing().equals("1")) {
            btnFollow.setText(getString(R.string.Un_Follow));
        } else if (profileInfo.getIsFollowing().equals("0")) {
            btnFollow.setText(getString(R.string.Follow));
        } else {
            btnFollow.setText(getString(R.string.EditProfile));
            // The tag marks the own-profile case, but the click handler compares the label text,
            // not this tag.
            btnFollow.setTag("editProfile");
        }
        // The contest list is rebuilt each time the fields are filled, including on return from
        // the back stack; replace keeps only one in the frame.
        settingUserContestFragments();
    }

    public void showProfile() {
        fetchUserInfoFromServer(CConstantVariables.profileId);

    }

    /**
     * Uses the child fragment manager, so the contest list sits inside this fragment's layout and
     * follows its lifecycle.
     */
    public void settingUserContestFragments() {

        FragmentTransaction frgTransaction = getChildFragmentManager().beginTransaction();
        Fragment frag = new FragUserContests();
        Bundle bundle = new Bundle();
        // The contest list is keyed by the fetched profile's id.
        bundle.putString("userProfileId", profileInfo.getFbId());
        frag.setArguments(bundle);
        frgTransaction.replace(R.id.frame_my_contest_activity, frag, "com.zalratec.contasty.ui.fragment.FragUserContests");
        frgTransaction.commit();
    }


    /**
     * Looks the bar up once and caches it; dismissProgressbar uses the cached reference.
     */
    private void showProgressbar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissProgressbar() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Posts the id as "profileid". The status code comes from the "Result" of the last array
     * element and the profile data from the first. For example, [{"Name":...}, {"Result":"1"}]
     * gives "1" with the data in element 0. A null array or any exception gives "-1".
     */
    public void fetchUserInfoFromServer(final String userProfileId) {

        new AsyncTask<String, String, String>() {
            String urlToFetchUserInfo = CConstantVariables.fetchUserProfileInfo;
            JSONArray resultArray;
            ProgressDialog progressDialog;
            int screenId = 0;
            String responseRes = "-1";

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("profileid", userProfileId);
                try {
                    resultArray = HttpUtility.sendPostRequest(urlToFetchUserInfo, reqParam, getActivity(), screenId);
                    if (resultArray != null) {
                        Log.i("DEBUG", "fetchUserInfoFromServer method: " + resultArray.toString());
                        // The status sits in the last object, whatever the array's length.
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
                // Once the user has left the screen there is no activity to show the answer in.
                if (getActivity() == null) {
                    return;
                }
                // Hides the bar for every outcome before the result is handled.
                dismissProgressbar();
                try {
                    if (result.equals("1")) {
                        Log.i("Tag-","1");
                        // Profile fields are read from the first object; a missing key throws and
                        // ends in the server-error toast.
                        JSONObject userInfoObject = resultArray.getJSONObject(0);
                        profileInfo = new ProfileInfo();
                        profileInfo.setName(userInfoObject.getString("Name"));
                        profileInfo.setTotalCoins(userInfoObject.getString("TotalCoins"));
                        profileInfo.setUserLevel(userInfoObject.getString("UserLevel"));
                        // Sets the picture straight from the id that was fetched.
                        profilePictureView.setProfileId(userProfileId);
                        profileInfo.setFollowersCount(userInfoObject.getString("FollowersCount"));
                        profileInfo.setFollowingsCount(userInfoObject.getString("FollowingsCount"));
                        profileInfo.setIsFollowing(userInfoObject.getString("IsFollowing"));
                        // Storing the id lets onCreateView restore it to the shared profileId
                        // later.
                        profileInfo.setFbId(userProfileId);
                        setFieldData();
                        // Built after the views are filled; only the edit-profile launch reads it.
                        userInfo = createUserInfoObjectFromJson(userInfoObject);
                    } else if (result.equals("0")) {
                        Log.i("Tag-","2");

                        // check the login credentials again; on success the profile is fetched again
                        Map<String, String> params = CUtils.getLoginDetails(getActivity());
                        // Re-sends the stored login details; the task repeats the fetch only when
                        // the server answers "1".
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);

                    } else if (result.equals("3")) {
                        Log.i("Tag-","3");
                        // "3" means the server has no record for this id.
                        Toast.makeText(getActivity(), "NO RECORD FOUND! ",  Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("Tag-","4");
                        // Any other code, including the "-1" from a failed request, shows a
                        // generic server error.
                        Toast.makeText(getActivity(), getString(R.string.server_error),  Toast.LENGTH_LONG).show(); // server error
                    }
                } catch (Exception e) {
                    // Catches JSON errors, such as a missing key in the profile object.
                    Toast.makeText(getActivity(), getString(R.string.server_error),  Toast.LENGTH_LONG).show(); // server error
                }
            }
        }.execute(userProfileId);
    }


    //start EditProfile Activity Start
    public void settingEditProfileFragments() {
        Intent editIntent = new Intent(getActivity(), EditProfileActivity.class);
        editIntent.putExtra("currentUser", userInfo);
        startActivityForResult(editIntent, requestCodeForEditProfile);
    }
    //start EditProfile Activity End


    public void followOrUnfollowYourFriend(final String friendID) {
        new AsyncTask<String, String, String>() {
            ProgressDialog progressDialog;
            String responseRes = "-1";
            String requestUrl = CConstantVariables.follow_unfollow_friend;
            int screenId = 0;

            @Override
            protected void onPreExecute() {
                // A modal, non-cancelable dialog blocks further taps until the reply arrives.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String returnStatus = "-1";
                try {
                    Map<String, String> requestParam = new HashMap<String, String>();
                    requestParam.put("useridtofollowunfollow", CConstantVariables.profileId);
                    JSONArray resultArray = HttpUtility.sendPostRequest(requestUrl, requestParam, getActivity(), screenId);
                    if (resultArray != null) {
                        Log.d("DEBUG", "followOrUnfollowYourFriend method: " + resultArray.toString());
                        // Unlike the profile fetch, this status is read from the first object; a
                        // null array or an exception leaves "-1", which changes nothing on screen.
                        returnStatus = resultArray.getJSONObject(0).getString("Result");
                    }
                } catch (Exception exception) {
                    Log.e("DEBUG", "in followOrUnfollowYourFriend method" + exception);
                }
                return returnStatus;
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog != null || progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // "1": now following, "2": now unfollowed
                if (result.equals("1")) {
                    btnFollow.setText(R.string.Un_Follow);
                    // The stored count must parse as an int. With "12" stored, a "1" reply shows
                    // and stores "13", and a "2" reply shows and stores "11".
                    tv_numFollowers.setText("" + (Integer.parseInt(profileInfo.getFollowersCount()) + 1));
                    profileInfo.setFollowersCount(Integer.toString(Integer.parseInt(profileInfo.getFollowersCount()) + 1));
                    // Keeping the flag in step means a later refill from profileInfo, after
                    // returning from the back stack, shows the right label.
                    profileInfo.setIsFollowing("1");
                } else if (result.equals("2")) {
                    btnFollow.setText(R.string.Follow);
                    tv_numFollowers.setText("" + (Integer.parseInt(profileInfo.getFollowersCount()) - 1));
                    profileInfo.setFollowersCount(Integer.toString(Integer.parseInt(profileInfo.getFollowersCount()) - 1));
                    profileInfo.setIsFollowing("0");
                } else if (result.equals("0")) ;
            }
        }.execute(friendID);
    }

    /**
     * Fills a UserInfo from the fetched object; if a key is missing, getString throws, the catch
     * ends filling there, and the partly filled object is returned.
     */
    private UserInfo createUserInfoObjectFromJson(JSONObject userInfoObject) {

        UserInfo userInfo = new UserInfo();
        try {
            // The id comes from shared state, not from the JSON.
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
     * Posts stored login details to the sign-in URL with the Login_Screen id and returns the
     * sign-in status, which stays "0" when no "Result" is read.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], getActivity(), CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Each element's "Result" overwrites the last one, so the final element that
                    // has the key decides; elements without it are skipped.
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
            // Only "1" triggers a new fetch; on any other reply the screen stays without data,
            // with the progress bar already hidden.
            if (s.equals("1"))
                fetchUserInfoFromServer(CConstantVariables.profileId);
        }
    }
}
