package com.zalratec.contasty.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.misc.FollowListAdapter;
import com.zalratec.contasty.ui.activity.MainActivity;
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

/*
 * Displays users follower list
 */
public class Frag_followers extends Fragment {

    // declaring the views
    View view;
    RecyclerView rvFollowList;

    // declaring the controls

    /**
     * This variable is for to show loading animation
     */
    Animation screenSlideBottom;

    /**
     * This variable is for to show progress dialog
     */
    ProgressDialog progressDialog;

    /**
     * user profile id to know own list or other user list
     */
    String userProfileId;

    /**
     * this boolean is to know user want to fetch the follower list
     * or following list
     * true value will fetch the follower list
     * false will fetch the following list
     */
    Boolean isFollower;

    /**
     * list to get the followers and following persons
     */
    private List<FrindsScoreData> listFollowsData;
    ArrayList<FrindsScoreData> listFollows;

    // declaring the int variables

    /**
     * this variable is to know the page number for pagination
     */
    int pageNum = 1;

    /**
     * Total record count fetched from server its help to know that if user get all the follower data
     * and not call the load more functionality
     */
    int totalRecordCount = 0;

    // declaring the other objects
    FollowListAdapter adapter = null;
    ListView follow_listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be supplied. Otherwise isFollower stays null and the unboxing in
        // onCreateView throws, and no fetch is started.
        if (getArguments() != null) {
            Bundle extras = getArguments();
            isFollower = extras.getBoolean("isFollower", false);
            userProfileId = extras.getString("profileId","");
            // The fetch starts before any view exists. It relies on onCreateView having assigned
            // rvFollowList before onPostExecute calls setAdapter.
            setRequestData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_followers, container, false);

