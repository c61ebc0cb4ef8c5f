/*
 * Feeds a paged list of score rows into an endless-scrolling list by fetching each further page
 * from dataUrl and turning the JSON into FrindsScoreData rows for a wrapped CustomAdapter.
 * cacheInBackground steps a static page counter chosen by screenName, posts the request and keeps
 * the array in jsonResponse. appendCachedData then parses that array with the parser for the same
 * screenName and adds the rows. getPendingView shows a spinning throbber row while fewer rows are
 * shown than totalCount, and a blank row once they match.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.ui.fragment.Frag_score_contest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemoAdapter extends EndlessAdapter {
    Context context;
    String dataUrl, contestId;
    JSONArray jsonResponse;
    /**
     * Store the total count of item shown in server
     */
    String totalCount;
    /**
     * "scoreboard" selects the score page counter and the first_name/id/coins/picture parser; any
     * other value selects the voters page counter and the name/picurl/totalcoins/userid parser.
     */
    String screenName;

    /**
     * Rotation animation used for the loading view
     */
    private RotateAnimation rotate = null;
    /**
     * Ends up holding the throbber container after getPendingView, which is the view
     * startProgressAnimation spins.
     */
    private View pendingView = null;

    public DemoAdapter(Context ctxt, ArrayList<FrindsScoreData> list,
                       String url, String totalCount, String contestId, String screenName,
                       Frag_home frag, Fragment fragment) {
        // The list and both fragments go only to the CustomAdapter; appendCachedData casts the
        // wrapped adapter back to CustomAdapter and relies on it being this one.
        super(new CustomAdapter(ctxt, list, frag, fragment));
        this.context = ctxt;

        // One full turn about the view's centre (0.5 of its own width and height), lasting 600 ms
        // and restarting without end, so the throbber spins until the row is replaced.
        rotate = new RotateAnimation(0.0F, 360.0F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        this.dataUrl = url;
        this.totalCount = totalCount;
        this.contestId = contestId;
        this.screenName = screenName;

    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.score_list_item_layout, null);
        // totalCount must be a decimal integer string. Example: with totalCount "25" and 20 rows
        // shown, the throbber shows and spins; with 25 rows shown, both the content and the
        // throbber are hidden, so the pending row is empty.
        if (getWrappedAdapter().getCount() <
                Integer.parseInt(totalCount)) {
            pendingView = row.findViewById(R.id.container);
            pendingView.setVisibility(View.GONE);
            // This second assignment must come before startProgressAnimation so the visible
            // throbber, not the hidden content container, gets the animation.
            pendingView = row.findViewById(R.id.throbber_container);
            pendingView.setVisibility(View.VISIBLE);
            startProgressAnimation();

        } else {
            pendingView = row.findViewById(R.id.container);
            pendingView.setVisibility(View.GONE);
            pendingView = row.findViewById(R.id.throbber_container);
            pendingView.setVisibility(View.GONE);
        }
        return row;

    }

    /**
     * Each call increments the shared static page counter for this screen before the request, so
     * the counter keeps rising for as long as it is not reset elsewhere; a failed request takes its
     * step back.
     */
    @Override
    protected boolean cacheInBackground() {
        Map<String, String> parms = new HashMap<String, String>();
        if (screenName.equals("scoreboard")) {
            CConstantVariables.scorePageNumber++;
            parms.put("pagenum", String.valueOf(CConstantVariables.scorePageNumber));
            Log.i("voters Page num>>", "" + CConstantVariables.scorePageNumber);
        } else {
            CConstantVariables.votersPageNumber++;
            parms.put("pagenum", String.valueOf(CConstantVariables.votersPageNumber));
            Log.i("voters Page num>>", "" + CConstantVariables.votersPageNumber);
        }
        parms.put("pagesize", CConstantVariables.totalFetchedRecords);
        parms.put("urlid", contestId);
        parms.put("isselfinfoadded", String.valueOf(Frag_score_contest.isselfinfoadded));
        //Call server to get the next page of items
        try {
            jsonResponse = HttpUtility.sendPostRequest(
                    dataUrl, parms, context, 0);
        } catch (Exception e) {
            // A failed page appends nothing and is asked for again by the next adapter; paging
            // stops until then, so the failing request is not repeated at once.
            jsonResponse = null;
            if (screenName.equals("scoreboard")) {
                CConstantVariables.scorePageNumber--;
            } else {
                CConstantVariables.votersPageNumber--;
            }
            return false;
        }
        // The count is taken before this page is appended, so it reflects rows already shown: with
        // totalCount 25 and 20 rows shown this returns true, and at 25 it returns false.
        if (getWrappedAdapter().getCount() < Integer.parseInt(totalCount)) {

            return true;
        } else {

            return false;
        }


    }

    @Override
    protected void appendCachedData() {

        // Same limit as in cacheInBackground: once the shown rows reach totalCount, a fetched page
        // is dropped rather than appended.
        if (getWrappedAdapter().getCount() < Integer.parseInt(totalCount)) {

            @SuppressWarnings("unchecked")
            CustomAdapter cacheAdapter = (CustomAdapter) getWrappedAdapter();
            if (jsonResponse != null) {
                if (screenName.equals("scoreboard")) {
                    cacheAdapter.addItem(getDataFromRespose(jsonResponse));
                } else {
                    cacheAdapter.addItem(getVotersFromRespose(jsonResponse));
                }
            }
        }
    }

    /*
       * Start the rotation animation on the pending view
       */
    void startProgressAnimation() {
        if (pendingView != null)
            pendingView.startAnimation(rotate);
    }

    private ArrayList<FrindsScoreData> getDataFromRespose(JSONArray jsonResponse2) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        // The bound stops one short of the array's end, so the final element is never read: an
        // 11-element array yields at most 10 rows.
        for (int i = 0; i < jsonResponse2.length() - 1; i++) {
            try {
                JSONObject jsonObj = jsonResponse2.getJSONObject(i);
                String score_contest_name = jsonObj.getString("first_name");
                String fb_id = jsonObj.getString("id");
                int coins = jsonObj.getInt("coins");
                String score_contest_image = jsonObj.getString("picture");
                String userLevel = jsonObj.getString("level");
                FrindsScoreDataArrayList.add(new FrindsScoreData(score_contest_name, score_contest_image,
                        coins, fb_id, userLevel));
            } catch (Exception e) {
                // A row missing any of the keys, or with a non-integer coins value, is logged and
                // left out while the other rows are kept.
                Log.i("Exception >>>", e.getMessage());
            }


        }
        // The parsed list goes through Frag_score_contest.checkForId before being returned for
        // appending; the voters parser makes no such call.
        Frag_score_contest.checkForId(FrindsScoreDataArrayList);
        return FrindsScoreDataArrayList;
    }

    private ArrayList<FrindsScoreData> getVotersFromRespose(JSONArray jsonResponse2) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        for (int i = 0; i < jsonResponse2.length() - 1; i++) {
            try {
                JSONObject jsonObj = jsonResponse2.getJSONObject(i);
                String score_contest_name = jsonObj.getString("name");
                String score_contest_image = jsonObj.getString("picurl");
                // totalcoins arrives as a string and is parsed here; a non-numeric value throws,
                // sending that row to the catch and leaving it out.
                int coins = Integer.parseInt(jsonObj.getString("totalcoins"));
                String fb_id = jsonObj.getString("userid");
                String userLevel = jsonObj.getString("level");
                FrindsScoreDataArrayList.add(new FrindsScoreData(score_contest_name, score_contest_image,
                        coins, fb_id, userLevel));
            } catch (Exception e) {
                Log.i("Exception >>>", e.getMessage());
            }


        }

        return FrindsScoreDataArrayList;
    }

}
