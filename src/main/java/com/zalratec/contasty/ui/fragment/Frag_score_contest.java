/*
 * Shows a leaderboard of the user's Facebook friends' scores, fetched from the server and shown in
 * a pull-to-refresh list. When the view is created and the device is online, a stored permission
 * flag of "1" leads either to a server request through AsyncTaskDataSendToServer or to reuse of
 * the rows already in CConstantVariables.friendsScoreData. Any other flag asks Facebook for
 * user_friends, and a successful result in onActivityResult starts the load. The last object of
 * each response carries a Result code: "5" means rows are appended to the shared static list,
 * sorted and bound to ScoreDemoAdapter, and "2" runs a login check that either retries the load or
 * opens Login. Static fields here and in CConstantVariables hold the paging and list state, which
 * refresh and onDestroyView reset.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.customcontrols.ListView;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.ScoreDemoAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.interfaces.IScoreContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ScoreScreen contest screen
 */

public class Frag_score_contest extends OjasFragment {
    /**
     * Static so the static checkForId can read preferences through it; set in onAttach and used by
     * both background tasks.
     */
    static Activity activity;
    /**
     * Sent to the server as "isselfinfoadded"; 0 until checkForId finds the user's own id among
     * the loaded rows, and set back to 0 on refresh and on the first load.
     */
    public static int isselfinfoadded = 0;
    /**
     * Holds TotalFriendsCount from the second-to-last response object; handed to the adapter on
     * every rebind.
     */
    public static String ToatalCount;
    Animation screenSlideBottom;

    IScoreContest scoreContest;
    View view = null;
    ProgressDialog progressDialog = null;
    String error = "0";
    int IncrementedValue;
    String next;
    ArrayList prgmName;
    Session activeSession;
    static String friendData;
    Request friendsRequest;
    ScoreDemoAdapter adapter = null;
    /**
     * Created in onCreate and registered only between onStart and onStop.
     */
    BroadcastReceiver receiver = null;
    ArrayList<FrindsScoreData> friendsScoreArraylist = new ArrayList<>();

    boolean isScrollDown = true;
    boolean isScrollUp = true;
    boolean isListRefresh = true;
    boolean isRefreshed = true;
    ListView listView;
    ProgressBar progressBar;
    Frag_home frag_home;

    PullRefreshLayout pullRefreshLayout;
    int setSelction = 0;

    Session session;

    /**
     * The cast throws ClassCastException if the host activity does not implement IScoreContest.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        scoreContest = (IScoreContest) activity;
        this.activity = activity;
        // Marks the score screen as current and hides the host's share button while it is shown.
        CConstantVariables.currentScreenOfUser = CConstantVariables.Score_Screen;
        scoreContest.shareButtonVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Every new fragment instance starts paging from the first page.
            CConstantVariables.scorePageNumber = 1;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int msg = intent.getIntExtra("com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData._MSG", 0);
                    if (msg == 1) {

                    }

                }
            };
        } catch (Exception e) {

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration here pairs with the unregister in onStop, so broadcasts arrive only
            // while the fragment is started.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData.REQUEST_PROCESSED"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.activity_score_layout, container, false);
            listView = (ListView) view.findViewById(R.id.listView);
            // Looked up by tag and may be null if that fragment is not added; it is only passed
            // through to the adapter.
            frag_home = (Frag_home) getFragmentManager().findFragmentByTag("com.zalratec.contasty.ui.fragment.Frag_home");
            screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);
            FrameLayout slideBottom = (FrameLayout) view.findViewById(R.id.widget_score);
            slideBottom.startAnimation(screenSlideBottom);

            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

            // A refresh resets the paging state and clears the shared list before refetching page
            // 1, so the new rows replace the old ones instead of being appended to them.
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    IncrementedValue = 0;
                    setSelction = 0;
                    isselfinfoadded = 0;
                    if (CConstantVariables.friendsScoreData != null)
                        CConstantVariables.friendsScoreData.clear();
                    CConstantVariables.scorePageNumber = 1;
                    sendDataToServer();
                }
            });

            if (CUtils.isConnected(activity)) {
                // The permission flag lives in stored preferences and defaults to "0" when it was
                // never saved.
                if (CUtils.getStringData(activity, CConstantVariables.isUserFriendPermissionAvailable, "0").equals("1")) {
                    // Rows already in the shared list are shown without a request; a null or empty
                    // list triggers a fetch.
                    if (CConstantVariables.friendsScoreData == null || CConstantVariables.friendsScoreData.size() == 0) {
                        isselfinfoadded = 0;
                        sendDataToServer();
                        // The spinner stays visible and the list unclickable until
                        // AsyncTaskDataSendToServer.onPostExecute restores them.
                        progressBar = (ProgressBar) view.findViewById(R.id.score_progressbar);
                        progressBar.setVisibility(View.VISIBLE);
                        listView.setClickable(false);
                    } else
                        setListAdapter(CConstantVariables.friendsScoreData);


                } else {
                    // Request code 10 is the one onActivityResult checks before loading.
                    requestFriendsPermission(10);
                }

            } else
                CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
        } catch (Exception e) {

        }
        // Returns null if inflation itself threw, because the catch leaves view unset.
        return view;
    }

    /**
     * Method to send data to server
     */
    private void sendDataToServer() {
        // Builds the POST body from the shared page counter, the page size in
        // CConstantVariables.totalFetchedRecords and the self flag; a first load sends pagenum=1
        // and isselfinfoadded=0.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagenum", String.valueOf(CConstantVariables.scorePageNumber));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        params.put("isselfinfoadded", String.valueOf(isselfinfoadded));
        AsyncTaskDataSendToServer asyncTaskDataSendToServer = new AsyncTaskDataSendToServer();
        // The request runs off the UI thread, and its outcome is handled in onPostExecute.
        asyncTaskDataSendToServer.execute(params);
    }