        showViews();
        // The activity's app bar is hidden because this layout has its own title and back button.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        toolbar.setVisibility(View.GONE);
        RippleView back_btn = (RippleView) view.findViewById(R.id.back_btn);
        TextView title_text = (TextView) view.findViewById(R.id.title_text);
        CConstantVariables.currentFragMent = "Frag_followers";
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeFragmentFromStack(getActivity(),Frag_followers.this);
            }
        });

        //for displaying header text based on follower or following

        if(isFollower){
            title_text.setText(R.string.Followers);
        }else {
            title_text.setText(R.string.Following);
        }

        // When the view is recreated with pages already fetched, the list is rebuilt from all of
        // them, paging goes on from the next page and no dialog is shown.
        if(null != listFollowsData && listFollowsData.size() > 0){
            setTheLayoutOfRecyclerList();
        }else{
            showProgressBar();
        }


        return view;
    }

    /**
     * use to show the Progress Bar
     */

    private void showProgressBar() {
        try {

            // Failures while building or showing the dialog, such as a detached activity, are
            // swallowed.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user. Only dismissProgressBar closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void setRequestData(){
        Map<String, String> params = new HashMap<String, String>();
        fetchFollowersOrFollowingPersons(isFollower,userProfileId);
    }

    private void fetchFollowersOrFollowingPersons(final boolean isFollowers,final String userProfileId){
        new AsyncTask<String, String, String>() {

            JSONArray resultArray;
            String urlForFollowers = CConstantVariables.fetchFollowerList;
            String resultRes = "-1";
            int screenId = 0;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("profileId",params[1]);
                // params[0] is isFollower converted to a string, so the follower list sends "0"
                // and the following list sends "1".
                if(params[0].equals("true")) {
                    data.put("followingsorfollowers", "0");
                }else{
                    data.put("followingsorfollowers", "1");
                }
                // pageNum is read when the task runs. setAdapter advances it only after a page
                // with Result "1" has been applied.
                data.put("pagenum", String.valueOf(pageNum));
                data.put("pagesize", CConstantVariables.totalFetchedRecords);
                try {
                    resultArray = HttpUtility.sendPostRequest(
                            urlForFollowers, data,
                            getActivity(), screenId);
                    if (resultArray != null) {
                        // The server appends two status objects to the page: the last holds
                        // "Result", the one before it "TotalRecordCount". The re-login and error
                        // answers come alone, without a count.
                        resultRes = resultArray.getJSONObject(resultArray.length() - 1).getString("Result");
                        if (resultArray.length() > 1) {
                            totalRecordCount = Integer.parseInt(resultArray.getJSONObject(resultArray.length() - 2).getString("TotalRecordCount"));
                        }
                    }
                } catch (Exception ex) {
                    resultRes = "-1";
                    Log.e("DEBUG :", ex.getMessage());
                }
                return resultRes;
            }

            @Override
            protected void onPostExecute(String result) {
                // Once the user has left the screen there is no activity to show the answer in.
                if (getActivity() == null) {
                    return;
                }
                // "0" starts a fresh sign-in with the stored login details; a "1" from that login
                // calls setRequestData again for the same pageNum. The progress dialog stays up
                // during this, and any other login answer closes it.
                if(result.equals("0")){
                    Map<String, String> params = CUtils.getLoginDetails(getActivity());
                    new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                }else if (result.equals("1")) {
                    dismissProgressBar();
                    listFollows = parseResponseJsonArray();
                    setAdapter(listFollows);
                } else if (result.equals("2")) {
                    pageNotLoaded();
                    Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
                } else if (result.equals("3")) {
                    pageNotLoaded();
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_LONG).show();
                } else {
                    pageNotLoaded();
                }
            }

            /**
             * Use to parse the response from server
             * @return arraylist
             */


            ArrayList<FrindsScoreData> parseResponseJsonArray(){
                JSONObject scoredata;
                ArrayList<FrindsScoreData> followList = new ArrayList<>();
                try {
                    // Every array element is parsed, including the trailing status objects. The
                    // first element missing one of these keys, or with a non-numeric TotalCoins,
                    // stops the loop, and the items parsed so far are returned.
                    for (int i = 0; i < resultArray.length(); i++) {
                        scoredata = resultArray.getJSONObject(i);
                        FrindsScoreData person = new FrindsScoreData( scoredata.getString("Name"), scoredata.getString("PicURL"),Integer.parseInt(scoredata.getString("TotalCoins")),
                                scoredata.getString("UserId"), scoredata.getString("Level"));
                        person.setIsloggedinuserfollowing(scoredata.getString("isloggedinuserfollowing"));
                        followList.add(person);
                    }
                    return followList;
                }catch (Exception e){
                    return followList;
                }
            }

        }.execute(isFollowers+"",userProfileId);
    }

    private void dismissProgressBar() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared so that later dismiss calls do nothing.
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
        if (pageNum > 1) {
            listFollowsData.remove(listFollowsData.size() - 1);
            adapter.notifyItemRemoved(listFollowsData.size());
            adapter.setLoaded();
        }
    }

    /**
     * Use to set getting data to Adapter
     * @param listFollows getting data from server
     */

    private void setAdapter(List<FrindsScoreData> listFollows){
        // Page 1 replaces the data and builds a new adapter. Later pages are appended to the
        // existing adapter.
        if (pageNum == 1) {
            listFollowsData = listFollows;
            setTheLayoutOfRecyclerList();
        } else {
            try {
                // Drops the null loading placeholder that onLoadMore appended. An empty list
                // throws here; the exception is logged and the page is not applied.
                listFollowsData.remove(listFollowsData.size() - 1);

                adapter.notifyItemRemoved(listFollowsData.size());
                for (int i = 0; i < listFollows.size(); i++) {
                    listFollowsData.add(listFollows.get(i));
                    adapter.notifyItemInserted(listFollowsData.size() - 1);
                }
                adapter.setLoaded();

            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }
        }

        // This runs for the first page too, so after the initial load pageNum is 2.
        pageNum++;
    }

    /**
     * Use to set the layout for recycler list
     */

    private void setTheLayoutOfRecyclerList() {
        try {
            rvFollowList.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvFollowList.setLayoutManager(mLayoutManager);
            // specify an adapter
            adapter = new FollowListAdapter(getActivity(), listFollowsData, rvFollowList);
            rvFollowList.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // More pages are requested only while fewer items are loaded than the server's
                    // total. A placeholder that is already at the end is not added again, so
                    // repeated triggers add one null at most.
                    if (listFollowsData.size() < totalRecordCount) {
                        // add a loading placeholder unless one is already at the end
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

    // showing the views
    private void showViews() {
        rvFollowList = (RecyclerView) view.findViewById(R.id.follow_listView);
    }

    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * This stays "0" unless the response has a readable "Result". When several entries have
         * one, the last one wins, and only "1" refetches.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], getActivity(), CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = jsonResponse.getJSONObject(i);
                            result = jsonObject.getString("Result");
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

            if (s.equals("1")) {
                setRequestData();
            } else {
                pageNotLoaded();
            }

        }
    }

}
