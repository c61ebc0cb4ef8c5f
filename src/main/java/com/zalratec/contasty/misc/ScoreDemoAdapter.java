/*
 * Wraps a ScroeBoardAdapter in an endless list that pulls further pages of either contest scores
 * or voters from a server. screenName picks the source: "scoreboard" uses the shared score page
 * counter and the scoreboard JSON keys, and any other value uses the voters counter and keys.
 * cacheInBackground posts the next page request and stores the reply in jsonResponse, and
 * appendCachedData later reads that field, so the two must run in that order for each page.
 * totalCount is the server's total as text. It is compared with the wrapped adapter's row count to
 * decide whether more pages exist and whether the pending row shows a spinner.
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

public class ScoreDemoAdapter extends EndlessAdapter {
    Context context;
    /**
     * Full turn about the view's centre, 600 ms per turn, repeated without end.
     */
    private RotateAnimation rotate=null;
    private View pendingView=null;
    String dataUrl;
    String totalCount,contestId,screenName;
    /**
     * Reply to the last page request, passed from cacheInBackground to appendCachedData; it is
     * null after a failed request.
     */
    JSONArray jsonResponse;

    public ScoreDemoAdapter(Context ctxt, ArrayList<FrindsScoreData> frindsScoreDataArrayList,String dataUrl,String totalCount,String contestId,String screenName,Frag_home frag_home,Fragment fragment) {
        // The given list becomes the wrapped adapter's backing list, so appended pages grow that
        // same list.
        super(new ScroeBoardAdapter(ctxt, frindsScoreDataArrayList, frag_home,fragment));
        context=ctxt;
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        this.dataUrl=dataUrl;
        this.totalCount=totalCount;
        this.contestId=contestId;
        this.screenName=screenName;

    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View row= LayoutInflater.from(parent.getContext()).inflate(R.layout.score_list_item_layout,null);
        // The pending row reuses the score item layout, and its data part is always hidden. The
        // spinner part is shown and rotated only while fewer rows are loaded than totalCount;
        // otherwise the row is left blank. Example: totalCount "30" with 30 rows loaded gives a
        // blank row.
        if(getWrappedAdapter().getCount()<Integer.parseInt(totalCount))
        {
            pendingView=row.findViewById(R.id.container);
            pendingView.setVisibility(View.GONE);
            // pendingView ends up pointing at the spinner container, which startProgressAnimation
            // rotates.
            pendingView=row.findViewById(R.id.throbber_container);
            pendingView.setVisibility(View.VISIBLE);
            startProgressAnimation();
        }
        else
        {
            pendingView=row.findViewById(R.id.container);
            pendingView.setVisibility(View.GONE);
            pendingView=row.findViewById(R.id.throbber_container);
            pendingView.setVisibility(View.GONE);
        }

        return(row);
    }

    @Override
    protected boolean cacheInBackground() {
        boolean isMoreDataRequired=false;
        Map<String, String> params = new HashMap<String, String>();
        // The page number is raised before the request so that it names the page being fetched,
        // and the failure branch below lowers it again.
        if(screenName.equals("scoreboard"))
        {
            CConstantVariables.scorePageNumber++;
            params.put("pagenum", String.valueOf(CConstantVariables.scorePageNumber));
            Log.i("voters Page num>>",""+CConstantVariables.scorePageNumber);
        }else
        {
            CConstantVariables.votersPageNumber++;
            params.put("pagenum", String.valueOf(CConstantVariables.votersPageNumber));
            Log.i("voters Page num>>",""+CConstantVariables.votersPageNumber);
        }


            // pagesize comes from the shared CConstantVariables.totalFetchedRecords, and
            // isselfinfoadded comes from a static flag in Frag_score_contest.
            params.put("pagesize", CConstantVariables.totalFetchedRecords);
            params.put("urlid", contestId);
            params.put("isselfinfoadded", String.valueOf(Frag_score_contest.isselfinfoadded));

        try {
                jsonResponse = HttpUtility.sendPostRequest(dataUrl, params, context,0);
            } catch (Exception e) {
                // A failed page appends nothing and is asked for again by the next adapter; paging
                // stops until then, so the failing request is not repeated at once.
                jsonResponse = null;
                if(screenName.equals("scoreboard"))
                {
                    CConstantVariables.scorePageNumber--;
                }else
                {
                    CConstantVariables.votersPageNumber--;
                }
                return false;
            }
        // The check uses the row count before this page is appended. Example: totalCount "45" with
        // 40 rows gives true, and with 45 rows gives false. totalCount must parse as an int, or
        // NumberFormatException is thrown here.
        if(getWrappedAdapter().getCount()<Integer.parseInt(totalCount))
        {
            isMoreDataRequired=true;
        }
        return isMoreDataRequired;
    }

    @Override
    protected void appendCachedData() {
        // Appends only while the rows are still short of totalCount and the last request produced
        // a reply.
        if(getWrappedAdapter().getCount()<Integer.parseInt(totalCount))
        {
            ScroeBoardAdapter scoreBoardAdapter = (ScroeBoardAdapter) getWrappedAdapter();
            if(jsonResponse!=null){
                if(screenName.equals("scoreboard"))
                {
                    scoreBoardAdapter.addItem(getDataFromRespose(jsonResponse));
                }else
                {
                    scoreBoardAdapter.addItem(getVotersFromRespose(jsonResponse));
                }

            }

        }

    }

    /**
     * Does nothing until getPendingView has set pendingView.
     */
    void startProgressAnimation() {
        if (pendingView!=null)
            pendingView.startAnimation(rotate);
    }

    private ArrayList<FrindsScoreData> getDataFromRespose(JSONArray jsonArray) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        // Reads elements 0 through length − 2, so a 4-element array gives at most 3 rows. An
        // element with a missing key or a value that cannot be read is logged and skipped.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String firstName = jsonObject.getString("first_name");
                String fbId = jsonObject.getString("id");
                int coins = jsonObject.getInt("coins");
                String imageString = jsonObject.getString("picture");
                String level=jsonObject.getString("level");

                FrindsScoreDataArrayList.add(new FrindsScoreData(firstName, imageString, coins, fbId,level));
            } catch (Exception e) {
                Log.i("Exception >>>", e.getMessage());
            }
        }
        // Frag_score_contest.checkForId receives the parsed page before it is returned.
        Frag_score_contest.checkForId(FrindsScoreDataArrayList);
        return FrindsScoreDataArrayList;


    }private ArrayList<FrindsScoreData> getVotersFromRespose(JSONArray jsonArray) {
        ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<>();
        // Uses the same index range as getDataFromRespose, but with the voters keys. totalcoins is
        // read as text and parsed, so a non-numeric value skips that element.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String firstName = jsonObject.getString("name");
                String imageString = jsonObject.getString("picurl");
                int coins = Integer.parseInt(jsonObject.getString("totalcoins"));
                String fbId = jsonObject.getString("userid");
                String level=jsonObject.getString("level");
                FrindsScoreDataArrayList.add(new FrindsScoreData(firstName, imageString, coins, fbId,level));
            } catch (Exception e) {
                Log.i("Exception >>>", e.getMessage());
            }
        }

        return FrindsScoreDataArrayList;


    }
}
