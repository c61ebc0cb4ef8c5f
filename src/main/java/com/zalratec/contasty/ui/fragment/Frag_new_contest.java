/*
 * Shows a paged list of the newest contests fetched from the server, and keeps the rows in the
 * shared CConstantVariables.listNewContestData so that a recreated view can reuse them.
 * onCreateView either builds the adapter from that cache or starts
 * DownloadNewContestDataFromServer. Its onPostExecute branches on the Result code in the reply's
 * last JSON object and hands successful pages to parseAndSetData, which adds the rows and advances
 * pageNum. Scrolling to the end fires onLoadMore, which adds a null loading row and asks for the
 * next page, while pull-to-refresh clears the cache and starts again at page 1. A Result of 0
 * starts a login check that either repeats the request or opens Login.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyCustomButton;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.NewContestAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.interfaces.INewContest;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.zalratec.contasty.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class  Frag_new_contest extends OjasFragment {
    String Tag = getClass().getName();
    Animation screenSlideBottom;
    boolean isLoadMore = false;
    PullRefreshLayout pullRefreshLayout;
    RecyclerView rvMyContestLists;
    NewContestAdapter adapter = null;
    View view = null;
    ProgressBar progressBar;
    /**
     * Rows shown by the adapter. After onCreateView this is the same list object as
     * CConstantVariables.listNewContestData, so clearing or adding through either name changes
     * both, until parseAndSetData points both at a new list.
     */
    private List<MyContestData> lstNewContestData;
    Activity activity;
    ProgressDialog progressDialog = null;
    BroadcastReceiver receiver = null;
    FloatingActionButton fabCreateContest;
    /**
     * Host callbacks, set in onAttach by casting the activity, so a host that does not implement
     * INewContest throws ClassCastException when the fragment attaches.
     */
    INewContest newContest;
    View layNotificationForInvite;
    ContastyCustomButton btnInviteFriends;
    ImageView imgCancel;
    int listAlreadyClick = 0;
    /**
     * Next 1-based page to request. parseAndSetData raises it once per reply with Result 2, and a
     * refresh resets it to 1.
     */
    int pageNum = 1;
    /**
     * Set by pull-to-refresh. The next onLoadMore call only clears it instead of paging, and
     * parseAndSetData also clears it when it appends into the adapter already shown.
     */
    boolean isRefress = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        newContest = (INewContest) activity;
        this.activity = activity;
        CConstantVariables.doYouWantToDiscard = true;
        newContest.shareButtonVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Rebuilds the adapter over the current rows only when the broadcast carries the
            // NewContest _MSG extra equal to 1. A missing extra reads as 0 and is ignored.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getIntExtra("com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest._MSG",
                            0) == 1) {
                        setTheLayoutOfRecyclerList();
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
            // Registered here and removed in onStop, so broadcasts rebuild the list only while the
            // fragment is started.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new
                    IntentFilter("com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest.REQUEST_PROCESSED"));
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

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable
    final ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Reset on every view creation, then recomputed below from the cached row count when
            // rows are already cached.
            pageNum = 1;
            CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
            CConstantVariables.currentScreenOfUser = CConstantVariables.New_Contest_Screen;
            listAlreadyClick = 0;
            lstNewContestData = new ArrayList<>();
            // Replaces the fresh list with a reference to the shared cache, so rows from an
            // earlier visit are shown without a request.
            lstNewContestData = CConstantVariables.listNewContestData;
            view = inflater.inflate(R.layout.frag_new_contest_layout, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);
            // The invite banner appears only while the shared flag is 1. Its cancel button sets
            // the flag to 0.
            if (CConstantVariables.inviteFriendsFromContactsLayout == 1) {
                layNotificationForInvite = view.findViewById(R.id.layNotificationForInvite);
                layNotificationForInvite.setVisibility(View.VISIBLE);
                btnInviteFriends = (ContastyCustomButton) layNotificationForInvite
                        .findViewById(R.id.btnInviteFriends);
                imgCancel = (ImageView) layNotificationForInvite
                        .findViewById(R.id.imgCancel);
                btnInviteFriends.setOnClickListener(new ButtonListener());
                imgCancel.setOnClickListener(new ButtonListener());
            }
            rvMyContestLists = (RecyclerView) view.findViewById(R.id.rvMyContestLists);
            if (CUtils.isConnected(activity)) {
                if (lstNewContestData.isEmpty()) {
                    // An empty cache means no page has been loaded yet, so page 1 is fetched
                    // behind the progress bar.
                    showProgressBar();
                    setRequestData();
                } else {
                    // Derives the next page from the cached count at ten rows per page. For
                    // example, 25 rows give 25/10+1 = 3 and 30 rows give 4.
                    pageNum = lstNewContestData.size() / 10 + 1;
                    setTheLayoutOfRecyclerList();
                }
            } else {
                CUtils.setMessage(activity, activity.getResources().getString(R
                        .string.error_internet_problem));
            }
            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            fabCreateContest = (FloatingActionButton) view.findViewById(R.id.fabCreateContest);
            fabCreateContest.setVisibility(View.VISIBLE);
            fabCreateContest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records an analytics goal event before the host opens the create-contest
                    // screen.
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("contest-created").build());
                    newContest.sendToCreateContestScreen();
                }
            });
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (CUtils.isConnected(activity)) {
                        isRefress = true;
                        // The old adapter's listener then takes the one event that the flag swallows.
                        if (adapter != null) {
                            adapter.setLoaded();
                        }
                        // Both clears usually hit the same list, because the field shares the
                        // cache. Leaving it empty makes the reply take the first-page branch of
                        // parseAndSetData.
                        CConstantVariables.listNewContestData.clear();
                        lstNewContestData.clear();
                        UpdateView();
                        pageNum = 1;
                        setRequestData();
                    } else {
                        // When offline no request is made, so the refresh spinner is stopped here
                        // rather than in onPostExecute.
                        pullRefreshLayout.setRefreshing(false);
                        CUtils.setMessage(activity, activity.getResources().getString(R
                                .string.error_internet_problem));
                    }
                }
            });
        } catch (Exception e) {
        }
        return view;
    }

    //Method for sending the request to the server
    private void setRequestData() {
        Map<String, String> params = new HashMap<>();
        // The page size comes from a shared constant, while onCreateView assumes ten rows per page
        // when it computes pageNum.
        params.put("pagenum", String.valueOf(pageNum));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        // The request runs in the background, and the reply is handled in onPostExecute on the
        // main thread.
        new DownloadNewContestDataFromServer().execute(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setVisibilityOfLayNotificationForInvite() {
        // layNotificationForInvite is only found when the banner was shown, which is the only time
        // its cancel button can be clicked. Resetting the flag keeps the next onCreateView from
        // showing it again.
        layNotificationForInvite.setVisibility(View.GONE);
        CConstantVariables.inviteFriendsFromContactsLayout = 0;
    }

    private void inviteFriends() {
        newContest.appInviteInvitation();
    }

    private void showProgressBar() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void dismissProgressBar() {
        try {
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    //Parse the result coming from server and Set on Layout of List
    private void parseAndSetData(JSONArray jsonArray) {
        // Rows are built from every leading object in the reply that carries all the contest keys.
        ArrayList<MyContestData> dataList = getResponseData(jsonArray);
        // An empty list means this is the first page or the first reply after a refresh. The new
        // list replaces both this field and the shared cache. While the list is marked as
        // scrolled, no new adapter is built: the rows go into the list (the same cache) that the
        // shown adapter holds, whose listener is then the only one to page on, whatever event
        // the flag swallowed.
        if (lstNewContestData.isEmpty()) {
            if (!CConstantVariables.isListScrolled || rvMyContestLists.getAdapter() == null) {
                Log.i(">>if>>", "true>>");
                lstNewContestData = dataList;
                CConstantVariables.listNewContestData = dataList;
                setTheLayoutOfRecyclerList();
            } else {
                Log.i(">>if>>", "false>>");
                lstNewContestData.addAll(dataList);
                adapter.notifyDataSetChanged();
                isRefress = false;
                adapter.setLoaded();
            }
        } else {
            try {
                // Load-more branch: the last entry is the null loading row added by onLoadMore.
                // With 10 rows plus the null (size 11), index 10 is removed and reported at the
                // new size 10, and the new rows are then inserted at 10, 11 and so on.
                lstNewContestData.remove(lstNewContestData.size() - 1);
                adapter.notifyItemRemoved(lstNewContestData.size());
                for (int i = 0; i < dataList.size(); i++) {
                    lstNewContestData.add(dataList.get(i));
                    adapter.notifyItemInserted(lstNewContestData.size() - 1);
                }
                // Lets the adapter fire onLoadMore again once this page is in place.
                adapter.setLoaded();
            } catch (Exception ex) {
            }
        }
        // Advances for every successful reply, including one that parsed no rows.
        pageNum++;
    }

    /**
     * Drops the loading row of a load-more request that brought no page; paging goes on at the
     * next scroll to the end.
     */
    private void removeLoadingRow() {
        // Acts only when the last entry is the null loading row. An empty list, or a list with no
        // pending load-more, is left as it is.
        if (adapter != null && !lstNewContestData.isEmpty() && lstNewContestData.get(lstNewContestData.size() - 1) == null) {
            lstNewContestData.remove(lstNewContestData.size() - 1);
            adapter.notifyItemRemoved(lstNewContestData.size());
            adapter.setLoaded();
        }
    }

    //Method to set data in arraylist getting from server
    private ArrayList<MyContestData> getResponseData(JSONArray jsonArray) {
        // The try wraps the whole loop, so an object lacking any key ends parsing there and keeps
        // the rows built before it. If the first object lacks a key, the list comes back empty.
        ArrayList<MyContestData> dataArrayList = new ArrayList<MyContestData>();
        try {
            MyContestData myContestData;
            for (int i = 0; i < jsonArray.length(); i++) {
                myContestData = new MyContestData();
                myContestData.setFirstTitle(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
                myContestData.setSecondTitle(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitle)));
                myContestData.setContestPunchLine(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestPunchLine)));
                myContestData.setFirstTitlePicURL(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitlePicURL)));
                myContestData.setSecondTitlePicURL(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitlePicURL)));
                myContestData.setUrlId(jsonArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SharedURL)));
                dataArrayList.add(myContestData);
            }
        } catch (Exception e) {
        }
        return dataArrayList;
    }


    //Go to the Login screen
    private void goToLoginScreen() {
        Intent goToLogin = new Intent(activity, Login.class);
        // The extra marks the logout as the user's, and finishing this activity keeps Back from
        // returning to the list.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }

    //Set the layout of List
    private void setTheLayoutOfRecyclerList() {
        try {
            // Each call creates a new adapter and attaches a new load-more listener. Earlier
            // adapters keep their own listeners.
            rvMyContestLists.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvMyContestLists.setLayoutManager(mLayoutManager);
            adapter = new NewContestAdapter(activity, lstNewContestData, rvMyContestLists, this);
            rvMyContestLists.setAdapter(adapter);
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // After a refresh, the first load-more event only clears the flag.
                    if (!isRefress) {
                        // Paging stops once the shown rows reach the server total from the latest
                        // TotalRecordCount. With a total of 25, 20 rows request another page, and
                        // 25 rows do not.
                        if (lstNewContestData.size() != 0 && lstNewContestData.size() < CConstantVariables.totalContestForNewContestData) {
                            // Adds no second loading row while one is already at the end, though a
                            // request is still sent.
                            if (lstNewContestData.get(lstNewContestData.size() - 1) != null) {
                                lstNewContestData.add(null);
                                adapter.notifyItemInserted(lstNewContestData.size() - 1);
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
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



    //To call the server Login Check AsyncTask
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Starts at "0", so a null reply, or one with no readable Result, leads to the Login
         * screen in onPostExecute.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.New_Contest_Screen);
                if (jsonResponse != null) {
                    // Each object with a Result overwrites the previous one, so the last one found
                    // decides the outcome.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException ex) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A "1" means the stored login is valid, so the page request is repeated with the
            // unchanged pageNum.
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

    private class DownloadNewContestDataFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... objects) {
            JSONArray jsonResponse = null;
            try {
                // An exception here leaves the reply null, which onPostExecute treats as a failed
                // request.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.downloadNewestContest, objects[0], activity, CConstantVariables.New_Contest_Screen);
            } catch (Exception e) {
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            try {
                // The refresh spinner stops on every reply, whatever its result.
                pullRefreshLayout.setRefreshing(false);
                if (jsonResponse != null) {
                    // The status code is read from the last object of the reply, and the contest
                    // rows come before it.
                    String resultVal = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    if (resultVal.equals("0")) {
                        // A "0" starts a check of the stored login details, which either repeats
                        // this download or opens Login.
                        final Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (resultVal.equals("1")) {//some error on server
                        dismissProgressBar();
                        removeLoadingRow();
                        CUtils.setMessage(activity, activity.getResources().getString(R.string
                                .error_my_contest_0));
                    } else if (resultVal.equals("2")) {//success
                        // The total count sits in the second-to-last object. If it is not a
                        // number, the exception goes to the catch below, which only hides the
                        // progress bar.
                        CConstantVariables.totalContestForNewContestData = Integer.parseInt(jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("TotalRecordCount"));
                        parseAndSetData(jsonResponse);
                        dismissProgressBar();

                    } else if (resultVal.equals("3")) {//No Record Found
                        dismissProgressBar();
                        removeLoadingRow();
                    } else {
                        CUtils.setMessage(activity, getResources().getString(R.string
                                .error));
                        dismissProgressBar();
                    }
                } else {//request failed
                    dismissProgressBar();
                    removeLoadingRow();
                    CUtils.setMessage(activity, activity.getResources().getString(R.string
                            .error_my_contest_0));
                }
            } catch (Exception e) {
                // Any exception while reading the reply only hides the progress bar, and the list
                // stays as it was.
                dismissProgressBar();
            }
        }
    }

    //On click listener click on buttons
    private class ButtonListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // Handles the two buttons of the invite banner, which share one ButtonListener class.
            switch (view.getId()) {
                case R.id.btnInviteFriends: {
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("invite").build());
                    inviteFriends();
                }
                break;
                case R.id.imgCancel: {
                    setVisibilityOfLayNotificationForInvite();
                }
            }
        }
    }

    //Click callbacks for a menu item in the list
    public interface ClickListenerMenuItem {
        /**
         * Callbacks for a tap or long press on the list row at the given adapter position.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
