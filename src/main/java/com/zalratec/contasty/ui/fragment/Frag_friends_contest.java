/*
 * Shows a paged list of friends' contests in a RecyclerView, fetched from the server page by page
 * and kept in a shared static list, so a recreated view can show the rows again without a new
 * request. setRequestData posts the current page number on a background task. Its reply either
 * appends rows through parseAndSetData, ends paging, or starts a login re-check that retries the
 * request or sends the user to the login screen. Scrolling to the end adds a null loading row and
 * asks for the next page, pull-to-refresh clears everything and starts again at page 1, and a
 * local broadcast rebuilds the adapter. The host activity must implement IFriendsContest, which
 * receives the create, invite and share-button calls.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyCustomButton;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.NewContestAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.interfaces.IFriendsContest;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.zalratec.contasty.utils.MyApplication;
import com.zalratec.contasty.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This fragment shows the contests of friends.
 */

public class Frag_friends_contest extends OjasFragment {

    View view = null;
    String Tag = getClass().getName();
    RecyclerView rvMyContestLists;
    NewContestAdapter adapter = null;
    ProgressDialog progressDialog = null;
    BroadcastReceiver receiver = null;
    Animation screenSlideBottom;
    Activity activity;
    PullRefreshLayout pullRefreshLayout;
    FloatingActionButton fabCreateContest;
    View layNotificationForInvite;
    ContastyCustomButton btnInviteFriends;
    ImageView imgCancel;
    ProgressBar progressBar;
    /**
     * Next page number to request. It is set back to 1 for a new view or a refresh and rises only
     * after a page arrives with result code 2, so a failed page is asked for again with the same
     * number.
     */
    int pageNum = 1;
    int listAlreadyClick = 0;
    /**
     * Set by pull-to-refresh so that the next load-more event is ignored; onLoadMore resets it.
     */
    boolean isRefress = false;
    IFriendsContest friendsContest;
    /**
     * Rows the adapter shows. After onCreateView it is the same list object as
     * CConstantVariables.listFriendsContestData, so rows appended for later pages are kept in the
     * shared static too. A null entry at the end is the loading row.
     */
    private List<MyContestData> lstFriendsContestData;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement IFriendsContest;
        // every later callback to the host goes through this reference.
        friendsContest = (IFriendsContest) activity;
        this.activity = activity;
        CConstantVariables.doYouWantToDiscard = true;
        friendsContest.shareButtonVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Rebuilds the adapter from the current list when a local broadcast carries message 1;
            // any other value, or a missing extra (default 0), is ignored.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int MSG = intent.getIntExtra("com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest._MSG", 0);
                    if (MSG == 1) {
                        setTheLayoutOfRecyclerList();
                    }
                }
            };
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registered only while the fragment is started, so broadcasts sent while it is
            // stopped are not received.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest.REQUEST_PROCESSED"));
        } catch (Exception ex) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            pageNum = 1;
            CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
            CConstantVariables.currentScreenOfUser = CConstantVariables.Friends_Contest_Screen;
            listAlreadyClick = 0;
            lstFriendsContestData = new ArrayList<>();
            // The list created on the line before is replaced at once, so both names point to the
            // same object and cached rows from an earlier view are shown straight away.
            lstFriendsContestData = CConstantVariables.listFriendsContestData;
            view = inflater.inflate(R.layout.frag_new_contest_layout, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);
            // The invite banner shows only while the static flag is 1. Its cancel icon sets the
            // flag to 0, so later views leave the banner hidden.
            if (CConstantVariables.inviteFriendsFromContactsLayout == 1) {
                layNotificationForInvite = view.findViewById(R.id.layNotificationForInvite);
                layNotificationForInvite.setVisibility(View.VISIBLE);
                btnInviteFriends = (ContastyCustomButton) layNotificationForInvite.findViewById(R.id.btnInviteFriends);
                imgCancel = (ImageView) layNotificationForInvite.findViewById(R.id.imgCancel);
                btnInviteFriends.setOnClickListener(new ButtonListener());
                imgCancel.setOnClickListener(new ButtonListener());
            }
            rvMyContestLists = (RecyclerView) view.findViewById(R.id.rvMyContestLists);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvMyContestLists.setLayoutManager(layoutManager);
            screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);
            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            fabCreateContest = (FloatingActionButton) view.findViewById(R.id.fabCreateContest);
            fabCreateContest.setVisibility(View.VISIBLE);
            fabCreateContest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("goal").setAction("contest-created").build());
                    friendsContest.sendToCreateContestScreen();
                }
            });
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When offline, the spinner is stopped and a message is shown, and the current
                    // rows stay.
                    if (CUtils.isConnected(activity)) {
                        isRefress = true;
                        // The old adapter's listener then takes the one event that the flag swallows.
                        if (adapter != null) {
                            adapter.setLoaded();
                        }
                        // Clears the shared cache and the field, which are one list unless
                        // parseContestDataFromServer replaced the field. With the list empty, the
                        // reply takes the first-page branch of parseAndSetData and builds a new
                        // adapter; UpdateView first redraws the old adapter as empty.
                        CConstantVariables.listFriendsContestData.clear();
                        lstFriendsContestData.clear();
                        UpdateView();
                        pageNum = 1;
                        setRequestData();
                    } else {
                        pullRefreshLayout.setRefreshing(false);
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
                    }
                }
            });

            // When offline, nothing is loaded and no message is shown. An empty cache starts page
            // 1 with the spinner; otherwise the cached rows are shown at once.
            if (CUtils.isConnected(activity)) {
                if (lstFriendsContestData.isEmpty()) {
                    showProgressBar();
                    setRequestData();
                } else {
                    // Takes pages of 10 rows: 20 cached rows give 20/10+1 = 3, so the next
                    // load-more asks for page 3.
                    pageNum = (lstFriendsContestData.size() / 10) + 1;
                    setTheLayoutOfRecyclerList();
                }
            }
        } catch (Exception ex) {
            // Any failure while building the view is only logged, and the view field is returned
            // as it stands.
            Log.i("Exception ", ex.getMessage());
        }
        return view;
    }

    /**
     * Starts one background request for page pageNum, with the page size taken from
     * CConstantVariables.totalFetchedRecords. The reply arrives in
     * DownloadFriendsContestDataFromServer.onPostExecute on the UI thread.
     */
    private void setRequestData() {
        Map<String, String> params = new HashMap<>();
        params.put("pagenum", String.valueOf(pageNum));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        new DownloadFriendsContestDataFromServer().execute(params);
    }

    private void setVisibilityOfLayNotificationForInvite() {
        layNotificationForInvite.setVisibility(View.GONE);
        CConstantVariables.inviteFriendsFromContactsLayout = 0;
    }

    private void inviteFriends() {
        friendsContest.appInviteInvitation();
    }

    private void showProgressBar() {
        try {
            // Errors are swallowed, e.g. when progressBar has not yet been found by onCreateView.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {

        }
    }

    private void dismissProgressBar() {
        try {
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {

        }
    }

    /**
     * Volley form of the download: a GET of the friends-contest URL with no page parameters. Its
     * array reply goes to parseContestDataFromServer on the main thread; on error it only logs and
     * hides the spinner.
     */
    void DownloadFriendsContestDataFromServerVolley() {
        RequestQueue queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        String url = CConstantVariables.downloadFriendsContest;
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseContestDataFromServer(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volleyerror", error.getMessage());
                dismissProgressBar();
            }
        });
        queue.add(jsObjRequest);
    }

    protected void parseContestDataFromServer(JSONArray arr) {
        try {
            pullRefreshLayout.setRefreshing(false);
            String error = "0";
            if (arr != null) {
                // Each array element adds one new MyContestData to a new list. That list replaces
                // the field, which then no longer shares its list with the static cache.
                lstFriendsContestData = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        MyContestData myContestData = new MyContestData();
                        lstFriendsContestData.add(myContestData);
                    } catch (Exception ex) {
                        // fall back to the result code sent by the server for this entry
                        try {
                            String err = arr.getJSONObject(i).getString("Result");
                            // Result 0 maps to code 2 (re-check login); any other value, or an
                            // unreadable entry, maps to code 1.
                            if (err.equals("0")) {
                                error = "2";
                            } else if (err.equals("1")) {
                                error = "1";
                            } else {
                                error = "1";
                            }
                        } catch (JSONException e) {
                            error = "1";
                        }
                    }
                }
            }
            // Code 0 shows the list and code 1 only hides the spinner. Code 2 re-checks the stored
            // login details, then either retries the request or opens the login screen.
            if (error.equals("0")) {
                dismissProgressBar();
                setTheLayoutOfRecyclerList();
            } else if (error.equals("1")) {
                dismissProgressBar();
            } else if (error.equals("2")) {
                Map<String, String> params = CUtils.getLoginDetails(activity);
                CUtils.setMessage(activity, "Login Missing");
                new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
            }
        } catch (Exception ex) {
            dismissProgressBar();
        }
    }

    /*
       This class is used to check login credentials from server and
       if result is okay than call Download sync method for current tab if their is
       new contest data of friends otherwise send user to login screen
    */

    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Stays 0 when the request fails or no element has a readable Result, and that leads to
         * the login screen.
         */
        String result = "0";

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... nameValuePairs) {
            try {
                // Posts the stored login details to the sign-in URL. The loop keeps the Result of
                // the last element that has one.
                JSONArray arr = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, nameValuePairs[0], activity, CConstantVariables.Friends_Contest_Screen);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            result = arr.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception ex) {

            }
            return result;
        }

        protected void onPostExecute(String result) {
            // Result 1 means the credentials were accepted, so the data request for the same
            // pageNum is sent again. Any other result hides the spinner and opens the login
            // screen, ending the host activity.
            if (result.equals("1")) {
                setRequestData();
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    dismissProgressBar();
                }
                goToLoginScreen();
            }
        }
    }

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener serves both banner buttons and dispatches on the id of the clicked
            // view.
            switch (view.getId()) {
                case R.id.btnInviteFriends:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("goal").setAction("invite").build());
                    inviteFriends();
                    break;
                case R.id.imgCancel:
                    setVisibilityOfLayNotificationForInvite();
                    break;
            }
        }
    }

    /**
     * This class downloads contest data from server.
     */
    private class DownloadFriendsContestDataFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... nameValuePairs) {
            JSONArray arr = null;
            try {
                // Returns null on any failure, and onPostExecute treats that as a failed request.
                arr = HttpUtility.sendPostRequest(CConstantVariables.downloadFriendsContest, nameValuePairs[0], activity, CConstantVariables.Friends_Contest_Screen);
            } catch (Exception ex) {

            }
            return arr;
        }


        @Override
        protected void onPostExecute(JSONArray arr) {
            try {
                pullRefreshLayout.setRefreshing(false);
                if (arr != null) {
                    try {
                        // The reply ends with a status object whose Result picks the branch. Code
                        // 0 re-checks login, and code 1 or a null reply shows an error. Code 2
                        // carries a page, code 3 quietly ends a load-more, and other values show a
                        // generic error.
                        String resultVal = arr.getJSONObject(arr.length() - 1).getString("Result");
                        if (resultVal.equals("0")) {
                            Map<String, String> params = CUtils.getLoginDetails(activity);
                            new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                        } else if (resultVal.equals("1")) {
                            dismissProgressBar();
                            removeLoadingRow();
                            CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
                        } else if (resultVal.equals("2")) {
                            // With code 2, the element before the status carries TotalRecordCount,
                            // which bounds paging in onLoadMore. A non-numeric count throws here,
                            // and the catch below only hides the spinner, so no rows are added and
                            // pageNum stays.
                            CConstantVariables.totalContestForFriend = Integer.parseInt(arr.getJSONObject(arr.length() - 2).getString("TotalRecordCount"));
                            parseAndSetData(arr);
                            dismissProgressBar();

                        } else if (resultVal.equals("3")) {
                            dismissProgressBar();
                            removeLoadingRow();

                        } else {
                            CUtils.setMessage(activity, getResources().getString(R.string.error));
                            dismissProgressBar();
                        }
                    } catch (Exception e) {
                        dismissProgressBar();

                    }
                } else {
                    // a failed request
                    dismissProgressBar();
                    removeLoadingRow();
                    CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
                }
            } catch (Exception ex) {

                dismissProgressBar();
            }
        }
    }

    /**
     * Takes the parsed rows either as the first page (new adapter, with the shared static pointing
     * at the same new list) or as rows to append to the shown ones.
     */
    private void parseAndSetData(JSONArray arr) {
        ArrayList<MyContestData> dataArrayList = getResponseData(arr);
        if (lstFriendsContestData.isEmpty()) {
            lstFriendsContestData = dataArrayList;
            CConstantVariables.listFriendsContestData = dataArrayList;
            setTheLayoutOfRecyclerList();
        } else {

            try {
                // The last row here is the null loading row added by onLoadMore. After removal the
                // size equals its old index: with 11 rows and the placeholder at 10, the removal
                // is reported at position 10. Each new row is then reported at its own index,
                // size-1.
                lstFriendsContestData.remove(lstFriendsContestData.size() - 1);
                adapter.notifyItemRemoved(lstFriendsContestData.size());

                //add items one by one
                for (int i = 0; i < dataArrayList.size(); i++) {
                    lstFriendsContestData.add(dataArrayList.get(i));
                    adapter.notifyItemInserted(lstFriendsContestData.size() - 1);
                }
                adapter.setLoaded();
            } catch (Exception ex) {

            }

        }
        // Runs even when appending failed and was swallowed, so the next load-more asks for the
        // following page.
        pageNum++;

    }

    /**
     * Drops the loading row of a load-more request that brought no page; paging goes on at the
     * next scroll to the end.
     */
    private void removeLoadingRow() {
        // Removes only a null placeholder, so real rows are never dropped. With no adapter yet,
        // e.g. when the first page failed, it does nothing.
        if (adapter != null && !lstFriendsContestData.isEmpty() && lstFriendsContestData.get(lstFriendsContestData.size() - 1) == null) {
            lstFriendsContestData.remove(lstFriendsContestData.size() - 1);
            adapter.notifyItemRemoved(lstFriendsContestData.size());
            adapter.setLoaded();
        }
    }

    private ArrayList<MyContestData> getResponseData(JSONArray arr) {
        ArrayList<MyContestData> lstMyContestData = new ArrayList<>();
        MyContestData myContestData;
        try {
            // Reads six string fields per element, using keys from string resources.
            // JSONObject.getString throws for a missing key, and the single catch then ends the
            // loop, so the list holds only the elements before the first one that lacks a key.
            for (int i = 0; i < arr.length(); i++) {
                myContestData = new MyContestData();
                myContestData
                        .setFirstTitle(
                                arr.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
                myContestData.setSecondTitle(arr.getJSONObject(i).getString(
                        getResources().getString(R.string.key_result_SecondTitle)));
                myContestData.setContestPunchLine(arr.getJSONObject(i).getString(
                        getResources().getString(R.string.key_result_ContestPunchLine)));
                myContestData.setFirstTitlePicURL(arr.getJSONObject(i).getString(
                        getResources().getString(R.string.key_result_FirstTitlePicURL)));
                myContestData.setSecondTitlePicURL(arr.getJSONObject(i).getString(
                        getResources().getString(R.string.key_result_SecondTitlePicURL)));
                myContestData.setUrlId(arr.getJSONObject(i).getString(
                        getResources().getString(R.string.key_result_SharedURL)));
                lstMyContestData.add(myContestData);
            }
        } catch (Exception e) {
        }
        return lstMyContestData;
    }

    private void goToLoginScreen() {
        // Passes logoutByUser 1 to Login and finishes the host activity, so Back does not return
        // to it.
        Intent goToLogin = new Intent(activity, Login.class);
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }

    /**
     * This method is called to set the layout of RecyclerList and UI also
     */
    private void setTheLayoutOfRecyclerList() {
        try {
            // Each call builds a new adapter around the current list object, so later in-place
            // changes show once the adapter is notified. The fragment itself is passed to the
            // adapter.
            rvMyContestLists.setHasFixedSize(true);
            adapter = new NewContestAdapter(activity, lstFriendsContestData, rvMyContestLists, this);
            rvMyContestLists.setAdapter(adapter);

            //set load more listener for the RecyclerView adapter
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isRefress) {
                        // Pages only while some rows are shown and fewer than the server's total.
                        // The placeholder is added only if the last row is not already null, but a
                        // request is sent either way.
                        if (lstFriendsContestData.size() != 0 && (lstFriendsContestData.size() < CConstantVariables.totalContestForFriend)) {
                            if (lstFriendsContestData.get(lstFriendsContestData.size() - 1) != null) {
                                lstFriendsContestData.add(null);
                                adapter.notifyItemInserted(lstFriendsContestData.size() - 1);
                            }
                            setRequestData();
                        }
                    } else {
                        isRefress = false;
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    private void UpdateView() {
        // Redraws the existing adapter; before the first page there is no adapter and nothing
        // happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for a tap and for a long press on a row, given the row's position.
     */
    public interface ClickListenerMenuItem {
        public abstract void onClick(View v, int position);

        public abstract void onLongClick(View v, int position);
    }
}
