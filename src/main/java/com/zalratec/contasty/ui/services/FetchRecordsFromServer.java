package com.zalratec.contasty.ui.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.Session;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on a worker thread. These fields live across intents,
 * so currentRank and currentCoins keep their last values.
 */
public class FetchRecordsFromServer extends IntentService {

	JSONArray jsonResponseData;
	Session session;
	LocalBroadcastManager broadcaster;
	String data;
	String Tag = "FetchRecordsFromServer";
	String friendData;
	String currentRank = "";
	String currentCoins = "";

	/**
	 * This method is responsible to instantiate the services
	 *
	 */

	public FetchRecordsFromServer() {
		super("FetchRecordsFromServer");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// the screen id selects which data is fetched from the server

			int whichScreenIsToBeExecute = intent.getIntExtra(
					CConstantVariables.screenIdForStartServiceToFetchRecordsFromServer,
					0);
			data = intent
					.getStringExtra(CConstantVariables.dataOnScreen);
			broadcaster = LocalBroadcastManager.getInstance(this);

			// The screen code decides what is fetched. A missing extra gives 0, which falls to the
			// default branch.
			if (whichScreenIsToBeExecute == CConstantVariables.Id_For_Getting_Coins) {
				fetchingCoinsFromServer();

			} else if (whichScreenIsToBeExecute == CConstantVariables.MyContest_Screen) {

				// decodeJsonData returns an empty list when jsonResponseData is null, so it is
				// cleared before each fetch.
				jsonResponseData = null;
				myContestScreenData(CConstantVariables.MyContest_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.Popular_Contest_Screen) {

				jsonResponseData = null;
				popularContestScreenData(CConstantVariables.Popular_Contest_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.New_Contest_Screen) {

				jsonResponseData = null;
				newContestScreenData(CConstantVariables.New_Contest_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.Friends_Contest_Screen) {

				jsonResponseData = null;
				friendsContestScreenData(CConstantVariables.Friends_Contest_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.Who_Voted_My_Contest_Screen) {

				// Screen 13 only clears the cached response here.
				jsonResponseData = null;

			} else if (whichScreenIsToBeExecute == CConstantVariables.Score_Screen) {

				jsonResponseData = null;
				gettingFriendListsFromFacebook(CConstantVariables.Score_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.I_Voted_Screen) {

				jsonResponseData = null;
				iVotedScreenData(CConstantVariables.I_Voted_Screen);

			} else if (whichScreenIsToBeExecute == CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins) {

				fetchingCoinsFromServer();
				jsonResponseData = null;
				sendingPushNotificationToServer(
						CConstantVariables.paramsForSendPushNotification, CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins);

			} else if (whichScreenIsToBeExecute == CConstantVariables.FacebookComments_Screen) {

				gettingFacebookComments();

			} else {
				// The default branch refreshes the coins, loads the own and voted contests only
				// while they are empty, always reloads the popular contests, then registers the
				// token if needed.
				fetchingCoinsFromServer();

				if (CConstantVariables.listMyContestData.isEmpty()) {
					jsonResponseData = null;
					myContestScreenData(CConstantVariables.MyContest_Screen);
				}

				jsonResponseData = null;
				popularContestScreenData(CConstantVariables.Popular_Contest_Screen);

				if (CConstantVariables.listIVotedContestData.isEmpty()) {
					jsonResponseData = null;
					iVotedScreenData(CConstantVariables.I_Voted_Screen);
				}

				// sending register GCM id's to remote server to push
				// notifications

				String regId = CUtils.getRegistrationId(getApplicationContext());


				boolean isRegistrationIdSentToServerOrNot = CUtils
						.getBooleanData(getApplicationContext(),
								"IsRegistrationIdSendToServer", false);

				// With the non-short-circuit & both sides are evaluated. The token is sent only
				// when it is not yet marked as sent and the registration id is not blank.
				if (!isRegistrationIdSentToServerOrNot & regId.trim().length() != 0) {
					sendTokenIdToServer();
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * This method is responsible for fetching comments from the server.
	 */
	private void gettingFacebookComments() {
		Map<String, String> params = new HashMap<String, String>();
		// For screen 19 the intent's data is the contest id.
		params.put("contestid", data);
		params.put("pagenum", "1");
		params.put("pagesize", CConstantVariables.totalFetchedRecords);
		JSONArray jsonResponse = null;
		try {
			jsonResponse = HttpUtility.sendPostRequest(
					CConstantVariables.getComments, params, this, CConstantVariables.FacebookComments_Screen);
			if (jsonResponse != null) {
				String resultStr = jsonResponse.getJSONObject(
						jsonResponse.length() - 1).getString("Result");
				ArrayList<Comments> commentsArryList = new ArrayList<Comments>();
				// A Result of "0" re-logs in, which calls gettingFacebookComments again.
				if (resultStr.equals("0")) {
					reLoginUser(CConstantVariables.FacebookComments_Screen);
				} else if (resultStr.equals("1")) {
					// The cache is filled only for a contest that has no entry yet; an entry already
					// stored for this contest is left as it is.
					if (!CConstantVariables.listFacebookComments.containsKey(data)) {
						// The last three entries hold metadata. With 10 comments the array has 13
						// entries: TotalRecordCount at 10, MaxTblId at 11 and Result at 12.
						CConstantVariables.totalComments = jsonResponse
								.getJSONObject(jsonResponse.length() - 3)
								.getString("TotalRecordCount");
						CConstantVariables.lastTableIdForComments = jsonResponse
								.getJSONObject(jsonResponse.length() - 2)
								.getString("MaxTblId");
						commentsArryList = parseCommentData(jsonResponse);
						CConstantVariables.listFacebookComments.put(data,
								commentsArryList);
					}

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * This method is responsible for parsing Comments Data
	 *
	 * @param jsonResponse for comments data.
	 * @return model class for Comments data.
	 */

	private ArrayList<Comments> parseCommentData(JSONArray jsonResponse) {
		ArrayList<Comments> commentsArryList = null;
		try {

			commentsArryList = new ArrayList<Comments>();

			// This stops one short of the end, so only the Result entry is excluded. The first
			// metadata entry has no Name, and the throw it causes ends the loop, keeping the
			// comments parsed so far.
			for (int i = 0; i < jsonResponse.length() - 1; i++) {
				JSONObject jsonObject = jsonResponse.getJSONObject(i);
				Comments comments = new Comments();

				comments.setName((jsonObject.getString("Name")));
				comments.setPicture(jsonObject.getString("PicURL"));
				comments.setComment(jsonObject.getString("CommentText"));
				comments.setTime(jsonObject.getString("CommentTime"));

				commentsArryList.add(comments);
			}

		} catch (Exception e) {
			Log.i("error", e.getMessage().toString());
		}

		return commentsArryList;

	}

	/**
	 * This method is responsible for receving result for sending push notication.
	 *
	 * @param params     is  map hash map.
	 * @param screenCode is screen code of received screen.
	 */
	private void sendingPushNotificationToServer(
			Map<String, String> params, int screenCode) {
		String result = "";
		try {
			JSONArray jsonResponse = HttpUtility.sendPostRequest(
					CConstantVariables.sendNotificationGCMToServer, params,
					this, 0);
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
		// The result comes from the last entry that has a Result. After a successful re-login, "0"
		// leads to this method being called again with the same parameters.
		if (result.equals("0")) {
			reLoginUser(screenCode);
		} else if (result.equals("1")) {
		}

	}

	/**
	 * This function is responsible for getting friend lists
	 * from facebook and then send to server.
	 */

	private void gettingFriendListsFromFacebook(int screenCode) {

		// Friends are sent only when the stored permission flag equals "1".
		if (CUtils.getStringData(this,
				CConstantVariables.isUserFriendPermissionAvailable, "0")
				.equals("1")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("rawdata",
					CConstantVariables.friendsDataCollectedFromFacebook);
			sendFacebookFriendsToServer(params, screenCode);
		}

	}

	/**
	 * This method is reponsible to send facebook fiends data to server and
	 * getting friends score.
	 *
	 * @param params     is hash map.
	 * @param screenCode is screen code.
	 */

	private void sendFacebookFriendsToServer(
			Map<String, String> params, int screenCode) {

		try {
			JSONArray jsonResponse = HttpUtility.sendPostRequest(
					CConstantVariables.leaderBoardCoinsDetailsUrl, params,
					this, 0);

			if (jsonResponse != null) {
				ArrayList<FrindsScoreData> frindsScoreDataArrayList = getDataFromRespose(
						jsonResponse, screenCode);
				if (frindsScoreDataArrayList != null) {
					// The list is ordered by the natural order of FrindsScoreData.
					Collections.sort(frindsScoreDataArrayList);
					// Only the friends screen (9) gets a broadcast. Other non-zero screens just
					// store the sorted list, and screen 0 drops it.
					if (CConstantVariables.currentScreenOfUser == CConstantVariables.Score_Screen) {
						CConstantVariables.friendsScoreData = frindsScoreDataArrayList;
						Intent intent = new Intent(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData.REQUEST_PROCESSED");
						intent.putExtra(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData._MSG",
								1);
						broadcaster.sendBroadcast(intent);
					} else if (CConstantVariables.currentScreenOfUser != 0) {
						CConstantVariables.friendsScoreData = frindsScoreDataArrayList;
					}
				}

			}

		} catch (IOException e) {
			Log.i("Error", e.getMessage());
		}

	}

	/**
	 * This function receive data in json ArrayList and returns it.
	 *
	 * @param jsonArray  is JSONArray type.
	 * @param screenCode is code of current executing screen .
	 * @return ArrayList<FrindsScoreData>.
	 */
	private ArrayList<FrindsScoreData> getDataFromRespose(
			JSONArray jsonArray, int screenCode) {

		ArrayList<FrindsScoreData> FrindsScoreDataArrayList = new ArrayList<FrindsScoreData>();
		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String firstName = jsonObject.getString("first_name");
				String fbId = jsonObject.getString("id");
				int coins = jsonObject.getInt("coins");
				JSONObject picture = jsonObject.getJSONObject("picture");
				String imageString = picture.getJSONObject("data").getString("url");
				// Backslashes are stripped from the picture URL before it is stored.
				imageString = imageString.replace("\\", "");
				String level = jsonObject.getString("level");
				FrindsScoreDataArrayList.add(new FrindsScoreData(firstName,
						imageString, coins, fbId, level));
			} catch (Exception e) {
				// One entry that fails to parse makes the whole result null. Later entries then
				// fail on add and are also caught, so the list stays null.
				FrindsScoreDataArrayList = null;
				try {
					// A Result of "2" triggers a re-login, which calls sendFacebookFriendsToServer
					// again.
					if (jsonArray.getJSONObject(i).getString("Result")
							.equals("2")) {
						reLoginUser(screenCode);

					}
				} catch (JSONException e1) {

				}
			}
		}
		return FrindsScoreDataArrayList;

	}


	/**
	 * This method is responsible for sending token id to  server.
	 * The server answers 1 on success.
	 */
	private void sendTokenIdToServer() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fbnumid", CUtils.getStringData(this, "fbnumid", ""));
		params.put("usertokenid", CUtils.getStringData(this, "usertokenid", ""));
		JSONArray jsonResponse = null;
		String result = "-1";
		try {
			jsonResponse = HttpUtility.sendPostRequest(
					CConstantVariables.sendRegistrationIdToServer, params, this, 0);
			if (jsonResponse != null) {
				for (int i = 0; i < jsonResponse.length(); i++) {
					try {
						result = jsonResponse.getJSONObject(i).getString("Result");
					} catch (JSONException e) {
						Log.i("SendTokenIdToServer", "SendTokenIdToServer 1 " + e.getMessage().toString());
					}
				}
			}
		} catch (Exception e) {

		} finally {
			// The flag is set only for "1". Any other outcome leaves it false, so the next default
			// run tries again.
			if (result.equals("1")) {
				CUtils.saveBooleanData(getApplicationContext(), "IsRegistrationIdSendToServer", true);
			}
			Log.i(Tag,
					CUtils.getBooleanData(getApplicationContext(),
							"IsRegistrationIdSendToServer", false) + "");
		}

	}

	/**
	 * Fetches the newest contests and notifies the new contest screen
	 * when it is shown and the list has changed.
	 *
	 * @param screenCode is code of the screen to fetch data for.
	 */
	private void newContestScreenData(int screenCode) {

		List<MyContestData> lstContestData = null;
		try {
			lstContestData = decodeJsonData(screenCode);
			if (!lstContestData.isEmpty()) {
				if (CConstantVariables.currentScreenOfUser == CConstantVariables.New_Contest_Screen) {

					// A change is detected by size alone. A new list of the same size is neither
					// stored nor broadcast while this screen is shown.
					if (CConstantVariables.listNewContestData.size() != lstContestData
							.size()) {
						CConstantVariables.listNewContestData = lstContestData;
						Intent intent = new Intent(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest.REQUEST_PROCESSED");
						intent.putExtra(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest._MSG",
								1);
						broadcaster.sendBroadcast(intent);

					}

				} else if (CConstantVariables.currentScreenOfUser != 0) {
					CConstantVariables.listNewContestData = lstContestData;
				}
			}
		} catch (Exception e) {

		}
	}

	private void friendsContestScreenData(int screenCode) {

		List<MyContestData> lstContestData = null;
		try {
			lstContestData = decodeJsonData(screenCode);
			if (!lstContestData.isEmpty()) {
				if (CConstantVariables.currentScreenOfUser == CConstantVariables.Friends_Contest_Screen) {

					if (CConstantVariables.listFriendsContestData.size() != lstContestData
							.size()) {
						CConstantVariables.listFriendsContestData = lstContestData;
						Intent intent = new Intent(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest.REQUEST_PROCESSED");
						intent.putExtra(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest._MSG",
								1);
						broadcaster.sendBroadcast(intent);

					}

				} else if (CConstantVariables.currentScreenOfUser != 0) {
					CConstantVariables.listFriendsContestData = lstContestData;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches the popular contests and notifies the popular contest screen
	 * when it is shown and the list has changed.
	 *
	 * @param screenCode is code of the screen to fetch data for.
	 */
	private void popularContestScreenData(int screenCode) {

		List<MyContestData> lstContestData = null;
		try {
			lstContestData = decodeJsonData(screenCode);
			if (!lstContestData.isEmpty()) {
				if (CConstantVariables.currentScreenOfUser == CConstantVariables.Popular_Contest_Screen) {

					if (CConstantVariables.listPopularVotesContestData.size() != lstContestData
							.size()) {
						CConstantVariables.listPopularVotesContestData = lstContestData;
						Intent intent = new Intent(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest.REQUEST_PROCESSED");
						intent.putExtra(
								"com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest._MSG",
								1);
						broadcaster.sendBroadcast(intent);

					}

				} else if (CConstantVariables.currentScreenOfUser != 0) {
					CConstantVariables.listPopularVotesContestData = lstContestData;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches the user's own contests if none are loaded yet.
	 *
	 * @param screenCode is code of the screen to fetch data for.
	 */
	private void myContestScreenData(int screenCode) {
		List<MyContestData> lstContestData = null;
		try {
			lstContestData = decodeJsonData(screenCode);
			if (!lstContestData.isEmpty()) {
				// The first non-empty list is kept, and later fetches never replace it.
				if (CConstantVariables.listMyContestData.isEmpty()) {
					CConstantVariables.listMyContestData = lstContestData;
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Fetches the contests the user voted on if none are loaded yet.
	 *
	 * @param screenCode is code of the screen to fetch data for.
	 */

	private void iVotedScreenData(int screenCode) {
		List<MyContestData> lstContestData = null;
		try {
			lstContestData = decodeJsonData(screenCode);
			if (!lstContestData.isEmpty()) {
				if (CConstantVariables.listIVotedContestData.isEmpty()) {
					// Like the own contests, the first non-empty voted list is kept and never
					// replaced.
					CConstantVariables.listIVotedContestData = lstContestData;
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * This method fetch data from server for Who voted for My Contest List.
	 *
	 * @param screenCode is used for checking which screen executing.
	 * @return model class for voted for My Contest Data.
	 */
	private List<FrindsScoreData> decodeJsonDataForWhoVotedMyContest(int screenCode) {
		List<FrindsScoreData> lstContestData = Collections.emptyList();
		// Only screen 13 sends a request. Any other code returns the empty list.
		if (screenCode == CConstantVariables.Who_Voted_My_Contest_Screen) {
			try {
				// The contest id is the text between the first and second "=". For "...?id=42" it
				// is "42". Without any "=", the index throws and the empty list is returned.
				String contestId = CUtils.getStringData(this,
						"contestUrlForVote", "").split("=")[1];
				Map<String, String> params = new HashMap<String, String>();
				params.put("urlid", contestId);
				jsonResponseData = HttpUtility.sendPostRequest(CConstantVariables.downloadWhoVotedMyContestUrl, params, this, CConstantVariables.Who_Voted_My_Contest_Screen);

				if (jsonResponseData == null) {
					return lstContestData;
				}

				lstContestData = new ArrayList<FrindsScoreData>();
				// the length is read on every pass since a re-login may replace jsonResponseData
				for (int i = 0; i < jsonResponseData.length(); i++) {

					try {
						JSONObject jsonObject = jsonResponseData
								.getJSONObject(i);
						String firstName = jsonObject.getString("name");
						String imageString = jsonObject.getString("picurl");
						int coins = Integer.parseInt(jsonObject
								.getString("totalcoins"));
						String fbId = jsonObject.getString("userid");
						String level = jsonObject.getString("level");
						lstContestData.add(new FrindsScoreData(firstName,
								imageString, coins, fbId, level));
					} catch (JSONException e) {
						// After this the list is null. The next add throws a NullPointerException,
						// which the outer catch handles, ending the loop and returning null.
						lstContestData = null;
						try {
							if (jsonResponseData.getJSONObject(i)
									.getString("Result").equals("0")) {
								reLoginUser(screenCode);

							}
						} catch (JSONException e1) {

						}
					}
				}
			} catch (Exception e) {

			}
		}
		return lstContestData;
	}

	/**
	 * This method is responsible for filling data from server to list.
	 *
	 * @param screenCode is used for checking which screen executing.
	 */


	private List<MyContestData> decodeJsonData(int screenCode) {

		List<MyContestData> lstContestData = Collections.emptyList();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Only the first page of 10 items is fetched.
			params.put("pagenum", String.valueOf(1));
			params.put("pagesize", CConstantVariables.totalFetchedRecords);

			if (screenCode == CConstantVariables.I_Voted_Screen) {
				jsonResponseData = HttpUtility.sendPostRequest(
						CConstantVariables.downloadIVotedContestUrl,
						params, this, CConstantVariables.I_Voted_Screen);
			} else if (screenCode == CConstantVariables.MyContest_Screen) {
				jsonResponseData = HttpUtility.sendPostRequest(
						CConstantVariables.downloadMyContestUrl,
						params, this, CConstantVariables.MyContest_Screen);

			} else if (screenCode == CConstantVariables.Popular_Contest_Screen) {
				// Popular contests are requested without paging parameters, while the other lists
				// ask for page 1 with 10 items.
				jsonResponseData = HttpUtility.sendPostRequest(
						CConstantVariables.downloadPopularVotesContestUrl,
						null, this, CConstantVariables.Popular_Contest_Screen);

			} else if (screenCode == CConstantVariables.New_Contest_Screen) {
				jsonResponseData = HttpUtility.sendPostRequest(
						CConstantVariables.downloadNewestContest,
						params, this, CConstantVariables.New_Contest_Screen);

			} else if (screenCode == CConstantVariables.Friends_Contest_Screen) {
				jsonResponseData = HttpUtility.sendPostRequest(
						CConstantVariables.downloadFriendsContest,
						params, this, CConstantVariables.Friends_Contest_Screen);

			}

			if (jsonResponseData == null) {
				return lstContestData;
			}

			lstContestData = new ArrayList<MyContestData>();

			try {
				if (screenCode == CConstantVariables.MyContest_Screen) {
					// The record count sits in the second-to-last entry. If it is missing or not a
					// number, the whole loop below is skipped and an empty list is returned.
					CConstantVariables.totalContestForMyContestData = Integer.parseInt(jsonResponseData.getJSONObject(jsonResponseData.length() - 2)
							.getString("TotalRecordCount"));
				} else if (screenCode == CConstantVariables.I_Voted_Screen) {
					CConstantVariables.totalContestForVotedContestData = Integer.parseInt(jsonResponseData.getJSONObject(jsonResponseData.length() - 2)
							.getString("TotalRecordCount"));
				}

				// the length is read on every pass since a re-login may replace jsonResponseData
				for (int i = 0; i < jsonResponseData.length(); i++) {

					try {
						MyContestData myContestData = new MyContestData();
						// The JSON keys are read from string resources.
						myContestData.setFirstTitle(jsonResponseData
								.getJSONObject(i)
								.getString(
										getResources().getString(
												R.string.key_result_FirstTitle)));
						myContestData.setSecondTitle(jsonResponseData
								.getJSONObject(i)
								.getString(
										getResources().getString(
												R.string.key_result_SecondTitle)));
						myContestData.setContestPunchLine(jsonResponseData
								.getJSONObject(i)
								.getString(
										getResources().getString(
												R.string.key_result_ContestPunchLine)));
						myContestData.setFirstTitlePicURL(jsonResponseData
								.getJSONObject(i)
								.getString(
										getResources().getString(
												R.string.key_result_FirstTitlePicURL)));
						myContestData
								.setSecondTitlePicURL(jsonResponseData
										.getJSONObject(i)
										.getString(
												getResources()
														.getString(
																R.string.key_result_SecondTitlePicURL)));
						myContestData.setUrlId(jsonResponseData.getJSONObject(i)
								.getString(
										getResources()
												.getString(
														R.string.key_result_SharedURL)));
						lstContestData.add(myContestData);
					} catch (JSONException e) {

						try {
							String err = jsonResponseData.getJSONObject(i)
									.getString("Result");
							if (err.equals("0")) {
								if (screenCode == CConstantVariables.MyContest_Screen || screenCode == CConstantVariables.I_Voted_Screen || screenCode == CConstantVariables.Popular_Contest_Screen || screenCode == CConstantVariables.New_Contest_Screen || screenCode == CConstantVariables.Friends_Contest_Screen) {
									JSONArray answer = jsonResponseData;
									reLoginUser(screenCode);
									// the retry's answer is read from its first entry
									if (jsonResponseData != answer)
										i = -1;

								}
							}

						} catch (JSONException e1) {

						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
		} catch (Exception e) {

		}
		return lstContestData;
	}

	/**
	 * Refreshes the user's coins and rank; on a "-1" result the user is
	 * logged in again and the coins are fetched once more.
	 */

	private void fetchingCoinsFromServer() {
		try {

			String result = getCoinsResult();
			// Only one re-login and retry is made. If the first request or the retry returns an
			// empty string, nothing is saved.
			if (!result.equals("") && result.equals("-1")) {
				String reloginresutl = reLoginUserForCoins();
				if (!reloginresutl.equals("") && reloginresutl.equals("1")) {
					result = getCoinsResult();
					if (!result.equals("")) {
						CUtils.saveStringData(this, "userTotalCoins",
								currentCoins);
						CUtils.saveStringData(this, "userCurrentRank",
								currentRank);
					}
				}
			} else if (!result.equals("")) {
				CUtils.saveStringData(this, "userTotalCoins",
						currentCoins);
				CUtils.saveStringData(this, "userCurrentRank",
						currentRank);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * This method is responsible to get coins data from server and keep
	 * the current rank and coins.
	 *
	 * @return the last "Result" value, or an empty string.
	 */
	private String getCoinsResult() {
		String result = "";
		try {
			JSONArray jsonResponse = HttpUtility.sendGetRequest(
					CConstantVariables.leaderBoardDataUrl, this);
			if (jsonResponse != null) {
				for (int i = 0; i < jsonResponse.length(); i++) {
					// Each entry overwrites the three values, so the last entry holding all these
					// keys wins.
					try {
						result = jsonResponse.getJSONObject(i).getString(
								"Result");
						currentRank = jsonResponse.getJSONObject(i).getString(
								"Level");
						currentCoins = jsonResponse.getJSONObject(i).getString(
								"Coins");

					} catch (JSONException e) {
					}
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	private String reLoginUserForCoins() {
		String result = "";
		try {
			Map<String, String> params = CUtils.getLoginDetails(this);
			JSONArray jsonResponseForLogin = HttpUtility.sendPostRequest(
					CConstantVariables.signInInfoUrl, params, this, 0);
			if (jsonResponseForLogin != null) {
				// The last entry holding a Result decides. An empty string means no usable answer
				// was received.
				for (int i = 0; i < jsonResponseForLogin.length(); i++) {
					try {
						result = jsonResponseForLogin.getJSONObject(i)
								.getString("Result");
					} catch (JSONException e) {
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * This method is responsible to re login user when failed to fetch data from server.
	 *
	 * @param whichScreenIsToBeExecute is used for identify screen.
	 */
	private void reLoginUser(int whichScreenIsToBeExecute) {
		try {
			Map<String, String> params = CUtils.getLoginDetails(this);
			JSONArray jsonResponse = HttpUtility.sendPostRequest(
					CConstantVariables.signInInfoUrl, params, this, 10);
			if (jsonResponse == null) {
				return;
			}
			// Every entry whose Result is "1" repeats the retry. The retry's return value is
			// discarded, so for the decode paths only its side effect on jsonResponseData remains.
			for (int i = 0; i < jsonResponse.length(); i++) {
				try {
					if (jsonResponse.getJSONObject(i).getString("Result")
							.equals("1")) {
						if (whichScreenIsToBeExecute == CConstantVariables.Who_Voted_My_Contest_Screen) {
							decodeJsonDataForWhoVotedMyContest(whichScreenIsToBeExecute);
						} else if (whichScreenIsToBeExecute == CConstantVariables.Score_Screen) {
							Map<String, String> friendsParams = new HashMap<String, String>();
							friendsParams.put(
									"rawdata",
									CConstantVariables.friendsDataCollectedFromFacebook);
							sendFacebookFriendsToServer(
									friendsParams, whichScreenIsToBeExecute);
						} else if (whichScreenIsToBeExecute == CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins) {

							sendingPushNotificationToServer(
									CConstantVariables.paramsForSendPushNotification,
									CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins);
						} else if (whichScreenIsToBeExecute == CConstantVariables.FacebookComments_Screen) {

							gettingFacebookComments();
						} else {
							// Any other screen code is retried through decodeJsonData, which sends
							// a request only for 7, 10, 11, 15 and 16.
							decodeJsonData(whichScreenIsToBeExecute);

						}
					}
				} catch (JSONException e) {

				}
			}

		} catch (Exception e) {
		}

	}

	private void showMsg(final String msg) {

	}
}
