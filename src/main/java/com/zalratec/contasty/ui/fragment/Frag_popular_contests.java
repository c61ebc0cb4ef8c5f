/*
 * Shows the popular-contest list in a RecyclerView whose adapter always reads the shared static
 * list CConstantVariables.listPopularVotesContestData. When the view is created and the device is
 * online, an empty shared list is downloaded directly through
 * DownloadPopularContestDataFromServer. A non-empty list is shown at once while
 * CUtils.FetchAllRecordsFromServer refreshes it, and a local broadcast rebuilds the adapter when
 * that finishes. Pull-to-refresh starts the same download. If the server answers with Result "0",
 * a login re-check either repeats the download or sends the user to the Login screen and finishes
 * the host activity.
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
import android.support.v4.content.LocalBroadcastManager;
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
import com.zalratec.contasty.misc.MyContestListAdapter;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.IMyContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Frag_popular_contests extends OjasFragment {
	Activity activity;
	View view = null;
	String Tag = getClass().getName();
	ProgressBar progressBar;
	RecyclerView rvMyContestLists;
	IMyContest popularContest;
	MyContestListAdapter adapter = null;
	/**
	 * Starts as an immutable empty list and is replaced by a fresh ArrayList before any add; it is
	 * published to the shared list only when a download ends with no error.
	 */
	List<MyContestData> lstPopularContestData = Collections.emptyList();
	PullRefreshLayout pullRefreshLayout;
	Animation screenSlideBottom;
	ProgressDialog progressDialog = null;
	BroadcastReceiver receiver = null;
	int listAlreadyClick = 0;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The host activity must implement IMyContest, or this cast throws when the fragment
		// attaches.
		popularContest =(IMyContest)activity;
		this.activity = activity;
		CConstantVariables.doYouWantToDiscard = true;
		popularContest.shareButtonVisibility(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Built in onCreate, registered in onStart and unregistered in onStop, so refreshes
			// are only applied while the fragment is started; an absent extra reads as 0 and is
			// ignored like any value other than 1.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int broadCastMsg = 0;
					broadCastMsg = intent.getIntExtra("com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest._MSG",0);
					if(broadCastMsg==1) {
						setTheLayoutOfRecyclerList();
					}
				}
			};
		} catch (Exception ex) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The action string must match the one the sender broadcasts, or refresh results never
			// reach this fragment.
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
					new IntentFilter("com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest.REQUEST_PROCESSED"));
		} catch (Exception ex) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		} catch (Exception ex) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup containers, @Nullable Bundle savedInstanceState) {

		// Set before the try block, so it is recorded even if inflation below throws.
		CConstantVariables.currentFragMent = "Frag_popular_contests";

		try {
			CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
			setTitle(activity);
			CConstantVariables.currentScreenOfUser = CConstantVariables.Popular_Contest_Screen;
			listAlreadyClick=0;
			view = inflater.inflate(R.layout.frag_my_contest, containers, false);

			//findViews
			progressBar = (ProgressBar)view.findViewById(R.id.my_progressbar);
			rvMyContestLists = (RecyclerView) view.findViewById(R.id.rvMyContestLists);

			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			rvMyContestLists.setLayoutManager(layoutManager);
			// Binds the adapter to whatever the shared list holds now, possibly empty, before any
			// network result arrives.
			setTheLayoutOfRecyclerList();
			//findViews end

			screenSlideBottom = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_top);

			pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

			pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Refresh sends an empty parameter map; the spinner is stopped here when
					// offline and in onPostExecute otherwise.
					if (CUtils.isConnected(activity)) {
						Map<String, String> params = new HashMap<>();
						new DownloadPopularContestDataFromServer().execute(params);
					} else {
						pullRefreshLayout.setRefreshing(false);
						CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
					}
				}
			});

			if(CUtils.isConnected(activity)) {

				// Empty cache shows the progress bar and downloads here; a filled cache is shown
				// immediately and refreshed in the background, with the result arriving through
				// the receiver.
				if (CConstantVariables.listPopularVotesContestData.isEmpty()) {
					showProgressBar();
					Map<String, String> params = new HashMap<>();
					new DownloadPopularContestDataFromServer().execute(params);
				} else {
					setTheLayoutOfRecyclerList();
					CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Popular_Contest_Screen);
				}
			} else {
				CUtils.setMessage(activity, activity.getResources().getString(R.string.error_internet_problem));
			}

		} catch (Exception ex) {

		}
		// All exceptions above are swallowed, so this can be null if inflation failed.
		return view;
	}

	/**
	 * Static, and it requires the activity to be a MainActivity.
	 */
	public static void setTitle(Activity activity) {
		((MainActivity)activity).changeTitle(activity.getResources().getString(R.string.popularContests));
	}

	//This method showProgressBar()
	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}
	//This method dismissProgressBar()
	private void dismissProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a new adapter on each call, so the list always reflects the current shared list, then
	 * notifies it through UpdateView.
	 */
	private void setTheLayoutOfRecyclerList() {
		try {
			adapter = new MyContestListAdapter(activity, CConstantVariables.listPopularVotesContestData);
			rvMyContestLists.setAdapter(adapter);
			rvMyContestLists.setLayoutManager(new LinearLayoutManager(getActivity()));
			UpdateView();
		} catch (Exception ex) {

		}

	}

	private class DownloadPopularContestDataFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
		String result = "";
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected JSONArray doInBackground(Map<String, String>... objects) {
			JSONArray resultJsonObjArray = null;
			try {
				resultJsonObjArray = HttpUtility.sendPostRequest(CConstantVariables.downloadPopularVotesContestUrl, objects[0], activity, 10);
			} catch (Exception ex) {

			}
			// Stays null when the request throws, which onPostExecute treats as a failure with a
			// message.
			return resultJsonObjArray;
		}

		@Override
		protected void onPostExecute(JSONArray resultJsonObjArray) {
			try {
				pullRefreshLayout.setRefreshing(false);
				// Status codes: "0" success, "1" failure already reported, "2" session needs a
				// login check. An element missing any of the six keys throws and is read instead
				// as a status object with a "Result" key. For [{item}, {"Result":"0"}] the item is
				// added but error becomes "2", so nothing is published.
				String error="0";
				if(resultJsonObjArray!=null){

					lstPopularContestData = new ArrayList<>();
					for (int i = 0; i < resultJsonObjArray.length(); i++) {
						try {

							MyContestData myContestData = new MyContestData();
							myContestData.setFirstTitle(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
							myContestData.setSecondTitle(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitle)));
							myContestData.setContestPunchLine(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestPunchLine)));
							myContestData.setFirstTitlePicURL(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitlePicURL)));
							myContestData.setSecondTitlePicURL(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitlePicURL)));
							myContestData.setUrlId(resultJsonObjArray.getJSONObject(i).getString(getResources().getString(R.string.key_result_SharedURL)));
							lstPopularContestData.add(myContestData);
						} catch (JSONException je) {

							//handling error
							try {
								String err = resultJsonObjArray.getJSONObject(i).getString("Result");
								if (err.equals("0")) {
									error = "2";
								} else if (err.equals("1")) {
									CUtils.setMessage(activity, activity.getResources().getString(R.string.error_my_contest_0));
									error = "1";
								} else {
									CUtils.setMessage(activity, getResources().getString(R.string.error));
									error = "1";
								}
							} catch (JSONException e) {
								error = "1";
							}

						}
					}
				}else{
					// A null array means the request failed or returned nothing parseable.
					CUtils.setMessage(activity,activity.getResources().getString(R.string.error_my_contest_0));
					error = "1";
				}

				// A non-null array of length 0 also ends here with error "0", so the shared list
				// is replaced by an empty one.
				if (error.equals("0")) {
					dismissProgressBar();
					CConstantVariables.listPopularVotesContestData = lstPopularContestData;
					setTheLayoutOfRecyclerList();
				} else if (error.equals("1")) {
					dismissProgressBar();
				} else if (error.equals("2")) {
					// The progress bar is left visible here; the login check below hides it or
					// restarts the download.
					Map<String, String> params = CUtils.getLoginDetails(activity);
					new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
				}
			} catch (Exception ex) {
				dismissProgressBar();

			}

		}
	}

	/**
	 * Takes the "Result" of the last element that has one; it stays "0" if the request fails or no
	 * element carries the key.
	 */
	private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
		String result = "0";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				JSONArray resultJsonObjArray = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, 10);
				if (resultJsonObjArray != null) {
					for (int i = 0; i < resultJsonObjArray.length(); i++) {
						try {
							result = resultJsonObjArray.getJSONObject(i).getString("Result");
						} catch (JSONException e) {
						}
					}
				}
			} catch (Exception ex) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(String loginResult) {
			if (loginResult.equals("1")) {
				// credentials accepted, continue with the download
				Map<String, String> params = new HashMap<>();
				new DownloadPopularContestDataFromServer().execute(params);

			} else {
				if (progressBar.getVisibility() == View.VISIBLE) {
					dismissProgressBar();
				}
				// Any answer other than "1", including a failed request, logs the user out to the
				// Login screen.
				goToLoginScreen();
			}
		}

	}

	/**
	 * The extra logoutByUser=1 goes to Login, and finishing the host activity keeps Back from
	 * returning to it.
	 */
	private void goToLoginScreen(){
		final Intent goToLogin;
		goToLogin = new Intent(activity, Login.class);
		goToLogin.putExtra("logoutByUser", 1);
		startActivity(goToLogin);
		activity.finish();
	}

	// update value in adapter
	private void UpdateView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
