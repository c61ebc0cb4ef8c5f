/*
 * Fetches the signed-in user's Facebook friends page by page, keeps only the ids not already
 * stored in the "FacebookFriends" shared preferences, and posts those new ids to the server.
 * onHandleIntent hands the work to the main looper. loadFriendsFromFacebook issues the first Graph
 * request, and getFacebookFriendsFromResponse both collects ids and drives paging through
 * loadMoreFriends until no next link remains. The server's Result then either triggers a login
 * check and a resend ("0") or replaces the stored ids with every id fetched ("1"). The collected
 * ids, the paging link and the outgoing JSON payload live in instance fields shared by these
 * callbacks.
 */
package com.zalratec.contasty.ui.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFacebookFriends extends IntentService {
    Request friendsRequest;
    /**
     * Copy of every fetched id, taken before filtering; this is the set written back to
     * preferences after the server accepts the post.
     */
    ArrayList<String> idList = new ArrayList<String>();
    /**
     * Paging link of the last page read; an empty string ends the paging loop.
     */
    String next;
    /**
     * Ids accumulated across all pages; getAndSaveFriendsId later removes already-stored ids from
     * this same list in place.
     */
    ArrayList<String> facebookFriendsId = new ArrayList<String>();
    Session session;
    /**
     * Kept as a field so the login-retry task can post the same payload again.
     */
    JSONArray friendsIdJsonArray;
    /**
     * After filtering, this refers to the same list object as facebookFriendsId, not a copy.
     */
    static ArrayList<String> friendsId;

    public GetFacebookFriends() {
        super("GetFacebookFriends");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // onHandleIntent runs on a worker thread; posting to the main looper's handler starts
        // loadFriendsFromFacebook there, and onHandleIntent returns without waiting for the
        // asynchronous requests.
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadFriendsFromFacebook();
            }
        });


    }


    /**
     * Reuses the active session and falls back to the cached one only when there is no active
     * session or it is not open.
     */
    private Session getActiveFacebookSession() {
        session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }

        return session;
    }

    private void loadFriendsFromFacebook() {

        RequestBatch requestBatch = new RequestBatch();
        friendsRequest = Request.newMyFriendsRequest(getActiveFacebookSession(),
                new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.i(">>>error>>>", error.toString());
                        } else if (session == Session.getActiveSession()) {
                            CConstantVariables.facebookFriendRowData = new ArrayList<JSONArray>();
                            getFacebookFriendsFromResponse(response);
                        }
                    }
                });

        Bundle params = new Bundle();
        // Asks only for id, first name and picture, 20 friends per page, so larger friend lists
        // need several follow-up calls through loadMoreFriends.
        params.putString("fields", "id,first_name,picture");
        params.putString("limit", "20");
        friendsRequest.setParameters(params);
        requestBatch.add(friendsRequest);
        requestBatch.executeAsync();
    }


    public void loadMoreFriends() {
        if (CUtils.isConnected(getApplicationContext())) {
            String nextFriend = "";
            // The paging link is an absolute URL; stripping the host leaves the graph path and
            // query, including the cursor, which executeGraphPathRequestAsync takes. When offline
            // nothing is sent, so paging stops and no ids go to the server.
            nextFriend = next.replace("https://graph.facebook.com/", "");
            Request.executeGraphPathRequestAsync(getActiveFacebookSession(), nextFriend, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            getFacebookFriendsFromResponse(response);
                        }
                    });
        }
    }

    private void getFacebookFriendsFromResponse(Response response) {
        try {
            if (response != null) {
                GraphObject graphObject = response.getGraphObject();
                if (graphObject != null) {
                    JSONObject jsonObject = graphObject.getInnerJSONObject();

                    if (jsonObject != null) {
                        // getJSONArray throws when "data" is missing; the outer catch only logs
                        // it.
                        JSONArray arr = jsonObject.getJSONArray("data");
                        if (arr.length() > 0) {
                            // A page with data and no paging.next is the last one: paging ends
                            // and the ids are sent.
                            next = jsonObject.has("paging") ? jsonObject.getJSONObject("paging").optString("next") : "";
                            // Each page's raw array is appended, so facebookFriendRowData ends
                            // with one entry per page.
                            CConstantVariables.facebookFriendRowData.add(arr);

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject friendJson = arr.getJSONObject(i);
                                facebookFriendsId.add(friendJson.getString("id"));
                            }
                        }
                        else {
                            next = "";
                        }

                        // keep paging until an empty or last page arrives, then send the new ids
                        if (!(next.equals(""))) {
                            loadMoreFriends();
                        }
                        else {
                            // The copy must happen before getAndSaveFriendsId, because that call
                            // removes stored ids from facebookFriendsId in place.
                            idList.addAll(facebookFriendsId);
                            friendsId = getAndSaveFriendsId(facebookFriendsId);
                            if (friendsId.size() > 0) {
                                JSONObject jsonobject;
                                friendsIdJsonArray = new JSONArray();
                                // Builds one object per new id, e.g. ids 11 and 12 give
                                // [{"id":"11"},{"id":"12"}], sent as the form field idlist.
                                for (int i = 0; i < friendsId.size(); i++) {

                                    jsonobject = new JSONObject();
                                    jsonobject.put("id", friendsId.get(i));
                                    friendsIdJsonArray.put(jsonobject);

                                }
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("idlist", friendsIdJsonArray.toString());
                                new AsyncTaskDataSendToServer().execute(params);
                            }


                            for (int i = 0; i < friendsId.size(); i++) {
                                Log.i("Item >>", friendsId.get(i).toString());
                            }


                        }
                    } else {
                        Log.i("jsonObject >>", "is null");
                    }
                } else {
                    Log.i("Graph >>", "is null");
                }
            } else {
                Log.i("response >>", "is null");
            }
        } catch (Exception e) {
            Log.i("Exception 2>>", e.getMessage());
        }
    }


    /**
     * Posts the idlist form off the main thread and reacts to the Result field of the first object
     * in the reply.
     */
    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, Void, String> {
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... objects) {


            try {
                // The reply is kept in a field rather than returned; doInBackground always returns
                // null, and onPostExecute reads the field instead.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.followingFriendListUrl, objects[0], GetFacebookFriends.this,0);

            } catch (IOException io) {
                Log.i("Error",io.getMessage());

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (jsonResponse != null) {
                try {
                    String resultString = jsonResponse.getJSONObject(0).getString("Result");
                    // "0" re-checks login with the saved details and then resends; "1" clears the
                    // stored ids and saves idList in their place.
                    if (resultString.equals("0")) {

                       Map<String, String> params = CUtils.getLoginDetails(getApplicationContext());
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);

                    } else if (resultString.equals("1")) {

                        // Clearing first leaves the preference file holding only the full fetched
                        // list, which the next run's filter compares against.
                        clearPreferenceData();
                        storeFriendsIdInPreference(getApplicationContext(),idList);

                    } else if (resultString.equals("2")) {
                    }
                } catch (Exception e) {
                    Log.i("Response ", e.getMessage());
                }
            }

        }

    }

    /**
     * Re-sends the saved login details; when the reply's Result is "1", the same
     * friendsIdJsonArray is posted again.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        String result="0";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Map<String, String>... objects) {
            JSONArray jsonResponse;

            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, objects[0], getApplicationContext(), CConstantVariables.Login_Screen);

                if (jsonResponse != null) {

                    // result ends up with the Result of the last object that has one; objects
                    // without it are skipped, and any failure leaves "0", so no resend happens.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result= jsonResponse.getJSONObject(i).getString("Result");
                        }
                        catch (JSONException e) {
                        }
                    }
                }
            }
            catch(Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("1")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idlist",friendsIdJsonArray.toString());
                new AsyncTaskDataSendToServer().execute(params);
            }
        }
    }


    /**
     * Removes, in place, every id already stored in preferences and returns the same list object.
     * The index advances only when nothing was removed, because a removal shifts the next id into
     * slot i. Example: stored [1,3] and input [1,2,3] leave [2]. When nothing is stored, the list
     * comes back unchanged.
     */
    public ArrayList<String> getAndSaveFriendsId(ArrayList<String> facebookFriendsId) {
        ArrayList savedFriendsIdArrayList = loadFriendsIdFromPreference(getApplicationContext());

        if (!(savedFriendsIdArrayList == null)) {
            int i = 0;
            while (i < facebookFriendsId.size()) {
                if (savedFriendsIdArrayList.contains(facebookFriendsId.get(i))) {
                    facebookFriendsId.remove(i);
                }
                else {
                    i++;
                }
            }
        }
        return facebookFriendsId;
    }

    private void clearPreferenceData() {
        SharedPreferences prefs = getSharedPreferences("FacebookFriends", Context.MODE_PRIVATE);
        // commit writes synchronously, so the clear is finished before storeFriendsIdInPreference
        // writes the new list.
        prefs.edit().clear().commit();
    }

    public void storeFriendsIdInPreference(Context context, List favorites) {
        // used for store arrayList in json format
        SharedPreferences prefs = context.getSharedPreferences("FacebookFriends", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Gson writes the list as a JSON array, e.g. ["11","12"], under the key friendsId.
        String jsonFavorites = gson.toJson(favorites);
        editor.putString("friendsId", jsonFavorites);
        editor.commit();
    }

    /**
     * Parses the stored JSON array by stripping brackets, splitting on commas and removing quotes,
     * e.g. ["11","12"] becomes 11 and 12. Returns null when no list has been stored yet.
     */
    public ArrayList loadFriendsIdFromPreference (Context context){
        ArrayList friendsId = null;
        SharedPreferences prefs = context.getSharedPreferences("FacebookFriends", Context.MODE_PRIVATE);
        if (prefs.contains("friendsId")) {
        // strip the JSON array syntax and split into plain ids
        String string = prefs.getString("friendsId", null);
            string = string.replace("[","");
            string = string.replace("]","");
            String[] result = string.split(",");
            for (int i = 0; i < result.length; i++)
            {
                result[i] =  result[i].replace("\"","");
            }
            friendsId = new ArrayList<String>(Arrays.asList(result));
        }
        return friendsId;
    }

    /**
     * Loads the stored list, or starts an empty one when none exists, then saves it back after the
     * add.
     */
    public void addFriendsId(Context context, ArrayList<String> facebookFriendsId) {
        List friendsId = loadFriendsIdFromPreference(context);
        if (friendsId == null)
            friendsId = new ArrayList();
        friendsId.add(facebookFriendsId);
        storeFriendsIdInPreference(context, friendsId);
    }

    /**
     * Removes every given id from the stored list and saves the result; nothing is written when no
     * list is stored.
     */
    public void removeFavorite(Context context, ArrayList<String> facebookFriendsId) {
        ArrayList friendsId = loadFriendsIdFromPreference(context);
        if (!(friendsId == null)) {
            friendsId.removeAll(facebookFriendsId);
            storeFriendsIdInPreference(context, friendsId);
        }
    }
}
