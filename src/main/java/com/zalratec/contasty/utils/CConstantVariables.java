/*
 * Holds the app's server endpoint addresses, screen ids, broadcast action names, preference and
 * JSON keys, and event label strings, together with mutable static state that other classes read
 * and write directly. Every endpoint except the push gateway and feedback ones is built at class
 * initialisation as the base address plus "/app/" plus a path plus the aspOrJsp suffix. The
 * mutable fields (paging counters, navigation path, cached contest, voting, friend and comment
 * data) are plain statics with no accessors, so whatever one class writes is what every other
 * class reads next.
 */
package com.zalratec.contasty.utils;

import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.beans.VotingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Constant variables for Contasty
 */
public class CConstantVariables {

    /**
     * Read once from the "contasty.server" system property, falling back to the built-in default
     * when the property is unset; changing it redirects every endpoint built from it.
     */
    static String ipAddress = System.getProperty("contasty.server", "http://app-server.example");
    /**
     * Kept above the URL constants because static fields initialise in textual order, and Java
     * rejects reading them by simple name in an earlier initializer.
     */
    static String aspOrJsp = ".asp";

    /**
     * The bare base address, with no path and no suffix added.
     */
    public static final String url = ipAddress;

    /**
     * create contest url
     */
    public static final String dataUrl = ipAddress + "/app/createcontest"+aspOrJsp;
    public static final String imageUrl = ipAddress + "/app/image-in-buffer"+aspOrJsp;
    /**
     * user sign up
     */
    public static final String signUpInfoUrl = ipAddress + "/app/user-signup-v2"+aspOrJsp;
    public static final String signInInfoUrl = ipAddress + "/app/login-user"+aspOrJsp;
    public static final String downloadMyContestUrl = ipAddress + "/app/allcontestlist-v2"+aspOrJsp;
    public static final String downloadDataForVotingUrl = ipAddress + "/app/voting-screen-data-v2"+aspOrJsp;
    public static final String dataSendFromVotingUrl = ipAddress + "/app/update-voting-data"+aspOrJsp;
    public static final String leaderBoardDataUrl = ipAddress + "/app/leaderboard-data-v2"+aspOrJsp;
    public static final String leaderBoardCoinsDetailsUrl = ipAddress + "/app/leader-board-coins-details-v4"+aspOrJsp;
    public static final String downloadIVotedContestUrl = ipAddress + "/app/contest-list-user-voted-v2"+aspOrJsp;
    public static final String downloadPopularVotesContestUrl = ipAddress + "/app/popular-contest-list"+aspOrJsp;
    public static final String downloadWhoVotedMyContestUrl = ipAddress + "/app/user-list-who-voted-v4"+aspOrJsp;
    /**
     * Unlike most endpoints, this one is a full address taken from its own "contasty.pushGateway"
     * property, so changing contasty.server does not move it.
     */
    public static final String URL_SAVE_TOKEN_ON_SERVER=System.getProperty("contasty.pushGateway", "https://push-gateway.example/gcm/GCMServices.aspx");
    public static final String sendRegistrationIdToServer = ipAddress + "/app/update-userid-gcm"+aspOrJsp;
    public static final String sendNotificationGCMToServer = ipAddress + "/app/send-notification-gcm"+aspOrJsp;
    public static final String downloadNewestContest = ipAddress + "/app/newest-contest-list-v2"+aspOrJsp;
    public static final String followingFriendListUrl = ipAddress + "/app/update-following-friend-list"+aspOrJsp;
    public static final String generateReferalCode = ipAddress + "/app/generate-referral-code"+aspOrJsp;
    /**
     * Ends in "?referralcode=", so the caller appends the code value directly; nothing here
     * encodes that value.
     */
    public static final String redeemRefralCode = ipAddress + "/app/update-referral-coins"+aspOrJsp+"?referralcode=";
    public static final String editUserProfile = ipAddress + "/app/edit-user-profile"+aspOrJsp;
    public static final String fetchUserProfileInfo = ipAddress + "/app/user-profile-v2"+aspOrJsp;
    public static final String follow_unfollow_friend = ipAddress + "/app/follow-unfollow-friend"+aspOrJsp;
    public static final String fetchcontestsListofUser = ipAddress + "/app/contest-list-of-user-v3"+aspOrJsp;
    public static final String fetchFollowerList = ipAddress + "/app/followers-followings-list-v2"+aspOrJsp;
    public static final String downloadFriendsContest = ipAddress + "/app/friends-contest-list-v2"+aspOrJsp;
    public static final String getComments = ipAddress + "/app/get-commenttext-v3"+aspOrJsp;
    public static final String postComments = ipAddress + "/app/update-commenttext"+aspOrJsp;
    // Login session cookie key
    public static final  String Login_Session = "Cookie_Login";

