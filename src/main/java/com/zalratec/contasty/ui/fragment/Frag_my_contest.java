/*
 * Shows the user's contests in a vertical RecyclerView. It loads them page by page from the
 * server, and a pull-to-refresh starts again at page one. onCreateView either reuses the list
 * cached in CConstantVariables.listMyContestData or calls setRequestData, which runs
 * DownloadMyContestDataFromServer. That task reads a status code from the response and passes data
 * to parseAndSetData, which builds the adapter for page one and appends later pages. Scrolling to
 * the end adds a null loading row and asks for the next page while fewer items than the server's
 * total are held. A status asking for login runs AsyncTaskCheckLoginCredentialsFromServer, which
 * either repeats the same page request or opens the Login screen.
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

public class Frag_my_contest extends OjasFragment {

    Activity activity;
    View view = null;
    /**
     * Once the view is made, this refers to the same list object as
     * CConstantVariables.listMyContestData, so adding, removing and clearing here also changes the
     * cache that outlives the view.
     */
    List<MyContestData> lstMyContestData;
    String Tag = getClass().getName();
    ProgressBar progressBar;
    NewContestAdapter adapter = null;
    RecyclerView rvMyContestLists;
    /**
     * The next page to request. It rises by one only after a page arrives with status "2", so a
     * retry after a failed or login-checked call asks for the same page again.
     */
    int pageNum = 1;
    ProgressDialog progressDialog = null;
    Animation screenSlideBottom;
    BroadcastReceiver receiver = null;
    PullRefreshLayout pullRefreshLayout;
    int listAlreadyClick = 0;
    IMyContest myContest;
    /**
     * Set by a pull-to-refresh so that the next onLoadMore event is ignored; that event also
     * clears it.
     */
    boolean isRefress = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IMyContest, or this cast throws ClassCastException and
        // attaching fails.
        myContest = (IMyContest) activity;

        this.activity = activity;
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

        CConstantVariables.currentFragMent = "Frag_my_contest";
        try {
            pageNum = 1;
            setTitle(activity);
            CConstantVariables.currentScreenOfUser = CConstantVariables.MyContest_Screen;
            lstMyContestData = new ArrayList<>();
            // Reuses the shared cache, so coming back to this screen shows the contests already
            // loaded without a new request.
            lstMyContestData = CConstantVariables.listMyContestData;
            listAlreadyClick = 0;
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
                    if (CUtils.isConnected(activity)) {
                        isRefress = true;
                        // The old adapter's listener then takes the one event that the flag swallows.
                        if (adapter != null) {
                            adapter.setLoaded();
                        }
                        // Clearing before the request sends parseAndSetData into its page-one
                        // branch, which puts the fresh page in place of the empty lists.
                        CConstantVariables.listMyContestData.clear();
                        lstMyContestData.clear();
                        // Tells the current adapter that the rows are gone, so the list stays
                        // empty until the first page comes back.
                        UpdateView();
                        pageNum = 1;
                        setRequestData();
                    } else {
                        pullRefreshLayout.setRefreshing(false);
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
                    }

                }
            });

            // Get data from server, if internet connected otherwise show message.
            if (CUtils.isConnected(activity)) {
                if (lstMyContestData.isEmpty()) {
                    showProgressBar();
                    setRequestData();
                } else {
                    // Resumes paging after the cached items. With 20 cached items pageNum becomes
                    // 20/10+1 = 3, and with 25 it is also 3 because of integer division.
                    pageNum = lstMyContestData.size() / 10 + 1;
                    setTheLayoutOfRecyclerList();
                }
            } else {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
            }
        } catch (Exception ex) {
        }
        return view;
    }

    public static void setTitle(Activity activity) {
        ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.my_contest_frag));
    }

    private void setRequestData() {
        Map<String, String> params = new HashMap<>();
        params.put("pagenum", String.valueOf(pageNum));
        // pageNum is read when this method is called, so any change to it must happen before the
        // call.
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        new DownloadMyContestDataFromServer().execute(params);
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

    private class DownloadMyContestDataFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {

        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... objects) {
            JSONArray jsonResponse = null;
            try {
                // Any exception leaves jsonResponse null, which onPostExecute treats as a failed
                // request.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.downloadMyContestUrl, objects[0], activity, CConstantVariables.MyContest_Screen);
            } catch (Exception e) {

            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray response) {
            try {
                pullRefreshLayout.setRefreshing(false);
                if (response != null) {
                    // The server puts its status in the last array element: "0" re-checks the
                    // login and retries, "1" shows a message, "2" carries data and "3" only hides
                    // the progress bar and the loading row.
                    String resultVal = response.getJSONObject(response.length() - 1).getString("Result");
                    if (resultVal.equals("0")) {
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (resultVal.equals("1")) {
                        dismissProgressBar();
                        removeLoadingRow();
                        CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));

                    } else if (resultVal.equals("2")) {
                        // The total count sits in the element just before the status element.
                        // onLoadMore compares the list size with it to know when paging ends.
                        CConstantVariables.totalContestForMyContestData = Integer.parseInt(response.getJSONObject(response.length() - 2).getString("TotalRecordCount"));
                        parseAndSetData(response);
                        dismissProgressBar();

                    } else if (resultVal.equals("3")) {
                        dismissProgressBar();
                        removeLoadingRow();
                    } else {
                        CUtils.setMessage(activity, getResources().getString(R.string.error));
                        dismissProgressBar();
                    }
                } else {
                    // a failed request
                    dismissProgressBar();
                    removeLoadingRow();
                    CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
                }
            } catch (Exception ex) {
                // A malformed response, such as a missing key or a non-numeric count, ends here
                // with only the progress bar hidden.
                dismissProgressBar();
            }
        }
    }

    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... objects) {
            try {
                JSONArray response = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, objects[0], activity, CConstantVariables.Login_Screen);

                // The loop keeps the Result of the last element that has one and skips elements
                // without it. If no element has it, result stays "0" and the user is sent to
                // login.
                if (response != null) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            result = response.getJSONObject(i).getString("Result");
                        } catch (JSONException je) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // "1" repeats the download with the unchanged pageNum, which is the page the login
            // check interrupted.
            if (result.equals("1")) {
                setRequestData();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();
            }
        }
    }


    private void parseAndSetData(JSONArray response) {

        // getResponseData also runs over the trailing count and status elements, which lack the
        // contest keys.
        ArrayList<MyContestData> tempList = getResponseData(response);
        if (pageNum == 1) {
            // On page one the list is replaced only when the cache is empty. When the cache
            // already holds items, the adapter is rebuilt over the existing list.
            if (CConstantVariables.listMyContestData.isEmpty()) {
                lstMyContestData = tempList;
                CConstantVariables.listMyContestData = tempList;
            }


            setTheLayoutOfRecyclerList();

        } else {
            try {
                // Remove the loading placeholder before appending the next page
                lstMyContestData.remove(lstMyContestData.size() - 1);
                // After removal the size equals the index the placeholder had. For example, 10
                // items plus the null row give size 11, then 10 after removal, so new items are
                // reported at 10, 11 and so on.
                adapter.notifyItemRemoved(lstMyContestData.size());
                for (int i = 0; i < tempList.size(); i++) {
                    lstMyContestData.add(tempList.get(i));
                    adapter.notifyItemInserted(lstMyContestData.size() - 1);
                }
                // Lets the adapter raise onLoadMore again at the next scroll to the end.
                adapter.setLoaded();
            } catch (Exception ex) {
            }
        }
        // Runs for page one as well, so after the first page pageNum is 2.
        pageNum = pageNum + 1;
    }

    /**
     * Drops the loading row of a load-more request that brought no page; paging goes on at the
     * next scroll to the end.
     */
    private void removeLoadingRow() {
        // Only a trailing null counts as the loading row, so calling this when no load-more is
        // pending changes nothing.
        if (adapter != null && !lstMyContestData.isEmpty() && lstMyContestData.get(lstMyContestData.size() - 1) == null) {
            lstMyContestData.remove(lstMyContestData.size() - 1);
            adapter.notifyItemRemoved(lstMyContestData.size());
            adapter.setLoaded();
        }
    }

    /**
     * org.json's getString throws when a key is missing, and the catch wraps the whole loop.
     * Parsing therefore stops at the first element without all six keys and returns the contests
     * read before it.
     */
    private ArrayList<MyContestData> getResponseData(JSONArray response) {
        ArrayList<MyContestData> data = new ArrayList<>();

        try {
            for (int i = 0; i < response.length(); i++) {
                MyContestData data_mycontest = new MyContestData();

                data_mycontest.setFirstTitle(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_FirstTitle)));
                data_mycontest.setSecondTitle(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_SecondTitle)));
                data_mycontest.setContestPunchLine(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_ContestPunchLine)));
                data_mycontest.setFirstTitlePicURL(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_FirstTitlePicURL)));
                data_mycontest.setSecondTitlePicURL(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_SecondTitlePicURL)));
                data_mycontest.setUrlId(response.getJSONObject(i).getString(this.getResources().getString(R.string.key_result_SharedURL)));

                data.add(data_mycontest);
            }
        } catch (Exception ex) {

        }

        return data;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setTheLayoutOfRecyclerList() {

        try {
            //recyclerview list
            rvMyContestLists.setHasFixedSize(true);
            // Each call builds a new adapter over the shared list object, so every later add or
            // remove must be followed by that adapter's notify calls, as parseAndSetData does.
            adapter = new NewContestAdapter(activity, lstMyContestData, rvMyContestLists, this);
            rvMyContestLists.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isRefress) {
                        // Requests stop once the list holds as many items as the server's
                        // TotalRecordCount. An empty list never pages from here, because page one
                        // comes from onCreateView or a refresh.
                        if (lstMyContestData.size() != 0 && lstMyContestData.size() < CConstantVariables.totalContestForMyContestData) {
                            // A null item shows the loading row at the end of the list
                            if (lstMyContestData.get(lstMyContestData.size() - 1) != null) {
                                lstMyContestData.add(null);
                                adapter.notifyItemInserted(lstMyContestData.size() - 1);
                            }
                            // The request is sent even when a loading row already exists; the
                            // check above only prevents a second placeholder.
                            setRequestData();
                        }

                    } else {
                        // Swallows the single event that follows a refresh, so the cleared list
                        // does not trigger a page request on top of the page-one request.
                        isRefress = false;
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Used after the lists are cleared, so the whole data set is reported as changed rather than
     * item by item.
     */
    private void UpdateView() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Callback contract for a tap and a long press on a row, given the view and its adapter
     * position.
     */
    public interface ClickListenerMenuItem {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private void goToLoginScreen() {

        Intent goToLogin = new Intent(activity, Login.class);
        // Login receives the extra "logoutByUser" with value 1. Finishing the host activity
        // removes it from the back stack, so Back does not return to this screen.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }
}
