/*
 * Shows the contests the user voted in as a paged RecyclerView list with pull-to-refresh, keeping
 * the rows in a static list shared with CConstantVariables.listIVotedContestData so a recreated
 * view reuses rows already loaded. onCreateView either builds the adapter on cached rows or calls
 * setRequestData, which runs DownloadIVotedContestDataFromServer for the page held in pageNum, and
 * onPostExecute branches on the Result code in the response's last object. Result "2" goes to
 * parseAndSetData, which builds the adapter for page 1 or appends to it and then advances pageNum;
 * Result "0" re-checks the stored login and either repeats the request or opens Login. Scrolling
 * to the end adds a null row, drawn as a loading row, before the next page is requested.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.NewContestAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.IMyContest;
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

/**
 * The host activity must implement IMyContest and be a MainActivity, since onAttach and setTitle
 * cast it to both.
 */
public class Frag_voted_contest extends OjasFragment {

    View view = null;
    IMyContest myContest;
    Animation screenSlideBottom;
    RecyclerView rvMyContestLists;
    ProgressBar progressBar;
    String Tag = getClass().getName();
    NewContestAdapter adapter = null;
    PullRefreshLayout pullRefreshLayout;
    /**
     * Next page to request, starting at 1; parseAndSetData raises it after each page it handles,
     * and a refresh resets it to 1.
     */
    int pageNum = 1;
    ProgressDialog progressDialog = null;
    BroadcastReceiver receiver = null;
    Activity activity;
    int listAlreadyClick = 0;
    /**
     * Static, so it outlives the fragment and is shared by every instance; it aliases the list in
     * CConstantVariables until a page-1 response replaces both references with the same new list.
     */
    static List<MyContestData> lstIVotedContestData;
    /**
     * Set by a refresh so the next load-more event is ignored once and the flag cleared, instead
     * of requesting a second page while page 1 is reloading.
     */
    boolean isRefress = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException inside onAttach if the host does not implement IMyContest.
        myContest = (IMyContest) activity;
        this.activity = activity;
        Log.e("VotingFragment>> ", "**");
        CConstantVariables.doYouWantToDiscard = true;
        myContest.shareButtonVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CConstantVariables.currentFragMent = "Frag_voted_contest";
        try {
            CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
            pageNum = 1;
            setTitle(activity);
            CConstantVariables.currentScreenOfUser = CConstantVariables.I_Voted_Screen;
            listAlreadyClick = 0;
            lstIVotedContestData = new ArrayList<MyContestData>();
            // The list created on the line above is discarded; the fragment works on the shared
            // cached list from here on.
            lstIVotedContestData = CConstantVariables.listIVotedContestData;
            view = inflater.inflate(R.layout.frag_my_contest, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);
            rvMyContestLists = (RecyclerView) view.findViewById(R.id.rvMyContestLists);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvMyContestLists.setLayoutManager(layoutManager);
            screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);
            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Offline, the spinner is stopped at once and the current rows stay; online,
                    // both lists are emptied and the adapter told, so the old rows vanish before
                    // page 1 returns.
                    if (CUtils.isConnected(activity)) {
                        isRefress = true;
                        // The old adapter's listener then takes the one event that the flag swallows.
                        if (adapter != null) {
                            adapter.setLoaded();
                        }
                        CConstantVariables.listIVotedContestData.clear();
                        lstIVotedContestData.clear();
                        UpdateView();
                        // Reset before setRequestData so the request asks for page 1 and
                        // parseAndSetData takes its first-page branch, which rebuilds the adapter.
                        pageNum = 1;
                        setRequestData();
                    } else {
                        pullRefreshLayout.setRefreshing(false);
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));

                    }
                }
            });
            if (CUtils.isConnected(activity)) {
                if (lstIVotedContestData.isEmpty()) {
                    openProgressBar();
                    setRequestData();
                } else {
                    // Resumes paging after the cached rows, assuming ten rows a page: 20 cached
                    // rows give page 3, and 25 also give page 3.
                    pageNum = (lstIVotedContestData.size() / 10) + 1;
                    setTheLayoutOfRecyclerList();
                }
            } else {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));

            }

        } catch (Exception ex) {

        }
        return view;
    }

    /**
     * Static and taking the activity explicitly, so it can be called without an attached fragment
     * instance.
     */
    public static void setTitle(Activity activity) {
        ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.IVotedContests));
    }

    private void setRequestData() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("pagenum", String.valueOf(pageNum));
        // The page size comes from a shared constant, while pageNum selects which page of that
        // size the server returns.
        params.put("pagesize", CConstantVariables.totalFetchedRecords);

        new DownloadIVotedContestDataFromServer().execute(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void openProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void closeProgressBar() {
        // INVISIBLE keeps the bar's layout space, so the list does not shift when it hides.
        progressBar.setVisibility(View.INVISIBLE);

    }

    private void parseAndSetData(JSONArray responseArray) {

        ArrayList<MyContestData> responseData = getResponseData(responseArray);

        // Page 1 replaces the data only when the shared list is empty, as after a refresh;
        // otherwise the cached rows are kept and only the adapter is rebuilt.
        if (pageNum == 1) {
            if (CConstantVariables.listIVotedContestData.isEmpty()) {
                lstIVotedContestData = responseData;
                CConstantVariables.listIVotedContestData = responseData;
            }
            setTheLayoutOfRecyclerList();

        } else {
            try {
                // The last row is the null loading row added by the load-more listener; it is
                // removed before the new rows are appended one by one with insert notifications.
                lstIVotedContestData.remove(lstIVotedContestData.size() - 1);
                adapter.notifyItemRemoved(lstIVotedContestData.size());
                for (int i = 0; i < responseData.size(); i++) {
                    lstIVotedContestData.add(responseData.get(i));
                    adapter.notifyItemInserted(lstIVotedContestData.size() - 1);
                }
                adapter.setLoaded();
            } catch (Exception ex) {

            }
        }

        // Advances for every handled response, so after page 1 the next load-more asks for page 2.
        pageNum++;
    }

    /**
     * Drops the loading row of a load-more request that brought no page; paging goes on at the
     * next scroll to the end.
     */
    private void removeLoadingRow() {
        // Acts only when the last row is the null loading row, so a plain failure on page 1 or a
        // list without that row is left untouched; setLoaded lets the adapter fire load-more
        // again.
        if (adapter != null && !lstIVotedContestData.isEmpty() && lstIVotedContestData.get(lstIVotedContestData.size() - 1) == null) {
            lstIVotedContestData.remove(lstIVotedContestData.size() - 1);
            adapter.notifyItemRemoved(lstIVotedContestData.size());
            adapter.setLoaded();
        }
    }

    private ArrayList<MyContestData> getResponseData(JSONArray responseArray) {

        ArrayList<MyContestData> lstMyContestBeans = new ArrayList<MyContestData>();
        MyContestData data;

        try {
            // Each object must carry all six keys named by the string resources; any exception,
            // such as a missing key, ends the loop and only the items built before it are
            // returned.
            for (int i = 0; i < responseArray.length(); i++) {
                data = new MyContestData();
                data.setFirstTitle(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
                data.setSecondTitle(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitle)));
                data.setContestPunchLine(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestPunchLine)));
                data.setFirstTitlePicURL(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitlePicURL)));
                data.setSecondTitlePicURL(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitlePicURL)));
                data.setUrlId(responseArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SharedURL)));
                lstMyContestBeans.add(data);
            }
        } catch (Exception e) {
        }
        return lstMyContestBeans;
    }


    private void setTheLayoutOfRecyclerList() {

        try {
            rvMyContestLists.setHasFixedSize(true);

            // A new adapter is made each time, bound to the current lstIVotedContestData
            // reference, so rows added later through that same list show up with the notify calls.
            adapter = new NewContestAdapter(activity, lstIVotedContestData, rvMyContestLists, this);
            rvMyContestLists.setAdapter(adapter);

            // Set load more listener
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    //add null , so the adapter will check view_type and show progress bar at bottom
                    if (!isRefress) {
                        // Requests more only while fewer rows are loaded than the server's total:
                        // with a total of 25 and 20 rows loaded, a null row is added and page 3 is
                        // requested; at 25 rows nothing happens.
                        if (lstIVotedContestData.size() != 0 && lstIVotedContestData.size() < CConstantVariables.totalContestForVotedContestData) {
                            // The null row is added only when the last row is not already one, so
                            // repeated events do not stack loading rows.
                            if (lstIVotedContestData.get(lstIVotedContestData.size() - 1) != null) {
                                lstIVotedContestData.add(null);
                                adapter.notifyItemInserted(lstIVotedContestData.size() - 1);
                            }
                            setRequestData();
                        }
                    } else {
                        // Consumes the single event that a refresh causes, leaving later scrolls
                        // to page normally.
                        isRefress = false;
                    }
                }
            });

        } catch (Exception ex) {

        }
    }

    private void UpdateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void goToLoginScreen() {

        Intent goToLogin = new Intent(activity, Login.class);
        // The extra marks the logout as user-initiated for the Login screen.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        // Finishing the activity leaves Login as the only screen after a failed credential check.
        activity.finish();
    }


    private class DownloadIVotedContestDataFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {

        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... params) {
            JSONArray response = null;
            try {
                // Any exception here becomes a null result, which onPostExecute treats as a failed
                // request.
                response = HttpUtility.sendPostRequest(CConstantVariables.downloadIVotedContestUrl, params[0], activity, CConstantVariables.I_Voted_Screen);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONArray response) {
            try {
                pullRefreshLayout.setRefreshing(false);
                if (response != null) {

                    // The status code is read from the response's last object and, for Result "2",
                    // the total count from the object before it.
                    String resultVal = response.getJSONObject(response
                            .length() - 1).getString("Result");

                    if (resultVal.equals("0")) {

                        // Result "0" re-sends the stored login details; on success the login task
                        // repeats setRequestData with the unchanged pageNum.
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (resultVal.equals("1")) {

                        closeProgressBar();
                        removeLoadingRow();
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));

                    } else if (resultVal.equals("2")) {

                        // The total count bounds paging in the load-more listener, and a
                        // non-numeric value throws into the catch below.
                        CConstantVariables.totalContestForVotedContestData = Integer
                                .parseInt(response.getJSONObject(response
                                        .length() - 2).getString("TotalRecordCount"));
                        parseAndSetData(response);
                        closeProgressBar();

                    } else if (resultVal.equals("3")) {
                        closeProgressBar();
                        removeLoadingRow();
                    } else {

                        CUtils.setMessage(activity, getResources().getString(R.string.error));
                        closeProgressBar();

                    }
                } else {
                    // a failed request
                    closeProgressBar();
                    removeLoadingRow();
                    CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
                }
            } catch (Exception e) {
                // Any parse or UI error only hides the progress bar, leaving a loading row, if one
                // was added, in place.
                closeProgressBar();
            }
        }
    }

    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {

        /**
         * Stays "0" when the request fails or no object has a Result key, which sends the user to
         * Login.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {

            try {
                JSONArray signInInfoResult = HttpUtility.sendPostRequest(
                        CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.I_Voted_Screen);

                if (signInInfoResult != null) {
                    // Every object is read and the last one holding a Result key wins; objects
                    // without it are skipped.
                    for (int i = 0; i < signInInfoResult.length(); i++) {
                        try {
                            result = signInInfoResult.getJSONObject(i).getString("Result");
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
                // Only Result "1" counts as a valid login; every other value, including the
                // default "0", leads to the login screen.
                setRequestData();

            } else {
                closeProgressBar();
                goToLoginScreen();
            }
        }
    }

    /**
     * Callbacks for tap and long-press on a list row, each given the row view and its adapter
     * position.
     */
    public interface ClickListenerMenuItem {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