    /**
     * Like the push gateway, this comes from its own "contasty.feedback" property and its own
     * default, independent of ipAddress.
     */
    public static final String sendFeedbackUrl = System.getProperty("contasty.feedback", "https://feedback.example/app/app-xml/feedback-xml.asp");
    /**
     * Held as the String "10" rather than an int, so it can be concatenated into a request without
     * conversion.
     */
    public static final String totalFetchedRecords = "10";

    /**
     * Screen and functionality ids
     */
    public static final int Login_Screen = 1;
    /**
     * Ids run from 1 upward; no screen id is 0, which is also the starting value of
     * selectedFragment and currentScreenOfUser.
     */
    public static final int SignUp_Screen = 2;
    public static final int CreateContest_image1_Screen = 3;
    public static final int CreateContest_image2_Screen = 4;
    public static final int CreateContest_Screen = 5;
    public static final int ShareContest_Screen = 6;
    public static final int MyContest_Screen = 7;
    public static final int Voting_Screen = 8;
    public static final int Score_Screen = 9;
    public static final int I_Voted_Screen = 10;
    public static final int Popular_Contest_Screen = 11;
    public static final int Id_For_Getting_Coins = 12;
    public static final int Who_Voted_My_Contest_Screen = 13;
    public static final int Id_For_Send_Push_Notification_To_Server_And_Getting_Coins = 14;
    public static final int New_Contest_Screen = 15;
    public static final int Friends_Contest_Screen = 16;
    public static final int Web_View_Screen = 17;
    public static final int UserContestsScreen = 18;
    public static final int FacebookComments_Screen = 19;
    public static final int InviteFriends_Screen = 20;
    public static final int Frag_home = 20;
    public static final int profile_screen = 21;

    /**
     * Mutable process-wide statics: a value written from one screen stays visible to every other
     * class until something overwrites it.
     */
    public static boolean isListScrolled = false;
    public static int selectedFragment = 0;
    public static int scorePageNumber = 0;
    public static int votersPageNumber = 0;
    /**
     * A raw ArrayList with no element type, so any object can be pushed and readers must cast what
     * they take out.
     */
    public static ArrayList fragmentStack = new ArrayList();
    public static boolean isBackPressed = false;

    //save current fragment details
    public static String currentFragMent = "";
    // for intent service
    public static final String broadCast_MyContest_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.MyContest._MSG";
    /**
     * These action strings come in MESSAGE and RESULT pairs, one pair per list; sender and
     * receiver must use the same constant, or the broadcast will not match.
     */
    public static final String broadCast_MyContest_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.MyContest.REQUEST_PROCESSED";
    public static final String broadCast_FriendsScoreData_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData._MSG";
    public static final String broadCast_FriendsScoreData_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsScoreData.REQUEST_PROCESSED";
    public static final String broadCast_IVoted_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.IVoted._MSG";
    public static final String broadCast_IVoted_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.IVoted.REQUEST_PROCESSED";
    public static final String broadCast_PopularContest_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest._MSG";
    public static final String broadCast_PopularContest_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.PopularContest.REQUEST_PROCESSED";
    public static final String broadCast_WhoVotedMyContest_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.WhoVotedMyContest._MSG";
    public static final String broadCast_WhoVotedMyContest_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.WhoVotedMyContest.REQUEST_PROCESSED";
    public static final String broadCast_NewContest_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest._MSG";
    public static final String broadCast_NewContest_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.NewContest.REQUEST_PROCESSED";
    public static final String broadCast_FriendsContest_MESSAGE = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest._MSG";
    public static final String broadCast_FriendsContest_RESULT = "com.zalratec.contasty.ui.services.FetchRecordsFromServer.FriendsContest.REQUEST_PROCESSED";

