/*
 * Shows one profile's followers or followed users in a RecyclerView, loaded page by page from the
 * server as the user scrolls. onCreate reads the profile id and direction from the intent, opens a
 * blocking progress dialog and asks for page 1. fetchFollowersOrFollowingPersons posts the request
 * in an AsyncTask and routes its Result code to setAdapter, to pageNotLoaded, or to a re-login
 * task that fetches again. These steps share pageNum, totalRecordCount, listFollowsData and
 * adapter: the adapter's load-more callback appends a null placeholder row and asks for the next
 * page, and setAdapter swaps that placeholder for the new rows.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.misc.FollowListAdapter1;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersActivity extends Activity {

    RecyclerView rvFollowList;
    private List<FrindsScoreData> listFollowsData;
    ListView follow_listView;
    Animation screenSlideBottom;
    ProgressDialog progressDialog;
    /**
     * Next page to request, starting at 1. Only setAdapter advances it, after a page arrives, so a
     * page that failed keeps its number for the next request.
     */
    int pageNum = 1;
    /**
     * Chooses both the title and the followingsorfollowers request value. It is false when the
     * intent lacks the extra, which shows the Following list.
     */
    Boolean isFollower;
    String userProfileId;
    /**
     * Total rows the server reports for this list, updated by each reply that carries a count.
     * Load-more stops asking once the list holds this many entries.
     */
    int totalRecordCount = 0;
    /**
     * Created with the first page and reused for later pages, which change listFollowsData in
     * place and notify the adapter of each change.
     */
    FollowListAdapter1 adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        rvFollowList = (RecyclerView) findViewById(R.id.follow_listView);
        screenSlideBottom = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);
        LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_followers);
        slideBottom.startAnimation(screenSlideBottom);
        RippleView rippleView = (RippleView) findViewById(R.id.back_btn);

        // Back opens ProfileActivity for the same profile and closes this screen, rather than only
        // returning to the previous one.
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToProfileActivity = new Intent(FollowersActivity.this, ProfileActivity.class);
                goToProfileActivity.putExtra("UserProfileId", userProfileId);
                startActivity(goToProfileActivity);
                finish();
            }
        });
        isFollower = getIntent().getBooleanExtra("isFollower", false);
        userProfileId = getIntent().getStringExtra("profileId");
        TextView title = (TextView) findViewById(R.id.title_text);
        if (isFollower) {
            title.setText(R.string.Followers);
        } else {
            title.setText(R.string.Following);
        }

        // The dialog cannot be cancelled, so it stays up until the first reply is handled by
        // dismissProgressBar, either directly or through pageNotLoaded.
        showProgressBar();
        setRequestData();
    }

    private void showProgressBar() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissProgressBar() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the reference makes a second call do nothing.
            progressDialog = null;
        } catch (Exception e) {
        }
    }

    /**
     * A page that brought no rows closes the dialog. A later page also drops the null placeholder
     * onLoadMore added and clears the adapter's loading flag, so scrolling can ask for it again.
     */
    private void pageNotLoaded() {
        dismissProgressBar();
        // Page 1 has no placeholder and no adapter to update, so for it only the dialog is closed.
        if (pageNum > 1) {
            listFollowsData.remove(listFollowsData.size() - 1);
            adapter.notifyItemRemoved(listFollowsData.size());
            adapter.setLoaded();
        }
    }

    /**
     * Runs one request on a background thread for the current pageNum. isFollowers reaches the
     * task as the string "true" or "false", and userProfileId as the second parameter.
     */
    private void fetchFollowersOrFollowingPersons(boolean isFollowers, String userProfileId) {
        new AsyncTask<String, String, String>() {
            JSONArray resultArray;
            String urlForFollowers = CConstantVariables.fetchFollowerList;
            int screenId = 0;
            String resultRes = "-1";

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> reqParam = new HashMap<String, String>();
                reqParam.put("profileId", params[1]);
                // A followers list sends "0" and a following list sends "1".
                if (params[0].equals("true")) {
                    reqParam.put("followingsorfollowers", "0");
                } else {
                    reqParam.put("followingsorfollowers", "1");
                }
                // pageNum is read here and advanced only in setAdapter after this reply is
                // handled, so each request carries the page it is loading.
                reqParam.put("pagenum", String.valueOf(pageNum));
                reqParam.put("pagesize", CConstantVariables.totalFetchedRecords);
                try {
                    resultArray = HttpUtility.sendPostRequest(urlForFollowers, reqParam, getApplicationContext(), screenId);
                    if (resultArray != null) {
                        // The reply keeps Result in the last element and TotalRecordCount in the
                        // one before it. A lone Result, such as the re-login answer "0", has no
                        // count.
                        resultRes = resultArray.getJSONObject(resultArray.length() - 1).getString("Result");
                        if (resultArray.length() > 1) {
                            totalRecordCount = Integer.parseInt(resultArray.getJSONObject(resultArray.length() - 2).getString("TotalRecordCount"));
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including a missing or non-numeric TotalRecordCount, becomes
                    // "-1", which onPostExecute treats as a page not loaded.
                    resultRes = "-1";
                    Log.e("DEBUG :", ex.getMessage());
                }
                return resultRes;
            }


            @Override
            protected void onPostExecute(String result) {
                // "0" re-checks the login and refetches on success, leaving the dialog up until
                // that fetch ends. "1" shows data, "2" and "3" show a message, and any other value
                // such as "-1" only ends the page load as not loaded.
                if (result.equals("0")) {
                    Map<String, String> params = CUtils.getLoginDetails(getApplicationContext());
                    new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                } else if (result.equals("1")) {
                    dismissProgressBar();
                    // The parse reads resultArray, which doInBackground left in the field.
                    List<FrindsScoreData> listFollows = parseResponseJsonArray();
                    setAdapter(listFollows);
                } else if (result.equals("2")) {
                    pageNotLoaded();
                    Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG).show();
                } else if (result.equals("3")) {
                    pageNotLoaded();
                    Toast.makeText(getApplicationContext(), "No Records Found!", Toast.LENGTH_LONG).show();
                } else {
                    pageNotLoaded();
                }
            }

            // Builds one FrindsScoreData per element, with TotalCoins parsed as an int. An element
            // lacking any of the keys read here throws, which ends the loop and keeps the rows
            // added before it.
            List<FrindsScoreData> parseResponseJsonArray() {
                List<FrindsScoreData> followList = new ArrayList<FrindsScoreData>();
                try {
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject scoredata = resultArray.getJSONObject(i);
                        FrindsScoreData person = new FrindsScoreData(scoredata.getString("Name"), scoredata.getString("PicURL"),
                                Integer.parseInt(scoredata.getString("TotalCoins")), scoredata.getString("UserId"),
                                scoredata.getString("Level"));
                        person.setIsloggedinuserfollowing(scoredata.getString("isloggedinuserfollowing"));
                        followList.add(person);
                    }
                } catch (Exception e) {
                }
                return followList;
            }

        }.execute(isFollowers + "", userProfileId);
    }

    /**
     * Page 1 replaces the list and builds the adapter. A later page removes the trailing null
     * placeholder, then appends rows one by one and notifies each insert.
     */
    private void setAdapter(List<FrindsScoreData> listFollows) {
        Log.i("Followers", "1");
        if (pageNum == 1) {
            Log.i("Followers", "2");
            listFollowsData = listFollows;
            setTheLayoutOfRecyclerList();
        } else {
            try {
                Log.i("Followers", "3");
                // Example: with 10 rows and the placeholder at index 10, the placeholder is
                // removed and index 10 is reported removed. The new rows then go to indices 10, 11
                // and onward.
                listFollowsData.remove(listFollowsData.size() - 1);
                adapter.notifyItemRemoved(listFollowsData.size());
                for (int i = 0; i < listFollows.size(); i++) {
                    listFollowsData.add(listFollows.get(i));
                    adapter.notifyItemInserted(listFollowsData.size() - 1);
                }
                adapter.setLoaded();
            } catch (Exception e) {
            }
        }
        // This runs for page 1 and for later pages alike, even when an exception above was
        // swallowed.
        pageNum++;
    }

    private void setTheLayoutOfRecyclerList() {
        Log.i("Followers", "4");
        try {
            rvFollowList.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            rvFollowList.setLayoutManager(mLayoutManager);
            adapter = new FollowListAdapter1(this, listFollowsData, rvFollowList);
            rvFollowList.setAdapter(adapter);

            // While no reply has carried a count, totalRecordCount is 0 and this callback asks for
            // nothing.
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Example: with totalRecordCount 25 and 20 loaded rows, 20 < 25, so a
                    // placeholder is added and the next page is requested. At 25 entries it stops.
                    if (listFollowsData.size() < totalRecordCount) {
                        // If the last entry is already the null placeholder, a repeat call
                        // requests again without adding a second placeholder.
                        if (listFollowsData.get(listFollowsData.size() - 1) != null) {
                            listFollowsData.add(null);
                            adapter.notifyItemInserted(listFollowsData.size() - 1);
                        }
                        setRequestData();
                    }
                }
            });
        } catch (Exception e) {
            Log.i("Followers", e.getMessage().toString());
        }
    }

    /**
     * Starts the fetch for the current pageNum. It is used for the first page, for each load-more
     * and after a successful re-login.
     */
    private void setRequestData() {
        Map<String, String> data = new HashMap<String, String>();
        fetchFollowersOrFollowingPersons(isFollower, userProfileId);

    }

    /**
     * Posts the stored login details and keeps the Result of the last element that has one. Only
     * "1" triggers a new fetch; any other answer ends the page load as not loaded.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Stays "0" when the request fails or no element has a Result, which onPostExecute treats
         * as a failed login.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], getApplicationContext(), CConstantVariables.Login_Screen);

                if (jsonResponse != null) {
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
            // A successful login repeats the same page request, since pageNum has not moved.
            if (s.equals("1")) {
                setRequestData();
            } else {
                pageNotLoaded();
            }
        }

    }

}
