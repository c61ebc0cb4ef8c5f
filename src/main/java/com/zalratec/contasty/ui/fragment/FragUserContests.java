/*
 * Shows the contests of one profile as a paged list with pull-to-refresh. The profile id comes
 * from the fragment arguments. onCreate posts the first page request. Each response holds contest
 * entries, then an entry with TotalRecordCount, then a last entry with Result. A Result of "1"
 * adds the page to lstMyContestDatalist and advances pageNum. Scrolling to the end adds a null
 * loading row and asks for the next page while the list holds fewer than TotalRecordCount entries.
 * A Result of "0" signs in again with the stored login details, then either repeats the request or
 * opens the Login screen.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.PullRefreshLayout;
import com.zalratec.contasty.misc.NewContestAdapter;
import com.zalratec.contasty.ui.activity.Login;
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
import org.json.JSONObject;

public class FragUserContests extends Fragment {

    /**
     * Host activity, cast in onAttach; only used here to hide its share button.
     */
    IMyContest myContest;
    Activity activity;
    View view = null;
    RecyclerView rvMyContestLists;
    String Tag = this.getClass().getName();
    NewContestAdapter adapter = null;
    ProgressDialog progressDialog = null;
    BroadcastReceiver receiver = null;
    int listAlreadyClick = 0;
    /**
     * Next page to request, counted from 1. It is advanced after each parsed page and reset to 1
     * on pull-to-refresh.
     */
    int pageNum = 1;
    ProgressBar progressBar;
    Animation  screenSlideBottom;
    PullRefreshLayout pullRefreshLayout;
    /**
     * Total contest count reported by the server; onLoadMore stops requesting pages once the list
     * reaches it.
     */
    int totalContestData;
    String userProfileId;
    /**
     * Shared with the adapter. A trailing null entry stands for the loading row of a pending
     * next-page request.
     */
    List<MyContestData> lstMyContestDatalist=new ArrayList();
    /**
     * Set by pull-to-refresh and cleared by the next onLoadMore call, which it swallows instead of
     * loading a page.
     */
    boolean isRefress = false;





    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements IMyContest.
        myContest = (IMyContest) activity;
        this.activity = activity;
        CConstantVariables.currentScreenOfUser = CConstantVariables.UserContestsScreen;
        myContest.shareButtonVisibility(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNum = 1;
        // The creator must pass arguments; if getArguments() is null this throws. A missing key
        // leaves userProfileId null, and it is put in the request as is.
        userProfileId = this.getArguments().getString("userProfileId");
        // The request starts before the view exists, so the response may arrive before
        // onCreateView. The response handlers get past missing views through try blocks and a null
        // check.
        if (CUtils.isConnected(activity)) {
            setRequestData();
        } else {
            CUtils.setMessage(activity, this.activity.getResources().getString(R.string.error_internet_problem));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            listAlreadyClick = 0;
            view = inflater.inflate(R.layout.frag_my_contest, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.my_progressbar);
            rvMyContestLists = (RecyclerView) view.findViewById(R.id.rvMyContestLists);
            setTheLayoutOfRecyclerList();

            screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);
            RelativeLayout slideBottom = (RelativeLayout) view.findViewById(R.id.widget_mycontest);
            slideBottom.startAnimation(screenSlideBottom);
            // If the first page already arrived, or the view is being rebuilt over loaded data,
            // the list is bound again. Otherwise the spinner shows until the response comes back.
            if(lstMyContestDatalist!=null && lstMyContestDatalist.size()>0){
                setTheLayoutOfRecyclerList();
            }else{
                showProgressBar();
            }


            pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // listen refresh event
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(CUtils.isConnected(activity)) {
                        isRefress = true;
                        // The old adapter's listener then takes the one event that the flag swallows.
                        if (adapter != null) {
                            adapter.setLoaded();
                        }
                        // Resets the page, empties the list and redraws it before the request.
                        // With the list empty, parseAndSetData takes its first-page path and
                        // builds a new adapter.
                        pageNum = 1;
                        lstMyContestDatalist.clear();
                        UpdateView();
                        setRequestData();
                    }else {
                        // No request is made, so the refresh spinner must be stopped here or it
                        // would keep spinning.
                        pullRefreshLayout.setRefreshing(false);
                        CUtils.setMessage(activity, FragUserContests.this.activity.getResources().getString(R.string.error_internet_problem));
                    }
                }
            });

        } catch (Exception ex) {
        }
        return view;
    }

    private void setRequestData(){
        Map<String, String> params = new HashMap<String, String>();
        // For example, pageNum 3 sends pagenum "3" with the page size from
        // CConstantVariables.totalFetchedRecords.
        params.put("pagenum", String.valueOf(pageNum));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        params.put("profileid", userProfileId);
        fetchUserContestsFromServer(params);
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

    /**
     * Posts params on a background thread and routes the response code to parsing, a message,
     * re-login or a retry. All UI work happens in onPostExecute.
     */
    public void fetchUserContestsFromServer(final Map<String, String> params) {
        new AsyncTask<Map<String, String>, String, String>() {
            ProgressDialog progressDialog;
            String fetchcontestsListofUser = CConstantVariables.fetchcontestsListofUser;
            JSONArray resultArray;
            int screenId = 0;
            // Stays "-1" when the request fails or returns null; onPostExecute then hides the
            // spinners and the loading row and says so.
            String resultRespose = "-1";

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Map<String, String>... reqParam) {
                try {
                    resultArray = HttpUtility.sendPostRequest(fetchcontestsListofUser,
                            reqParam[0], getActivity(), screenId);
                    if (resultArray != null) {
                        // Result is read from the last element. A missing key throws, and the
                        // catch below sets "-1" again.
                        resultRespose = resultArray.getJSONObject(resultArray.length() - 1)
                                .getString("Result");
                    }
                } catch (Exception ex) {
                    resultRespose = "-1";
                }
                return resultRespose;
            }

            @Override
            protected void onPostExecute(String result) {
                dismissProgressBar();
                if (pullRefreshLayout != null)
                    pullRefreshLayout.setRefreshing(false);
                // Codes handled: "1" page data, "2" nothing found, "3" server error, "0" session
                // refused, "-1" failure. Any other value only stops the spinners.
                if (result.equals("1")) {
                    try {
                        // TotalRecordCount sits in the second-to-last element. If it cannot be
                        // read, parseAndSetData is skipped, so pageNum is not advanced and the
                        // list is unchanged.
                        totalContestData = Integer.parseInt(resultArray.getJSONObject(resultArray.length() - 2)
                                .getString("TotalRecordCount"));
                        parseAndSetData(resultArray);
                    } catch (Exception ex) {
                    }
                } else if (result.equals("2")) {
                    removeLoadingRow();
                    Toast.makeText(activity, R.string.no_contest_found, Toast.LENGTH_LONG).show();
                } else if (result.equals("3")) {
                    removeLoadingRow();
                    Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show();
                } else if (result.equals("0")) {
                    // Signs in again with the saved credentials. On success that task repeats the
                    // same page request.
                    Map<String, String> params = CUtils.getLoginDetails(activity);
                    new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                } else if (result.equals("-1")) {
                    removeLoadingRow();
                    CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
                }

            }
        }.execute(params);
    }

    private void parseAndSetData(JSONArray jsonArray) {
        ArrayList<MyContestData> arrayListMycontest = parseJSON(jsonArray);
        // An empty list means the first page, or the first page after a refresh. The list
        // reference is replaced, so the adapter is rebuilt around the new list.
        if (lstMyContestDatalist.isEmpty()) {
            lstMyContestDatalist = arrayListMycontest;
            setTheLayoutOfRecyclerList();
        } else {
            try {
                // drop the loading placeholder before appending the next page
                lstMyContestDatalist.remove(lstMyContestDatalist.size() - 1);
                // After the removal the size equals the removed index. For example, 10 contests
                // plus the null give size 11; removing index 10 leaves size 10, and position 10 is
                // notified.
                adapter.notifyItemRemoved(lstMyContestDatalist.size());
                for (int i=0; i<arrayListMycontest.size(); i++) {
                    lstMyContestDatalist.add(arrayListMycontest.get(i));
                    adapter.notifyItemInserted(lstMyContestDatalist .size() - 1);
                }
                // Lets the adapter raise onLoadMore again at the next scroll to the end.
                adapter.setLoaded();
            } catch (Exception ex) {
            }
        }
        // Runs on both paths, so after the first page the next request asks for page 2.
        pageNum++;
    }

    /**
     * Drops the loading row of a load-more request that brought no page; paging goes on at the
     * next scroll to the end.
     */
    private void removeLoadingRow() {
        // Acts only when the last entry is the null placeholder. A failed first-page request has
        // no row to remove.
        if (adapter != null && !lstMyContestDatalist.isEmpty() && lstMyContestDatalist.get(lstMyContestDatalist.size() - 1) == null) {
            lstMyContestDatalist.remove(lstMyContestDatalist.size() - 1);
            adapter.notifyItemRemoved(lstMyContestDatalist.size());
            adapter.setLoaded();
        }
    }

    ArrayList parseJSON(JSONArray jsonArray) {
        ArrayList arrayListMycontest = new ArrayList<>();
        try {
            // Stops before the last element, which holds Result. An entry missing any of the keys
            // throws, which ends the loop and returns the contests parsed up to that point.
            for (int i = 0; i < jsonArray.length() -1; i++) {
                JSONObject contestJson = jsonArray.getJSONObject(i);
                MyContestData contestData = new MyContestData();
                contestData.setFirstTitle(contestJson.getString("FirstTitle"));
                contestData.setSecondTitle(contestJson.getString("SecondTitle"));
                contestData.setFirstTitlePicURL(contestJson.getString("FirstTitlePicURL"));
                contestData.setSecondTitlePicURL(contestJson.getString("SecondTitlePicURL"));
                contestData.setContestPunchLine(contestJson.getString("ContestPunchLine"));
                contestData.setUrlId(contestJson.getString("SharedURL"));
                arrayListMycontest.add(contestData);
            }
        } catch (Exception ex) {

        }
        return arrayListMycontest;
    }

    private void setTheLayoutOfRecyclerList() {

        try {
            // Each call builds a fresh layout manager and adapter and registers the load-more
            // listener again.
            rvMyContestLists.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvMyContestLists.setLayoutManager(mLayoutManager);
            adapter = new NewContestAdapter(activity, lstMyContestDatalist,rvMyContestLists, this);
            rvMyContestLists.setAdapter(adapter);
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isRefress) {
                        // For example, with 20 entries shown and totalContestData 45, the next
                        // page is requested; at 45 entries no more requests are made. An empty
                        // list never triggers a request from here.
                        if (lstMyContestDatalist.size() != 0 && lstMyContestDatalist.size()<totalContestData) {
                            // a null entry shows the loading row at the end of the list
                            if ((lstMyContestDatalist.get(lstMyContestDatalist.size() - 1)) != null) {
                                lstMyContestDatalist.add(null);
                                adapter.notifyItemInserted(lstMyContestDatalist.size() - 1);
                            }
                            setRequestData();
                        }
                    } else {
                        // This is the one call that pull-to-refresh swallows; paging resumes at
                        // the next one.
                        isRefress = false;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void UpdateView() {
        if (adapter != null) {
            // Redraws every row. After a refresh this clears the list on screen before new data
            // comes.
            adapter.notifyDataSetChanged();
        }
    }
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Stays "0" when the request fails or has no Result, which sends the user to the Login
         * screen.
         */
        String result = "0";
        JSONArray jsonResponse;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl,
                        params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Keeps the Result of the last entry that has one; entries without it are
                    // skipped.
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
                // pageNum was not advanced by the refused request, so the same page is fetched
                // again.
                setRequestData();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();
            }
        }
    }

    private void goToLoginScreen() {
        Intent goToLogin = new Intent(activity, Login.class);
        // Starts Login with logoutByUser 1 and finishes the host activity, so Back does not return
        // to this list.
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        activity.finish();
    }
}