    /**
     * Fully qualified fragment class names held as plain strings, so the compiler does not check
     * them; renaming or moving a fragment class needs the matching string updated.
     */
    public static String createContestFrag = "com.zalratec.contasty.ui.fragment.CreateContestFrag";
    public static String myContestFrag = "com.zalratec.contasty.ui.fragment.Frag_my_contest";
    public static String votingContestFrag = "com.zalratec.contasty.ui.fragment.Frag_voting_contest";
    public static String scoreContestFrag = "com.zalratec.contasty.ui.fragment.Frag_score_contest";
    public static String popularContestFrag = "com.zalratec.contasty.ui.fragment.Frag_popular_contests";
    public static String iVotedContestFrag = "com.zalratec.contasty.ui.fragment.Frag_voted_contest";
    public static String iWhoVotedMyContest = "com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest";
    public static String newContestFrag = "com.zalratec.contasty.ui.fragment.Frag_new_contest";
    final String friendsContestFrag = "com.zalratec.contasty.ui.fragment.Frag_friends_contest";
    public static String homeFrag = "com.zalratec.contasty.ui.fragment.Frag_home";
    public static String frag_others_profile = "com.zalratec.contasty.ui.fragment.Frag_others_profile";


    /**
     * Starts as true and is not final, so other code can switch it at runtime.
     */
    public static  boolean doYouWantToDiscard = true;
    public static final int logoutByUser = 1;

    /**
     * Shared text and subject start empty and are overwritten in place by whichever code sets them
     * last.
     */
    public static String dataToShare = "";
    public static String dataSubject = "";

    public static String dataToShareWithTag = "";
    public static String dataSubjectWithTag = "";

    /**
     * Label, action and category strings grouped by prefix; anything that compares or records them
     * relies on these exact literal values.
     */
    public static final String LABEL_VOTE_IMG_1 = "image-1-clicked";
    public static final String LABEL_VOTE_IMG_2 = "image-2-clicked";
    public static final String LABEL_VOTE_THUMB_1 = "thumb-1-clicked";
    public static final String LABEL_VOTE_THUMB_2 = "thumb-2-clicked";

    public static final String LABEL_SHARED_EMAIL = "email";
    public static final String LABEL_SHARED_FACEBOOK = "facebook";
    public static final String LABEL_SHARED_WHATSAPP = "whatsapp";
    public static final String LABEL_SHARED_TWITTER = "twitter";
    public static final String LABEL_SHARED_GOOGLEPLUS = "googleplus";

    public static final String ACTION_CREATE_CONTEST = "contest-created";
    public static final String CATEGORY_IMG_SELECTION = "image-selected";
    public static final String ACTION_CAMERA = "camera";
    public static final String ACTION_GALLERY = "gallery";
    public static final String ACTION_LANGUAGE_HINDI = "hindi";
    public static final String ACTION_LANGUAGE_ENGLISH = "english";
    public static final String ACTION_SHARED = "shared";
    public static final String ACTION_INVITE = "invite";
    public static final String CATEGORY_GOAL = "goal";
    public static final String CATEGORY_LANGUAGE = "language";
    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_VOTE = "vote";

    //user profile information
    public static final String USER_PROFILE_ID = "fbnumid";
    /**
     * Unlike the key constants around it, profileId is a mutable value with no initializer, so it
     * stays null until assigned.
     */
    public static String profileId;
    /**
     * Keys for the profile fields, each a short lowercase field name such as "emailid" or "dob".
     */
    public static final String USER_PROFILE_IMAGE = "imagepath";
    public static final String NAME_OF_USER = "name";
    public static final String EMAIL_ID = "emailid";
    public static final String Gender = "gender";
    public static final String LOCATION = "location";
    public static final String Birthday = "dob";
    public static final String UserIdentity = "useridentity";
    public static final String UserTotalCoins = "userTotalCoins";
    public static final String UserCurrentRank = "userCurrentRank";
    /**
     * Five int slots: the first starts at New_Contest_Screen (15) and the rest at 0; the array is
     * neither final nor copied, so any class can change its contents in place.
     */
    public static int []navigationPath = new int[]{CConstantVariables.New_Contest_Screen,0,0,0,0};

    //total contest for my contest, voted contest, new contest and friends contest
    public static int totalContestForMyContestData = 0;
    /**
     * Running totals for each contest list; each starts at 0 and is only changed by code that
     * assigns to it.
     */
    public static int totalContestForVotedContestData = 0;
    public static int totalContestForNewContestData = 0;
    public static int totalContestForFriend = 0;
    public static final String isLoggedIn = "isLoggedIn";

