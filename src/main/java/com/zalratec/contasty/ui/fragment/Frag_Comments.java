/*
 * Shows the comments of one contest in a list, lets the user fetch older pages with a header
 * button, and posts new comments to the server. The starting comments and the contest id come from
 * the fragment arguments. The shared per-contest cache in CConstantVariables.listFacebookComments,
 * with totalComments, lastTableIdForComments and totalFetchedRecords, decides which page comes
 * next and when paging stops. Fetching and posting run in AsyncTasks whose onPostExecute updates
 * the adapter's list on the UI thread. When the server answers Result "0", the stored login
 * details are sent again, and on success the same fetch or post is repeated; otherwise the Login
 * activity replaces the host activity.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.misc.CommentListAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Comments extends Frag_create {
    Button loadMoreButton;
    ListView commentsList;
    private RotateAnimation rotate = null;
    View view, header;
    ProgressBar progressBarForLoadComments;
    String contestId;
    /**
     * The list the adapter draws from; older pages are inserted at its front and a newly accepted
     * comment is appended at its end.
     */
    ArrayList<Comments> commentsArrayList;
    CommentListAdapter commentListAdapter;
    /**
     * Built when Send is tapped, and added to the shown list only after the server answers Result
     * "1".
     */
    Comments comments;
    EditText commentEditText;
    /**
     * Text of the last post, kept in a field so the post can be repeated after a successful
     * re-login.
     */
    String commentText;
    String imageUrl, userName;
    FrameLayout parentlayout;
    String html = "";
    /**
     * Non-null only while a post is running, so SendCommentOnServer creates a fresh dialog for
     * each new post.
     */
    ProgressDialog progressDialog = null;
    /**
     * True while a page of older comments is being fetched, so a second tap asks for no page.
     */
    boolean isLoadingComments = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in the inherited field because the listeners and AsyncTask callbacks below use it
        // after attachment.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commentsArrayList = new ArrayList<Comments>();
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // The passed comments replace the empty list created above, so the adapter gets the
            // caller's list.
            commentsArrayList = arguments.getParcelableArrayList("commentsList");
            contestId = arguments.getString("contestId");
        }
        // Marks this screen as the current one in a shared static that other code can read.
        CConstantVariables.currentFragMent = "Frag_Comments";

        userName = CUtils.getStringData(activity, "name", "");
        // Profile picture address of the signed-in user, built from the stored numeric id with the
        // Graph API picture endpoint; it is set on every comment posted from here.
        imageUrl = "https://graph.facebook.com/" + CUtils.getStringData(activity, "fbnumid", "") + "/picture";

        view = inflater.inflate(R.layout.activity_facebook_comments, container, false);

        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        toolbar.setVisibility(View.GONE);

        commentEditText = (EditText) view.findViewById(R.id.comment_edit_text);
        ImageView sendImageView = (ImageView) view.findViewById(R.id.send_btn);
        Log.i("commentsArrayList", "" + commentsArrayList.size());
        commentsList = (ListView) view.findViewById(R.id.comment_list);
        header = inflater.inflate(R.layout.list_header, commentsList, false);

        commentListAdapter = new CommentListAdapter(activity, commentsArrayList);
        // The header with the load-more button is added only when there is at least one comment to
        // show.
        if (commentsArrayList != null && commentsArrayList.size() > 0)
            commentsList.addHeaderView(header, null, false);
        commentsList.setAdapter(commentListAdapter);
        // Jumps to the end of the list so the last comment is in view when the screen opens.
        commentsList.setSelection(commentsArrayList.size());

        loadMoreButton = (Button) header.findViewById(R.id.loadMoreButton);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second request while one is running;
                // GetCommentsFromServer.onPostExecute clears the flag.
                if (isLoadingComments) {
                    return;
                }
                if (CUtils.isConnected(activity)) {
                    isLoadingComments = true;
                    // The button reads "Please wait..." until the scroll listener or the error
                    // branch puts its text back.
                    setTextOfImageOfLoadMoreButton();
                    setListData();
                } else {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
                }


            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback while the first row is visible. If the cache for
                // this contest holds fewer comments than totalComments the button text is reset,
                // so 20 cached of 35 keeps the button, while 35 of 35 removes the header and no
                // more pages can be asked for. Contests that are not in the cache are left as they
                // are.
                if (firstVisibleItem == 0) {
                    if (CConstantVariables.listFacebookComments.containsKey(contestId)) {
                        if (CConstantVariables.listFacebookComments.get(contestId).size() < Integer.parseInt(CConstantVariables.totalComments))
                            loadMoreButton.setText(getResources().getString(R.string.load_more_button));
                        else
                            commentsList.removeHeaderView(header);

                    }


                }
            }
        });
        // One full turn about its own center every 600 ms, restarting without end.
        rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

        RippleView backBtn = (RippleView) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus is null when no view holds focus, and then there is no window
                // token to hide the keyboard from.
                if (activity.getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
                ((MainActivity) activity).removeFragmentFromStack(activity, Frag_Comments.this);
            }
        });
        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentText = commentEditText.getText().toString().trim();

                // The box is cleared and the adapter refreshed before anything is sent, so from
                // here on the text lives only in commentText.
                commentEditText.setText("");
                commentListAdapter.notifyDataSetChanged();
                Log.i("contestId>>", contestId + "  " + commentText);
                // Input of only spaces trims to an empty string and posts nothing; an empty
                // contest id also blocks the post. contestId must be non-null, since equals is
                // called on it.
                if (!contestId.equals("") && !commentText.equals("")) {
                    comments = new Comments();
                    comments.setPicture(imageUrl);
                    comments.setComment(commentText);
                    comments.setName(userName);

                    // postComments reads contestId and commentText from the fields, not from this
                    // listener.
                    postComments();

                }
            }
        });


        return view;
    }

    private void setTextOfImageOfLoadMoreButton() {
        loadMoreButton.setText("Please wait...");


    }

    /**
     * request the next page of comments from the server
     */

    private void setListData() {


        // pages hold 10 comments; ask for the page after the ones already cached
        int pageNum = (CConstantVariables.listFacebookComments.get(contestId).size()) / Integer.parseInt(CConstantVariables.totalFetchedRecords) + 1;
        // For example, 20 cached comments with a page size of 10 give 20 / 10 + 1 = 3, and 25
        // cached also give 3, since integer division drops the remainder. The cached list for
        // contestId must exist, or size is called on null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("contestid", contestId);
        params.put("pagenum", String.valueOf(pageNum));
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        // Sends the MaxTblId taken from the previous page response, which the server returns with
        // each page.
        params.put("lasttblid", CConstantVariables.lastTableIdForComments);
        new GetCommentsFromServer().execute(params);


    }

    /**
     * parse comments data received from server into arraylist of comments
     *
     * @param jsonArray
     * @return arraylist of comment
     */
    private ArrayList<Comments> parseCommentData(JSONArray jsonArray) {
        // Each parsed comment goes both into the returned list and onto the end of the cached list
        // for this contest, which is then stored back in the shared map.
        ArrayList<Comments> commentsArryList = null;

        ArrayList<Comments> commentList = CConstantVariables.listFacebookComments.get(contestId);

        try {

            commentsArryList = new ArrayList<Comments>();
            // The response ends with metadata objects (total count, max id, result) that lack the
            // comment keys, so getString throws on the first of them and the catch ends the loop;
            // comments parsed before that point are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Comments comments = new Comments();
                comments.setName(jsonObject.getString("Name"));
                comments.setPicture(jsonObject.getString("PicURL"));
                comments.setComment(jsonObject.getString("CommentText"));
                comments.setTime(jsonObject.getString("CommentTime"));
                comments.setUser_id(jsonObject.getString("UserId"));
                Log.i("UserId>>>>", jsonObject.getString("UserId"));

                commentsArryList.add(comments);
                commentList.add(comments);

            }
        } catch (Exception e) {

        }

        CConstantVariables.listFacebookComments.put(contestId, commentList);

        return commentsArryList;

    }

    /**
     * Fetches one page of older comments in the background and merges it into the shown list on
     * the UI thread.
     */
    private class GetCommentsFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... params) {

            try {
                // On failure jsonResponse stays null, and onPostExecute shows an error.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.getComments, params[0], activity, CConstantVariables.FacebookComments_Screen);

            } catch (Exception e) {

            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            // Cleared first so that every outcome, including an exception below, lets the button
            // ask again; only the re-login branch sets it back to true.
            isLoadingComments = false;
            try {
                if (jsonResponse != null) {
                    // The last element carries the Result code for the whole response.
                    String resultStr = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    ArrayList<Comments> commentsArryList = new ArrayList<>();

                    if (resultStr.equals("0")) {
                        // the page is asked for again after signing in
                        isLoadingComments = true;
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServerForComments().execute(params);
                    } else if (resultStr.equals("1")) {

                        // The counts sit at fixed places from the end: TotalRecordCount third from
                        // last and MaxTblId second from last.
                        CConstantVariables.totalComments = jsonResponse.getJSONObject(jsonResponse.length() - 3).getString("TotalRecordCount");
                        CConstantVariables.lastTableIdForComments = jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("MaxTblId");

                        commentsArryList = parseCommentData(jsonResponse);


                        // Each parsed comment is put at index 0 in turn, so the page lands
                        // reversed above the old rows: parsed a, b, c become c, b, a followed by
                        // what was shown before.
                        for (int i = 0; i < commentsArryList.size(); i++) {
                            commentsArrayList.add(0, commentsArryList.get(i));
                            commentListAdapter.notifyDataSetChanged();
                        }
                        try {
                            // Selects the count of new rows minus one, keeping the view near where
                            // the new rows meet the old ones instead of at the top; any error here
                            // is ignored.
                            commentsList.setSelection(commentsArryList.size() - 1);
                        } catch (Exception e) {

                        }

                    }
                } else {
                    // Only a null response restores the button text here; after a good page the
                    // scroll listener does it.
                    loadMoreButton.setText(getResources().getString(R.string.load_more_button));
                    CUtils.setMessage(activity, getResources().getString(R.string.error));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Re-sends the stored login details after a page fetch answered Result "0", then either
     * repeats the fetch or leaves for the login screen.
     */
    private class AsyncTaskCheckLoginCredentialsFromServerForComments extends
            AsyncTask<Map<String, String>, String, String> {
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {

            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(
                        CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {


                    // result ends as the Result of the last object that has that key; it stays
                    // "-1" when the request fails or no object has it.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString(
                                    "Result");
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

                // Repeats the page fetch; isLoadingComments stays true until that fetch finishes.
                setListData();

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();

            }

        }

    }


    /**
     * The same sign-in check, used after a post answered Result "0"; on success the post is sent
     * again with the stored commentText.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends
            AsyncTask<Map<String, String>, String, String> {
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {

            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(
                        CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {


                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString(
                                    "Result");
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
                // Both fields still hold the values of the rejected post; if either is empty the
                // user is sent to sign in instead.
                if (!contestId.equals("") && !commentText.equals(""))
                    postComments();
                else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    goToLoginScreen();
                }

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();
            }
        }
    }

    /**
     * Opens the Login activity and finishes the host activity, which also ends this fragment.
     */
    private void goToLoginScreen() {
        Intent goToLogin = new Intent(activity, Login.class);


        startActivity(goToLogin);
        activity.finish();
    }

    /**
     * send comments on server.
     */
    private void postComments() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("contestid", contestId);
        params.put("commenttext", commentText);
        new SendCommentOnServer().execute(params);


    }

    /**
     * Posts commentText for the contest while a blocking dialog shows, then adds the accepted
     * comment to both the shown list and the cache.
     */
    private class SendCommentOnServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only one dialog is made at a time; the field stays set until onPostExecute clears
            // it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... params) {


            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.postComments, params[0], activity, 0);

            } catch (Exception e) {

            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            // Not null here, because onPreExecute assigns it whenever the field is null. It is
            // cleared so that the next post shows a dialog again.
            progressDialog.dismiss();
            progressDialog = null;


            if (jsonResponse != null) {
                try {
                    // Unlike the page fetch, this response carries Result in its first object,
                    // next to CommentsCount and CommentTime.
                    JSONObject jsonObject = jsonResponse.getJSONObject(0);
                    String resultStr = jsonObject.getString("Result");
                    if (resultStr.equals("0")) {
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (resultStr.equals("1")) {

                        // The pending comment is appended at the end, and the server's time and
                        // the stored numeric user id are then set on that last element.
                        if (comments != null)
                            commentsArrayList.add(comments);
                        CConstantVariables.totalComments = jsonObject.getString("CommentsCount");
                        commentsArrayList.get(commentsArrayList.size() - 1).setTime(jsonObject.getString("CommentTime"));
                        commentsArrayList.get(commentsArrayList.size() - 1).setUser_id(CUtils.getStringData(activity, "fbnumid", ""));

                        commentListAdapter.notifyDataSetChanged();
                        commentsList.setSelection(commentsArrayList.size() - 1);

                        // The cache takes the same object at its front, and a new list is made
                        // when this contest has none yet; the shown list holds it at its end.
                        ArrayList<Comments> commentList = CConstantVariables.listFacebookComments.get(contestId);
                        if (commentList == null)
                            commentList = new ArrayList<Comments>();
                        commentList.add(0, commentsArrayList.get(commentsArrayList.size() - 1));

                        CConstantVariables.listFacebookComments.put(contestId, commentList);
                    } else if (resultStr.equals("2")) {
                        // Codes 2, 3 and 4 only show a message; the typed text was already cleared
                        // when Send was tapped.
                        CUtils.setMessage(activity, "parameter can not be blank");
                    } else if (resultStr.equals("3")) {
                        CUtils.setMessage(activity, "comments length exceeds");
                    } else if (resultStr.equals("4")) {
                        CUtils.setMessage(activity, "There is some problem.Please try again.");
                    }

                } catch (Exception e) {

                    // Any parse or index error ends in the generic retry message.
                    CUtils.setMessage(activity, "There is some problem.Please try again.");
                }
            }
        }
    }
}
