/*
 * Shows a contest's comments in a list and lets the user load older pages and post new ones. The
 * comment list passed in the intent backs the adapter. Older pages fetched from the server go at
 * its front, and a posted comment is added at its end. A per-contest cache in CConstantVariables,
 * together with its total count, page size and last table id, decides whether the load-more bar
 * shows and which page to ask for next. When the server answers with Result "0", the stored login
 * details are checked again. If that check passes the same request is retried; otherwise the user
 * is sent to the login screen.
 */
package com.zalratec.contasty.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.misc.CommentListAdapter;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookComments extends ActionBarActivity {
	FrameLayout parentlayout;
	ArrayList<Comments> commentsArrayList;
	ListView commentsList;
	LinearLayout loadMoreContainer;
	Button loadMoreButton;
	ProgressBar progressBarForLoadComments;
	CommentListAdapter commentListAdapter;
	String contestId;
	EditText commentEditText;
	/**
	 * Trimmed text of the last send, kept in a field so a post can be repeated after a successful
	 * login check.
	 */
	String commentText;
	String userName;
	/**
	 * Comment being posted: the send button fills it in, and it joins the shown list only when the
	 * server accepts it.
	 */
	Comments comments;
	String imageUrl;
	String html = "";
	/**
	 * Created once by SendCommentOnServer and reused for later posts; the login checks dismiss it
	 * before opening the login screen.
	 */
	ProgressDialog progressDialog = null;

	private RotateAnimation rotate = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentsArrayList = new ArrayList<Comments>();
		// The list from the intent becomes the adapter's backing list, so adding to it and calling
		// notifyDataSetChanged updates the screen.
		commentsArrayList = (ArrayList<Comments>) getIntent().getSerializableExtra("commentsList");
		contestId=getIntent().getStringExtra("contestId");
		for(int i=0;i<commentsArrayList.size();i++)
		{
			Log.i("Comment time>>",commentsArrayList.get(i).getTime());
		}
		userName = CUtils.getStringData(FacebookComments.this, "name", "");
		// Picture URL for the user's own new comments, built from the stored fbnumid.
		imageUrl = "https://graph.facebook.com/" + CUtils.getStringData(FacebookComments.this, "fbnumid", "") + "/picture";

		setContentView(R.layout.activity_facebook_comments);
		commentEditText = (EditText) findViewById(R.id.comment_edit_text);
		ImageView sendImageView = (ImageView) findViewById(R.id.send_btn);
		Log.i("commentsArrayList", "" + commentsArrayList.size());
		commentsList = (ListView) findViewById(R.id.comment_list);
		loadMoreContainer = (LinearLayout) findViewById(R.id.loadMoreContainer);
		loadMoreButton = (Button) findViewById(R.id.loadMoreButton);
		 commentListAdapter = new CommentListAdapter(this, commentsArrayList);
		commentsList.setAdapter(commentListAdapter);
		// Selecting past the last index scrolls to the bottom, where posted comments are appended.
		commentsList.setSelection(commentsArrayList.size());
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CUtils.isConnected(FacebookComments.this)){
					// The button shows a wait message while the request runs; onScroll sets the
					// normal label again the next time the list is at its top with more to load.
					setTextOfImageOfLoadMoreButton();
					setListData();
				} else {
					CUtils.setMessage(FacebookComments.this, getResources().getString(R.string.error_internet_problem));
				}
			}
		});
		commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Show the load-more bar only at the top of the list while more comments remain on the server
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem==0)
				{
					if(CConstantVariables.listFacebookComments.containsKey(contestId))
					{
						// Example: 20 cached comments against a total of 35 keeps the bar visible;
						// at 35 it hides. totalComments is parsed on every scroll event at the
						// top, so it has to hold a number.
						if(CConstantVariables.listFacebookComments.get(contestId).size()<Integer.parseInt(CConstantVariables.totalComments))
						{
							loadMoreContainer.setVisibility(View.VISIBLE);
							loadMoreButton.setText(getResources().getString(R.string.load_more_button));
						}
						else
						{
							loadMoreContainer.setVisibility(View.GONE);
						}
					}
					else
					{
						loadMoreContainer.setVisibility(View.GONE);
					}
				}
				else
				{
					if(loadMoreContainer.getVisibility()==View.VISIBLE)
					{
						loadMoreContainer.setVisibility(View.GONE);
					}
				}
			}
		});
		loadMoreContainer.setVisibility(View.GONE);
		// Full turn about the view's centre, 600 ms per turn, repeating until cancelled.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);

		RippleView backBtn = (RippleView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide keyboard
				if (getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
				}
				backPressed();
			}
		});

		sendImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is read and cleared before the check, so blank or whitespace-only input
				// is dropped without any message.
				commentText=commentEditText.getText().toString().trim();
				commentEditText.setText("");
				commentListAdapter.notifyDataSetChanged();
				Log.i("contestId>>",contestId+"  "+commentText);
				if(!contestId.equals("") && !commentText.equals("")){
					comments = new Comments();
					comments.setPicture(imageUrl);
					comments.setComment(commentText);
					comments.setName(userName);
					postComments();
				}
			}
		});
	}

	private void setTextOfImageOfLoadMoreButton() {
		loadMoreButton.setText("Please wait...");
	}
	private void setListData() {
		// The next page is one past the pages already cached, using integer division: 25 cached
		// with a page size of 10 gives 25/10+1 = 3. The cache needs an entry for contestId here,
		// because the result of get is used directly.
		int pagenum = CConstantVariables.listFacebookComments.get(contestId).size()/Integer.parseInt(CConstantVariables.totalFetchedRecords)+1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("contestid",contestId);
		params.put("pagenum", String.valueOf(pagenum));
		params.put("pagesize", CConstantVariables.totalFetchedRecords);
		// Sends the MaxTblId taken from the latest page response.
		params.put("lasttblid", CConstantVariables.lastTableIdForComments);
		new GetCommentsFromServer().execute(params);
	}

	private class GetCommentsFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
		JSONArray jsonResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONArray doInBackground(Map<String, String>... objects) {
			try {
				// Any exception leaves jsonResponse null, which onPostExecute treats as a failure
				// and hides the bar.
				jsonResponse=HttpUtility.sendPostRequest(CConstantVariables.getComments, objects[0],FacebookComments.this,CConstantVariables.FacebookComments_Screen);
			}catch (Exception e){}
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(JSONArray jsonResponse) {
			if(jsonResponse!=null)
			{
				try{
					// The response ends with three trailer objects: TotalRecordCount at length-3,
					// MaxTblId at length-2 and Result in the last one.
					String resultStr = jsonResponse.getJSONObject(jsonResponse.length()-1).getString("Result");
					ArrayList<Comments> commentsArryList = new ArrayList<Comments>();
					if(resultStr.equals("0")){
						Map<String, String> params=CUtils.getLoginDetails(FacebookComments.this);
						// Result "0" starts a login check, and that check calls setListData again
						// if it passes.
						new AsyncTaskCheckLoginCredentialsFromServerForComments().execute(params);
					} else if (resultStr.equals("1")){
						CConstantVariables.totalComments = jsonResponse.getJSONObject(jsonResponse.length() - 3).getString("TotalRecordCount");
						CConstantVariables.lastTableIdForComments = jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("MaxTblId");
						commentsArryList=parseCommentData(jsonResponse);
						// Each fetched comment is inserted at index 0, so the block ends up
						// reversed at the front: fetching [a, b] before [x] gives [b, a, x].
						for(int i=0;i<commentsArryList.size();i++)
						{
							commentsArrayList.add(0,commentsArryList.get(i));
							commentListAdapter.notifyDataSetChanged();
						}
						try {
							// Selects the last inserted comment so the view stays near the
							// comments shown before the load instead of jumping to the top.
							commentsList.setSelection(commentsArryList.size()-1);
						}catch(Exception e){}
					}
				}catch (Exception e){
					// Any parse failure hides the load-more bar.
					loadMoreContainer.setVisibility(View.GONE);
				}
			}
			else
			{
				loadMoreContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Turns each object in the response into a Comments and returns the new ones. It also appends
	 * them to the contest's cached list and stores that list back. The loop walks the whole array,
	 * so it ends at the first object missing one of the fields, such as a trailer object. The
	 * exception is swallowed, and the comments parsed up to that point are kept.
	 */
	private ArrayList<Comments> parseCommentData(JSONArray jsonResponse) {
		ArrayList<Comments> commentsArryList = null;
		ArrayList<Comments> commentList= CConstantVariables.listFacebookComments.get(contestId);
		try {
			commentsArryList = new ArrayList<Comments>();
			for (int i = 0; i < jsonResponse.length(); i++) {
				JSONObject commentJson = jsonResponse.getJSONObject(i);
				Comments comments = new Comments();
				comments.setName(commentJson.getString("Name"));
				comments.setPicture(commentJson.getString("PicURL"));
				comments.setComment(commentJson.getString("CommentText"));
				comments.setTime(commentJson.getString("CommentTime"));
				comments.setUser_id(commentJson.getString("UserId"));
				commentsArryList.add(comments);
				commentList.add(comments);
			}
		} catch (Exception e) {
		}
		CConstantVariables.listFacebookComments.put(contestId,commentList);
		return commentsArryList;

	}

	/**
	 * Sends the stored commentText rather than the text box, so a retry after the login check
	 * posts the same text.
	 */
	private void postComments()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("contestid",contestId);
		params.put("commenttext",commentText);
		new SendCommentOnServer().execute(params);
	}

	/**
	 * Checks the stored login details after a post is refused. On a pass the comment is posted
	 * again; otherwise the dialog is dismissed and the login screen opens.
	 */
	private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {

		String result = "-1";

		@Override
		protected String doInBackground(Map<String, String>... objects) {
			JSONArray jsonResponse;
			try {
				jsonResponse = com.zalratec.contasty.utils.HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, objects[0],FacebookComments.this, CConstantVariables.Login_Screen);
				if (jsonResponse != null) {
					for (int i = 0; i < jsonResponse.length(); i++) {
						try {
							// Keeps the Result of the last object that has one. It stays "-1" if
							// the request fails or returns nothing, and that counts as a failed
							// login.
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
			if(result.equals("1")){
				if(!contestId.equals("") && !commentText.equals("")){
					postComments();
				}else {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					goToLoginScreen();
				}

			} else {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				goToLoginScreen();
			}
		}
	}

	/**
	 * Same login check as above, but a pass reloads the comment page through setListData instead
	 * of posting.
	 */
	private class AsyncTaskCheckLoginCredentialsFromServerForComments extends AsyncTask<Map<String, String>, String, String> {

		String result = "-1";

		@Override
		protected String doInBackground(Map<String, String>... objects) {
			JSONArray jsonResponse;
			try {
				jsonResponse = com.zalratec.contasty.utils.HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, objects[0],FacebookComments.this, CConstantVariables.Login_Screen);
				if (jsonResponse != null) {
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
			if(result.equals("1")){
				setListData();
			}else {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				goToLoginScreen();
			}
		}
	}

	/**
	 * Posts the comment under a modal progress dialog that cannot be cancelled. The first object
	 * of the response carries Result and, on success, CommentsCount and CommentTime.
	 */
	private class SendCommentOnServer extends AsyncTask<Map<String, String>, String, JSONArray> {
		JSONArray jsonResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FacebookComments.this);
				progressDialog.setMessage("Please wait...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
		}

		@Override
		protected JSONArray doInBackground(Map<String, String>... objects) {
			try {
				jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.postComments, objects[0], FacebookComments.this, 0);
			} catch (Exception e) {
			}
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(JSONArray jsonResponse) {
			progressDialog.dismiss();
			if (jsonResponse != null) {
				try {
					JSONObject jsonObject=jsonResponse.getJSONObject(0);
					String resultStr = jsonObject.getString("Result");
					if(resultStr.equals("0")){ //means credential not match with server
						Map<String, String> params=CUtils.getLoginDetails(FacebookComments.this);
						new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
					}
					else if (resultStr.equals("1")){
						// On success the pending comment is added at the end of the shown list. It
						// is then stamped with the server's time and the user's stored fbnumid.
						if(comments!=null){
							commentsArrayList.add(comments);
						}
							CConstantVariables.totalComments=jsonObject.getString("CommentsCount");
							commentsArrayList.get(commentsArrayList.size()-1).setTime(jsonObject.getString("CommentTime"));
							commentsArrayList.get(commentsArrayList.size()-1).setUser_id(CUtils.getStringData(FacebookComments.this, "fbnumid", ""));
							commentListAdapter.notifyDataSetChanged();
							commentsList.setSelection(commentsArrayList.size()-1);
						ArrayList<Comments> commentList= CConstantVariables.listFacebookComments.get(contestId);
						if(commentList==null)
							commentList=new ArrayList<Comments>();
						// The same object goes to the front of the contest's cache, which is
						// created if missing, so onScroll counts it.
						commentList.add(0,commentsArrayList.get(commentsArrayList.size()-1));
						CConstantVariables.listFacebookComments.put(contestId,commentList);
					}
					else if (resultStr.equals("2")){
						CUtils.setMessage(FacebookComments.this, "parameter can not be blank");
					}
					else if (resultStr.equals("3")){
						CUtils.setMessage(FacebookComments.this, "comments length exceeds");
					} else if (resultStr.equals("4")){
						CUtils.setMessage(FacebookComments.this, "There is some problem.Please try again.");
					}
				} catch (Exception e) {
					CUtils.setMessage(FacebookComments.this, "There is some problem.Please try again.");
				}
			}
		}
	}

	/**
	 * Opens Login and finishes this screen, so going back does not return here.
	 */
	private void goToLoginScreen(){
		Intent goToLogin = new Intent(FacebookComments.this,Login.class);
		startActivity(goToLogin);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backPressed();
	}

	private void backPressed() {
		finish();
	}
}