    /**
     * Set data in list adapter
     *
     * @param friendsScoreData
     */
    private void setListAdapter(ArrayList<FrindsScoreData> friendsScoreData) {
        // The order comes from FrindsScoreData's own compareTo, and a new adapter replaces the old
        // one on each call.
        Collections.sort(friendsScoreData);
        adapter = new ScoreDemoAdapter(activity, friendsScoreData, CConstantVariables.leaderBoardCoinsDetailsUrl, ToatalCount,"","scoreboard",frag_home,this);
        listView.setAdapter(adapter);

    }

    /**
     * Posts the stored login details to the sign-in URL. A "1" result retries the score load; any
     * other value, including the default "0" left by a network failure, shows a message and sends
     * the user to Login.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {

        JSONArray jsonResponse;
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... objects) {
            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, objects[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Keeps the Result of the last object that has one; objects without that key
                    // are skipped by the inner catch.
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
        protected void onPostExecute(String result) {

            if (result.equals("1")) {
                sendDataToServer();
            } else {
                CUtils.setMessage(activity, "Going to login screen. Some problem occurred!");
                // progressDialog is only created by showProgressBar, so this dismisses it only
                // when one is showing.
                dismissProgressBar();
                /** go to login screen */
                goToLoginScreen();
            }


        }
    }

    /**
     * Fetches one page of scores; the parsed JSON is kept in jsonResponse, and doInBackground
     * returns null.
     */
    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, Void, String> {
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... objects) {
            try {
                // If an IOException is thrown, jsonResponse stays null, and onPostExecute shows
                // the generic error message.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.leaderBoardCoinsDetailsUrl, objects[0], activity, 0);

            } catch (IOException e) {
                Log.i("Error", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The refresh spinner is stopped whatever the outcome of the request.
            pullRefreshLayout.setRefreshing(false);
            if (jsonResponse != null) {


                try {
                    // The status code is always read from the last array element; only "5" carries
                    // rows, and "2" means the login must be checked again.
                    String error = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    if (error.equals("0")) {

                        CUtils.setMessage(activity, "Received blank json string");
                    } else if (error.equals("1")) {
                        CUtils.setMessage(activity, "No result found for passed facebook id");
                    } else if (error.equals("2")) {

                        // If the check returns "1", sendDataToServer runs again with the same page
                        // number and flag.
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        AsyncTaskCheckLoginCredentialsFromServer asyncTaskCheckLoginCredentialsFromServer = new AsyncTaskCheckLoginCredentialsFromServer();
                        asyncTaskCheckLoginCredentialsFromServer.execute(params);
                    } else if (error.equals("3")) {
                        CUtils.setMessage(activity, "Error in fetching fb-id of user");
                    } else if (error.equals("4")) {
                        CUtils.setMessage(activity, "No record found for passed fb-id");
                    } else if (error.equals("5")) {
                        // With code "5" the count sits just before the Result object; a 12-object
                        // array has friend rows at 0 to 9, the count at 10 and Result at 11.
                        ToatalCount = jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("TotalFriendsCount");
                        parseAndSetData(jsonResponse);
                    } else {

                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error));
                    }


                } catch (Exception e) {
                    // JSON failures, such as a missing key or an empty array where index -1 is
                    // read, end up here; the spinner and clickability are still restored below.
                    Log.i("Debug", e.getMessage());
                }
            } else {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
            }
            // The progress bar is only looked up on the first load, not on a refresh
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            listView.setClickable(true);

        }
    }


    private void showProgressBar() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was created or it is already gone.
     */
    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void requestFriendsPermission(int requestCode) {
        // The request code makes the permission result come back to this fragment's
        // onActivityResult with that code.
        final Session.NewPermissionsRequest newFriendsPermissionsRequest = new Session.NewPermissionsRequest(this, "user_friends").setRequestCode(requestCode);
        session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            // Permissions can only be asked for on an open session, so they are asked once it opens.
            session = Session.openActiveSession(activity, true, new Session.StatusCallback() {
                @Override
                public void call(Session openedSession, SessionState state, Exception exception) {
                    // Any state other than OPENED, including failure, asks for no permission.
                    if (state == SessionState.OPENED) {
                        openedSession.requestNewReadPermissions(newFriendsPermissionsRequest);
                    }
                }
            });
        } else {
            session.requestNewReadPermissions(newFriendsPermissionsRequest);
        }
    }

    /**
     * Parse and set data
     *
     * @param jsonResponse
     */
    private void parseAndSetData(JSONArray jsonResponse) {
        ArrayList<FrindsScoreData> frindsScoreDataArrayList = getDataFromRespose(jsonResponse);
        if (frindsScoreDataArrayList != null) {

            // Created lazily because onDestroyView sets the shared list to null.
            if (CConstantVariables.friendsScoreData == null) {
                CConstantVariables.friendsScoreData = new ArrayList<>();
            }
            // Rows are appended, so successive pages add up in the shared list until a refresh or
            // onDestroyView clears it.
            for (int i = 0; i < frindsScoreDataArrayList.size(); i++) {

                CConstantVariables.friendsScoreData.add(frindsScoreDataArrayList.get(i));
            }
            // Runs before binding so that the next request reports whether the user's own row is
            // already loaded.
            checkForId(CConstantVariables.friendsScoreData);
            Collections.sort(CConstantVariables.friendsScoreData);

            setListAdapter(CConstantVariables.friendsScoreData);
        }
    }

    /**
     * Compares each row's fb id with the stored "fbnumid" preference, which defaults to an empty
     * string. A match sets the flag to 1, and nothing here sets it back to 0.
     */
    public static void checkForId(ArrayList<FrindsScoreData> frindsScoreDataArrayList) {
        String userId = CUtils.getStringData(activity, "fbnumid", "");
        for (int i = 0; i < frindsScoreDataArrayList.size(); i++) {
            if (userId.equals(frindsScoreDataArrayList.get(i).getFbId())) {
                isselfinfoadded = 1;
            }
        }
    }

    /**
     * Get friends score data from response; the last two entries hold the total count and the result
     *
     * @param jsonResponse response from server
     * @return list of friends score data
     */
    private ArrayList<FrindsScoreData> getDataFromRespose(JSONArray jsonResponse) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        JSONObject jsonObject;
        // Stops two short of the end to skip the count and Result objects; with 5 objects only
        // indexes 0 to 2 are read.
        for (int i = 0; i < jsonResponse.length() - 2; i++) {
            try {
                jsonObject = jsonResponse.getJSONObject(i);

                String firstName = jsonObject.getString("first_name");
                String fbId = jsonObject.getString("id");
                int coins = jsonObject.getInt("coins");
                String imageString = jsonObject.getString("picture");
                String level = jsonObject.getString("level");
                FrindsScoreDataArrayList.add(new FrindsScoreData(firstName, imageString, coins, fbId, level));


            } catch (Exception e) {
                Log.i("Exception >>>", e.getMessage());
            }
        }
        return FrindsScoreDataArrayList;
    }

    /**
     * go to login screen
     */
    private void goToLoginScreen() {
        Intent goToLogin = new Intent(activity, Login.class);
        // Login receives logoutByUser=1; finishing the host keeps Back from returning to this
        // screen.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 with RESULT_OK loads the data and stores "1"; any other combination
        // stores "0", so the next view creation asks for the permission again.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            sendDataToServer();
            CUtils.saveStringData(activity, CConstantVariables.isUserFriendPermissionAvailable, "1");
        } else {
            CUtils.saveStringData(activity, CConstantVariables.isUserFriendPermissionAvailable, "0");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the shared list and page counter makes the next view creation fetch from page 1
        // rather than reuse old rows.
        CConstantVariables.friendsScoreData = null;
        CConstantVariables.scorePageNumber = 1;
    }
}