    //first and second contestant names infomation
    public static final String firstContestantName = "firsttitle";
    /**
     * Field keys for the two contestants' titles; the question key that follows uses
     * "contestpunchline".
     */
    public static final String secondContestantName = "secondtitle";
    //question information
    public static final String question = "contestpunchline";
    //image information
    public static final String image = "image";
    public static final String imageId = "imageid";
    //register  to CloudMessaging
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // preference key for the gcm token
    public static final String PROPERTY_REG_ID = "usertokenid";
    /**
     * A preference key whose value is its own name.
     */
    public static final String IsRegistrationIdSendToServer = "IsRegistrationIdSendToServer";
    public static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    public static final String settingSecurity = "settingSecurity";
    /**
     * The preference and settings keys below are final string literals, so renaming one makes any
     * value stored under the old key unreachable.
     */
    public static final String allowedVotesPerIp = "allowedvotesperip";
    // language information
    public static final String language = "setLanguage";
    // key for showing the language option when no language has been set
    public static final String showAtLeastOneTimeLanguageOption = "noLanguageSet";
    /**
     * A preference key whose value repeats its own name, so it is read and written under the same
     * literal.
     */
    public static final String backToSharedContest = "backToSharedContest";

    /**
     * Not final, so unlike the keys above its value can be replaced at runtime.
     */
    public static String Created_Contest_USER_PROFILE_ID = "Created_Contest_USER_PROFILE_ID";

    //for url contest id

    public static final String ContestUrlForSharing = "contestUrlForVote";

    /**
     * Starts at 0, a value no screen id uses.
     */
    public static int currentScreenOfUser = 0;

    /**
     * These start as the Strings "0" and "-1"; nextContestURL is null until set, so readers must
     * handle null.
     */
    public static String privateContest = "0";
    public static String votingFrom = "-1";
    public static String nextContestURL = null;

    /**
     * Collections.emptyList() is immutable: calling add on it throws
     * UnsupportedOperationException, so code must assign a new mutable list before adding items.
     */
    public static List<MyContestData> listUserContestsData = Collections.emptyList();
    /**
     * These keys are not final, so they can be reassigned at runtime, unlike the final keys around
     * them.
     */
    public static String isUserFriendPermissionAvailable="isUserFriendPermissionAvailable";
    public static String screenIdForStartServiceToFetchRecordsFromServer="screenId";
    public static String dataOnScreen="screenData";
    /**
     * A final key string, fixed at compile time, unlike the mutable key fields just above it.
     */
    public static final String sendToCreateContestScreen = "sendToCreateContestScreen";

    // parameters for sending a push notification to the server
    public static Map<String, String> paramsForSendPushNotification = new HashMap<String, String>();

    /**
     * Each list starts as the same immutable empty list, so the rule for listUserContestsData
     * holds here too: replace the list before adding to it.
     */
    public static List<MyContestData> listMyContestData = Collections.emptyList();
    public static List<MyContestData> listIVotedContestData = Collections.emptyList();
    public static List<MyContestData> listPopularVotesContestData = Collections.emptyList();
    public static List<MyContestData> listNewContestData = Collections.emptyList();
    public static List<MyContestData> listFriendsContestData = Collections.emptyList();

    /**
     * Also starts immutable and empty; assign a new list before adding votes to it.
     */
    public static List<VotingData> votingDataList = Collections.emptyList();
    /**
     * No initializer, so both lists are null until assigned and readers must check for null.
     */
    public static ArrayList<FrindsScoreData> friendsScoreData;
    public static ArrayList<JSONArray> facebookFriendRowData;
    /**
     * Null until friend data has been stored in it.
     */
    public static String friendsDataCollectedFromFacebook = null;

    /**
     * A mutable map from a String key to a list of comments; it starts empty, and a missing key
     * makes get return null rather than an empty list.
     */
    public static HashMap<String, ArrayList<Comments>> listFacebookComments = new HashMap<String, ArrayList<Comments>>();
    /**
     * The count is kept as the String "0" and the last table id as an empty string, both
     * overwritten as comments are loaded.
     */
    public static String totalComments = "0";
    public static String lastTableIdForComments = "";

    /**
     * Starts at 1 and is not final, so other code can change it.
     */
    public static int inviteFriendsFromContactsLayout = 1;
}
