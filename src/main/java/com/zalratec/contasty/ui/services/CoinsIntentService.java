/*
 * Refreshes the user's coin total in the background and stores it under the "userTotalCoins" key.
 * When offline it does nothing. Otherwise a reply of "-1" triggers one re-login with the stored
 * credentials and then one more fetch. An empty reply, a failed login or any exception leaves the
 * stored value unchanged.
 */
package com.zalratec.contasty.ui.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinsIntentService extends IntentService {

    String Tag = "CoinsIntentService";

    public CoinsIntentService() {
        // IntentService runs onHandleIntent on a worker thread, one intent at a time, so the
        // blocking HTTP calls below stay off the main thread.
        super("CoinsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isConnectedToInternet = CUtils.isConnected(this);
        try {
            if (isConnectedToInternet) {
                String result = getCoinsResult();
                // "-1" means the session expired: log in again and retry once
                if (!result.equals("") && result.equals("-1")) {
                    String loginResult = reLoginUser();
                    // Only a login reply of exactly "1" leads to the retry; any other reply ends
                    // the run with nothing saved.
                    if (!loginResult.equals("") && loginResult.equals("1")) {
                        result = getCoinsResult();
                        if (!result.equals(""))
                            CUtils.saveStringData(CoinsIntentService.this, "userTotalCoins", result);
                    }
                } else if (!result.equals(""))
                    CUtils.saveStringData(CoinsIntentService.this, "userTotalCoins", result);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Sends a GET request to the leaderboard URL and returns the "Result" string of the last array
     * entry that has one. For [{"Result":"40"},{"Result":"55"}] it returns "55". Entries that fail
     * to parse are skipped, and a null response yields "".
     */
    private String getCoinsResult() {
        String result = "";
        try {
            JSONArray jsonResponse = HttpUtility.sendGetRequest(CConstantVariables.leaderBoardDataUrl, this);
            if (jsonResponse != null)
                for (int i = 0; i < jsonResponse.length(); i++) {
                    try {
                        JSONObject object = jsonResponse.getJSONObject(i);
                        result = object.getString("Result");
                    } catch (JSONException e) {
                    }
                }
        } catch (Exception e) {

        }
        return result;

    }

    /**
     * Posts the stored login details to the sign-in URL. Like getCoinsResult, it returns the last
     * "Result" string in the reply, or "" if none is found.
     */
    private String reLoginUser() {
        String result = "";
        try {
            Map<String, String> loginDetails = CUtils.getLoginDetails(this);
            JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, loginDetails, this, 0);
            if (jsonResponse != null)
                for (int i = 0; i < jsonResponse.length(); i++) {
                    try {
                        JSONObject object = jsonResponse.getJSONObject(i);
                        result = object.getString("Result");
                    } catch (JSONException e) {
                    }
                }
        } catch (Exception e) {

        }
        return result;
    }

}
