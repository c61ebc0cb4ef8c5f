/*
 * Shows the users who voted on the current user's contest, fetched page by page from a server.
 * onCreateView reads the contest id from saved data and, when nothing is cached and the device is
 * online, calls sendDataToServer, which posts the page number, page size and contest id through
 * AsyncTaskDataSendToServer. That task reads a status code from the last element of the JSON
 * reply. On success, parseAndSetData merges new voters into whoVotedMyContestData by id and
 * rebuilds the adapter; on code "0" the saved login is re-checked and the fetch is either retried
 * or the user is sent to the login screen. The page number and the screen markers live in static
 * fields of CConstantVariables shared with other screens.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.DemoAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.IWhoVotedMyContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement IWhoVotedMyContest, because onAttach casts it, and must be a
 * MainActivity, because setTitle casts it.
 */
public class Frag_who_voted_my_contest extends OjasFragment {
    View view = null;
    String contestId = "";
    ProgressDialog progressDialog = null;

    IWhoVotedMyContest whoVotedMyContest;
    Animation screenSlideBottom;
    BroadcastReceiver receiver = null;
    PullRefreshLayout pullRefreshLayout;

    ListView listView;
    /**
     * Holds the voters gathered across fetches. It lives on the fragment instance rather than the
     * view, so a re-created view with a non-empty list is rebound without a new request.
     */
    ArrayList<FrindsScoreData> whoVotedMyContestData = new ArrayList<>();
    /**
     * Static, so the total from the latest reply with code "3" is shared by every instance and
     * passed to each new DemoAdapter. It reads "0" until such a reply arrives.
     */
    public static String ToatalCount="0";
    ProgressBar progressBar;
    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement IWhoVotedMyContest.
        whoVotedMyContest = (IWhoVotedMyContest) activity;
        this.activity = activity;
        CConstantVariables.doYouWantToDiscard = true;
        whoVotedMyContest.shareButtonVisibility(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Each new fragment instance starts from the first page of voters.
            CConstantVariables.votersPageNumber = 1;
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int _msg = intent.getIntExtra("com.zalratec.contasty.ui.services.FetchRecordsFromServer.WhoVotedMyContest._MSG", 0);
                    if (_msg == 1) {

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
            // Registered in onStart and removed in onStop, so the receiver only gets broadcasts
            // while the fragment is started; the two calls must stay paired.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("com.zalratec.contasty.ui.services.FetchRecordsFromServer.WhoVotedMyContest.REQUEST_PROCESSED"));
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

        // Any exception in this block skips the remaining setup, but the title is still set and
        // the view is still returned. One example is a saved vote url without '=', where split
        // gives a single element and index 1 throws.
        try {
            CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
            // These static markers let other screens tell which screen is current; onDestroyView
            // overwrites currentFragMent when the view goes away.
            CConstantVariables.currentScreenOfUser = CConstantVariables.Who_Voted_My_Contest_Screen;
            CConstantVariables.currentFragMent = "voters";
            view = inflater.inflate(R.layout.activity_score_layout, container, false);
            Toolbar app_bar = (Toolbar) getActivity().findViewById(R.id.app_bar);
            app_bar.setVisibility(View.VISIBLE);
            progressBar=(ProgressBar) view.findViewById(R.id.score_progressbar);
            listView = (ListView) view.findViewById(R.id.listView);
            // the contest id is the value after '=' in the saved vote url
            contestId = CUtils.getStringData(activity, "contestUrlForVote", "").split("=")[1];

            screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);
            FrameLayout slideBottom = (FrameLayout) view.findViewById(R.id.widget_score);
            slideBottom.startAnimation(screenSlideBottom);
            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts at page 1 and empties the cache first. Without that, the
                    // id-based merge in parseAndSetData would keep stale voters.
                    CConstantVariables.votersPageNumber = 1;
                    if (CUtils.isConnected(activity)) {
                        if(whoVotedMyContestData!=null) {
                            whoVotedMyContestData.clear();
                            // A screen that shows no list yet has no adapter to tell.
                            if (listView.getAdapter() != null) {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        }
                        sendDataToServer();
                    } else {
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
                    }
                }
            });
            if (CUtils.isConnected(activity)) {
                // A request is made only when nothing is cached; otherwise the list fetched
                // earlier is shown again.
                if (whoVotedMyContestData == null || whoVotedMyContestData.size() == 0) {
                    showProgressBar();
                    sendDataToServer();
                }
                else{
                    setListAdapter(whoVotedMyContestData);
                }
            } else {
                CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
            }
        } catch (Exception e) {
        }
        // Runs even when setup failed, so the title is set in every case.
        setTitle(activity);
        return view;
    }
    /**
     * Takes the activity as a parameter instead of reading the field, so it can be called without
     * a fragment instance.
     */
    public static void  setTitle(Activity activity){
        ((MainActivity)activity).changeTitle(activity.getResources().getString(R.string.voters_frag));
    }

    private void sendDataToServer() {
        Map<String, String> params = new HashMap<>();
        // pagenum is read from shared static state, which onCreate and pull-to-refresh set to 1.
        params.put("pagenum",String.valueOf(CConstantVariables.votersPageNumber));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        params.put("urlid",contestId);
        params.put("isselfinfoadded",String.valueOf(0));
        // A new task object is made for every request, because an AsyncTask can execute only once.
        new AsyncTaskDataSendToServer().execute(params);
    }

    private void setListAdapter(ArrayList<FrindsScoreData> friendsScoreData) {
        // Builds a fresh adapter on each call, so it carries the current ToatalCount, the fetch
        // url, the contest id and this fragment.
        DemoAdapter adapter = new DemoAdapter(activity, friendsScoreData, CConstantVariables.downloadWhoVotedMyContestUrl, ToatalCount,contestId,"voters",new Frag_home(),this);
        listView.setAdapter(adapter);
    }


    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
    private void dismissProgressBar(){
        // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, Void, String> {
        /**
         * Written on the background thread and read in onPostExecute. It stays null when the
         * request throws IOException, and onPostExecute then shows the error_my_contest_0 message.
         */
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String>... values) {
            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.downloadWhoVotedMyContestUrl, values[0], activity, CConstantVariables.Who_Voted_My_Contest_Screen);
            } catch (IOException e) {
                Log.i("Error", e.getMessage());
            }
            // The return value is not used; the result travels through jsonResponse instead.
            return null;
        }
        @Override
        protected void onPostExecute(String v) {
            // Both loading indicators are stopped before the result is checked, so neither stays
            // on after an error.
            pullRefreshLayout.setRefreshing(false);
            dismissProgressBar();
            if (jsonResponse != null) {
                String err;
                try {
                    // The status object with its Result field sits at the end of the array, after
                    // the voter rows.
                    err = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    if (err.equals("0")) {
                        // Code "0" triggers a re-login with the saved credentials. If that
                        // succeeds, the login task calls sendDataToServer again with the same page
                        // number.
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (err.equals("1")) {
                        CUtils.setMessage(activity, "No result found");
                    } else if (err.equals("2")) {
                        CUtils.setMessage(activity, "Parameter blank");
                    } else if (err.equals("3")) {
                        // The element just before the status holds TotalRecordCount. For example,
                        // a reply of length 7 reads the count from index 5 and the status from
                        // index 6.
                        ToatalCount=jsonResponse.getJSONObject(jsonResponse.length()-2).getString("TotalRecordCount");
                        parseAndSetData(jsonResponse);
                    } else {
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error));
                    }
                } catch (Exception e) {
                    Log.i("Debug", e.getMessage());
                }
            } else {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
            }
        }
    }
    /**
     * Appends an incoming row only if no cached row has the same getFbId, so fetching the same
     * page twice adds nothing new. For example, cached ids {a,b} plus incoming {b,c} give {a,b,c}.
     * Each incoming row is compared with every cached row, and the adapter is rebuilt after the
     * merge.
     */
    private void parseAndSetData(JSONArray jsonResponse) {
        boolean isMatched=false;
        ArrayList<FrindsScoreData> frindsScoreDataArrayList = getDataFromRespose(jsonResponse);
        if (frindsScoreDataArrayList != null) {
            if(whoVotedMyContestData==null){
                whoVotedMyContestData=new ArrayList<>();
            }
            for(int i=0;i<frindsScoreDataArrayList.size();i++){
                isMatched=false;
                for(int j=0;j<whoVotedMyContestData.size();j++){
                    if(whoVotedMyContestData.get(j).getFbId().equals(frindsScoreDataArrayList.get(i).getFbId())){
                        isMatched=true;
                    }
                }
                if(!isMatched){
                    whoVotedMyContestData.add(frindsScoreDataArrayList.get(i));
                }
            }
            setListAdapter(whoVotedMyContestData);
        }
    }
    private ArrayList<FrindsScoreData> getDataFromRespose(JSONArray jsonArray) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        // Stops before the last element, which is the status object.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String firstName = jsonObject.getString("name");
                String imageString = jsonObject.getString("picurl");
                // totalcoins arrives as a string. Any element that is missing one of these keys,
                // or has a non-numeric totalcoins, is logged and left out while the loop goes on.
                int coins = Integer.parseInt(jsonObject.getString("totalcoins"));
                String fbId = jsonObject.getString("userid");
                String level = jsonObject.getString("level");
                FrindsScoreDataArrayList.add(new FrindsScoreData(firstName, imageString, coins, fbId, level));
            } catch (Exception e) {
                Log.i("Exception >>>", e.getMessage());
            }
        }
        return FrindsScoreDataArrayList;
    }


    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {

        /**
         * Starts as "0", so a null reply or a failed request leaves a result other than "1" and
         * leads to the login screen.
         */
        String result = "0";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Keeps the Result of the last element that has one; elements without that key
                    // are passed over.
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
            // Only "1" counts as a valid login and retries the voter fetch.
            if (s.equals("1")) {
                sendDataToServer();
            } else {
                CUtils.setMessage(activity, "Going to login screen. Some problem occurred!");
                dismissProgressBar();
                goToLoginScreen();
            }
        }
    }
    private void goToLoginScreen(){
        Intent goToLogin = new Intent(activity, Login.class);
        // Sends logoutByUser set to 1 to Login. Finishing the activity removes it from the back
        // stack, so Back does not return here.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Replaces the marker that onCreateView set once this view is gone.
        CConstantVariables.currentFragMent = "Frag_voting";
    }
}
