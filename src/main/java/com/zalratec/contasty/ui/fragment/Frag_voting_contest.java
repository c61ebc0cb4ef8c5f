/*
 * Shows one two-option contest loaded from a shared link, lets the user vote once, and then shows
 * the split as percentages or counts with a prompt for the next contest. onCreate takes the part
 * after the first '=' of the "url" argument as the id and starts AsyncTaskDataFetchFromTheServer.
 * That task's reply fills votingDataList and reaches setDataToFields; a vote tap goes through
 * setVisibilityOfThumbImagesAndScoreBoards to AsyncTaskDataSendToServer and, on success, to
 * setVisibilityOfThumbs. A Result of "0" in a reply starts a login check that repeats the fetch or
 * the vote, while failed fetches and failed login checks open the Login activity. Vote counters,
 * the contest id and the next URL are static, share texts and comment data live in
 * CConstantVariables for other screens, and one progressDialog field is shared by all tasks.
 * Intent sharing stacks the toolbar image over the contest layout into a PNG on external storage,
 * while the Facebook button opens an SDK feed dialog instead.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.beans.VotingData;
import com.zalratec.contasty.customcontrols.ContastyCustomButton;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.lazyLoading.ImageLoader;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.IVotingContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.CustomStringPostRequest;
import com.zalratec.contasty.utils.HttpUtility;
import com.zalratec.contasty.utils.MyApplication;
import com.zalratec.contasty.utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be both an IVotingContest and a MainActivity: onAttach casts to the first
 * and the view setup and click handlers cast to the second, so any other host fails with a
 * ClassCastException. All network work runs in AsyncTask subclasses whose onPostExecute callbacks
 * run on the main thread and touch the views and fields directly.
 */
public class Frag_voting_contest extends OjasFragment {
    /**
     * Static, so the value is shared by every instance of this fragment. It is filled by
     * setDataToFields from the fetched row and again from the vote reply, and both the
     * next-contest popup check and the Yes button read it.
     */
    static String nextContestURL;
    /**
     * These three static counters are loaded from item 0 of votingDataList by countingVotes and
     * shown by setVisibilityOfThumbs; they only hold current values right after countingVotes has
     * run.
     */
    static double totalVotes = 0;
    static double firstContestantVotes = 0;
    static double secondContestantVotes = 0;
    /**
     * Text between the first and second '=' of the url argument; for a link of the form x=123 it
     * is "123", and it is "" when the link has no '='. The re-login task reuses it to repeat the
     * fetch.
     */
    static String contestId = "";
    /**
     * 1 or 2 for the contestant of the last vote attempt, 0 when results are only being shown. It
     * is stored statically before any request so that countingVotes and the re-login retry, which
     * run later, rebuild the same choice.
     */
    static int whichContestantClicked = 0;
    /**
     * Folder path ending in '/', set by createImageFromLayout once both folders exist;
     * shareOnSocialSite appends the image file name to it.
     */
    public static String captureImagePath;
    /**
     * Request code for the share intent; onActivityResult matches it to bring back the percentage
     * row that was hidden while the screenshot was taken.
     */
    private static int REQUEST_SHARE = 4;
    Activity activity;
    /**
     * Same object as activity, seen through the IVotingContest callbacks for share-button
     * visibility, leaving for the create screen and the who-voted screen.
     */
    IVotingContest votingContest;
    ImageView    imgCreatedBy, voterList;
    ContastyTextView tvQuestionText, tvFirstContestantName;
    ContastyCustomButton btnWhatsApp, btnFacebook, btnGooglePlus, btnTwitter;

    /**
     * thumbImage1 and thumbImage2 show the green or red thumbs chosen by countingVotes;
     * contestantImage1 and contestantImage2 are the two contest pictures, each also clickable to
     * vote.
     */
    ImageView thumbImage1, thumbImage2, thumbVoteImage1,
            contestantImage1, contestantImage2, imgVotedBy;
    //thumbVoteImage1 thumb image for vote
    ImageView imgCreateContest = null;
    /**
     * Shown in place of imgCreateContest when the locale is not exactly "en".
     */
    FrameLayout otherLanguageCreateContest;
    ImageView imgCreateContestOther;

    ContastyTextView tvSecondContestantName = null;
    ContastyCustomButton btnGmail = null;
    TextView tvVotingText, shareOnTextView, createdBy;
    Button yesBtn, noBtn;
    /**
     * The slide-in popup offering the next contest, answered by yesBtn and noBtn, with its text in
     * tvVotingText.
     */
    LinearLayout bottomPopupLayout;
    ImageView thumbVoteImage2 = null;
    /**
     * llThumbVote holds the vote thumbs and llThumbHighOrLowPercentage the result thumbs with
     * percentages; once results are shown llThumbVote is GONE, which onActivityResult and
     * saveImageToShare test. llScoringBoard and llScoringBoardForNumber are the alternate percent
     * and count views.
     */
    LinearLayout llThumbHighOrLowPercentage, llScoringBoard, llScoringBoardForNumber, llThumbVote,
            selectImageLinearLayout1, selectImageLinearLayout2;
    TextView tvFirstContestantScore, tvSecondContestantScore, tvFirstContestantScoreNumber,
            tvSecondContestantScoreNumber, totalComments, tvWhoVotedThisContest;
    TextView textcreatecontest;
    /**
     * Starts as the immutable empty list and is replaced by each fetch. Vote, share and display
     * code read item 0, which exists only after a fetch has parsed at least one full row.
     */
    List<VotingData> votingDataList = Collections.emptyList();
    /**
     * Last row built by AsyncTaskDataFetchFromTheServer; when it is non-null, onCreateView refills
     * a freshly inflated view at once instead of waiting for a fetch.
     */
    VotingData votingData = null;
    /**
     * The url argument; it is also stored in each parsed row as the share id that setDataToFields
     * saves under "contestUrlForVote".
     */
    String sharedUrlLink = "";
    /**
     * One dialog shared by every task. Each onPreExecute creates it only while the field is null,
     * so a chain such as fetch, re-login and fetch again keeps a single dialog up until
     * closeProgressDialog nulls the field.
     */
    ProgressDialog progressDialog = null;
    /**
     * Both location strings keep their initial "0.0", as this class never assigns them; they are
     * only sent with the vote.
     */
    String latitude = "0.0";
    String longitude = "0.0";
    String timeZone = "0";
    public ImageLoader imageLoader;
    /**
     * Root view from onCreateView, kept so shareOnSocialSite can find the layout to capture.
     */
    View parentView = null;
    File croppedImageFile;
    /**
     * Set to 1 when the fetched row says the user already voted or when the server accepts a vote
     * or reports an earlier one; the contest-picture listener then ignores taps.
     */
    int isAlreadyVoted = 0;
    /**
     * 0 lets setVisibilityOfThumbImagesAndScoreBoards start a vote request, 1 blocks it.
     */
    int isUserAlreadyClicked = 0;
    /**
     * Which popup variant setVisibilityOfBottomPopupLayout last showed: 1 after an earlier vote, 2
     * for the delayed prompt. setVotingFragData maps it to a text and any other value to
     * bottom_pop_text1.
     */
    int selectedNumber;
    /**
     * Contest id of the last parsed row; comment requests send it and goToComment uses it as the
     * cache key.
     */
    String idForComment;


    /**
     * Runs before onCreate, so activity and votingContest are ready when onCreate starts the
     * fetch. It also sets the global doYouWantToDiscard flag on each attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        votingContest = (IVotingContest) activity;
        CConstantVariables.doYouWantToDiscard = true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the Login activity is started and the host finished, yet onCreate
        // carries on with sharedUrlLink still "", so the blank-link branch below also runs.
        if (getArguments() != null) {
            sharedUrlLink = getArguments().getString("url", "");
        } else {
            goToLoginScreen();
        }

        // split("=") on a link such as x=123 gives {"x", "123"}, so contestId becomes "123"; with
        // no '=' there is a single part and contestId is "".
        String[] urlParts = sharedUrlLink.split("=");
        contestId = urlParts.length > 1 ? urlParts[1] : "";

        // A fetch starts only when the link is non-empty and the device is online; otherwise a
        // message is shown and the host returns to the create-contest screen.
        if (!TextUtils.isEmpty(sharedUrlLink)) {//fetching data from server
            if (CUtils.isConnected(activity)) {
                votingContest.shareButtonVisibility(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueurlid", contestId);
                // The reply is handled in AsyncTaskDataFetchFromTheServer.onPostExecute, which
                // fills votingDataList and calls setDataToFields.
                new AsyncTaskDataFetchFromTheServer().execute(params);

            } else {
                CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
                votingContest.sendToCreateContestScreen();
            }

        } else {
            CUtils.setMessage(activity, "Link can not be left blank.");
            votingContest.sendToCreateContestScreen();
        }
    }

    /**
     * Runs after onCreateView, so the views used here already exist. The check compares
     * Locale.toString with "en", ignoring case, so only a bare English locale matches; "en_US"
     * takes the other branch and gets the translated create-contest label.
     */
    @Override
    public void onResume() {
        super.onResume();
        Locale current = getResources().getConfiguration().locale;
        Log.e("Locale is:>>", "Locale" + current);
        if (current.toString().equalsIgnoreCase(("en"))) {
            otherLanguageCreateContest.setVisibility(View.INVISIBLE);
            Log.e("DO invisible", "Invisible");
        } else {
            textcreatecontest.setText(getResources().getString(R.string.create_contest));
            imgCreateContest.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the view, wires the listeners and records this screen in the globals
     * currentScreenOfUser and currentFragMent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A new view starts with voting allowed again; an earlier vote is still reported by the
        // server through the fetched row or Result "4".
        isUserAlreadyClicked = 0;
        CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;
        CConstantVariables.currentFragMent = "Frag_voting";
        ((MainActivity) activity).setShareButtionVisiblity(View.VISIBLE);
        // Any exception here is only logged. If it happens after inflation, the partly wired view
        // is still returned; if it happens before, the return value is null.
        try {
            ((MainActivity) activity).setTitleVisiblity();
            view = inflater.inflate(R.layout.frag_voting_contest, container, false);
            Toolbar app_bar = (Toolbar) getActivity().findViewById(R.id.app_bar);
            app_bar.setVisibility(View.VISIBLE);

            ImageView imgAppName = (ImageView) app_bar.findViewById(R.id.imgAppName);
            // Tapping the toolbar app-name image asks MainActivity for fragment 0.
            imgAppName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).replaceFragment(0);
                }
            });

            // setLayRef has to run first, because setListener and setDataToFields use the fields
            // it fills.
            setLayRef(view);
            setListener();
            // Set when a fetch finished before this view existed, such as when the fragment comes
            // back from the back stack after the comments screen.
            if (votingData != null)
                setDataToFields();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        parentView = view;
        return view;
    }

    /**
     * One OnButtonClickListener class serves most views by switching on the view id. The two
     * contest pictures share the id R.id.image, since each is found inside its own contestant
     * container, so they get OnButtonClickListenerWithParameters carrying 1 or 2 instead.
     */
    private void setListener() {
        thumbVoteImage1.setOnClickListener(new OnButtonClickListener());
        contestantImage1.setOnClickListener(new OnButtonClickListenerWithParameters(1));
        thumbVoteImage2.setOnClickListener(new OnButtonClickListener());
        contestantImage2.setOnClickListener(new OnButtonClickListenerWithParameters(2));
        imgCreateContest.setOnClickListener(new OnButtonClickListener());
        imgCreateContestOther.setOnClickListener(new OnButtonClickListener());
        llScoringBoard.setOnClickListener(new OnButtonClickListener());
        llScoringBoardForNumber.setOnClickListener(new OnButtonClickListener());
        btnWhatsApp.setOnClickListener(new OnButtonClickListener());
        btnFacebook.setOnClickListener(new OnButtonClickListener());
        btnGooglePlus.setOnClickListener(new OnButtonClickListener());
        btnTwitter.setOnClickListener(new OnButtonClickListener());
        btnGmail.setOnClickListener(new OnButtonClickListener());
        imgVotedBy.setOnClickListener(new OnButtonClickListener());
        totalComments.setOnClickListener(new OnButtonClickListener());
        tvWhoVotedThisContest.setOnClickListener(new OnButtonClickListener());
        yesBtn.setOnClickListener(new OnButtonClickListener());
        voterList.setOnClickListener(new OnButtonClickListener());
        yesBtn.setOnClickListener(new OnButtonClickListener());
        noBtn.setOnClickListener(new OnButtonClickListener());

        // Tapping the creator's photo opens the user's own profile (fragment 4) when the creator
        // id matches the stored "fbnumid"; otherwise it sets profileId and opens
        // Frag_others_profile. The createdBy name below does the same.
        imgCreatedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CConstantVariables.Created_Contest_USER_PROFILE_ID.equals(CUtils.getStringData(activity, "fbnumid",
                ""))) {
                    ((MainActivity) activity).replaceFragment(4);
                } else {
                    CConstantVariables.profileId = CConstantVariables.Created_Contest_USER_PROFILE_ID;
                    ((MainActivity) activity).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                }
            }
        });

        createdBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CConstantVariables.Created_Contest_USER_PROFILE_ID.equals(CUtils.getStringData(activity, "fbnumid",
                        ""))) {
                    ((MainActivity) activity).replaceFragment(4);
                } else {
                    CConstantVariables.profileId = CConstantVariables.Created_Contest_USER_PROFILE_ID;
                    ((MainActivity) activity).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                }
            }
        });
    }

    /**
     * Finds every view in the inflated layout and creates the ImageLoader with the application
     * context.
     */
    private void setLayRef(View view) {

        imageLoader = new ImageLoader(activity.getApplicationContext());

        imgCreatedBy = (ImageView) view.findViewById(R.id.imgCreatedBy);
        tvQuestionText = (ContastyTextView) view.findViewById(R.id.tvQuestionText);
        tvFirstContestantName = (ContastyTextView) view.findViewById(R.id.tvContestantName1);
        tvSecondContestantName = (ContastyTextView) view.findViewById(R.id.tvContestantName2);

        btnWhatsApp = (ContastyCustomButton) view.findViewById(R.id.btnWhatsApp);
        btnFacebook = (ContastyCustomButton) view.findViewById(R.id.btnFacebook);
        btnGooglePlus = (ContastyCustomButton) view.findViewById(R.id.btnGooglePlus);
        btnTwitter = (ContastyCustomButton) view.findViewById(R.id.btnTwitter);
        btnGmail = (ContastyCustomButton) view.findViewById(R.id.btnGmail);
        // Applies CUtils sizing to all five share buttons together.
        CUtils.resizingLayoutOfShareButtons(activity, btnWhatsApp, btnFacebook, btnGooglePlus, btnTwitter, btnGmail);

        thumbImage1 = (ImageView) view.findViewById(R.id.thumbImage1);
        thumbImage2 = (ImageView) view.findViewById(R.id.thumbImage2);
        thumbVoteImage1 = (ImageView) view.findViewById(R.id.thumbVoteImage1);
        thumbVoteImage2 = (ImageView) view.findViewById(R.id.thumbVoteImage2);
        llThumbHighOrLowPercentage = (LinearLayout) view.findViewById(R.id.llThumbHighOrLowPercentage);
        llThumbVote = (LinearLayout) view.findViewById(R.id.llThumbVote);
        llScoringBoard = (LinearLayout) view.findViewById(R.id.llScoringBoard);
        // Both contestant blocks reuse one layout, so their placeholder and picture are looked up
        // inside first_contestant and second_contestant with the same ids.
        selectImageLinearLayout1 = (LinearLayout) view.findViewById(R.id.first_contestant).findViewById(R.id.select_image_layout);
        contestantImage1 = (ImageView) view.findViewById(R.id.first_contestant).findViewById(R.id.image);
        selectImageLinearLayout2 = (LinearLayout) view.findViewById(R.id.second_contestant).findViewById(R.id.select_image_layout);
        contestantImage2 = (ImageView) view.findViewById(R.id.second_contestant).findViewById(R.id.image);
        imgCreateContest = (ImageView) view.findViewById(R.id.imgCreateContest);
        otherLanguageCreateContest = (FrameLayout) view.findViewById(R.id.otherlanguagecreateView);
        imgCreateContestOther = (ImageView) view.findViewById(R.id.imgCreateContestother);
        tvFirstContestantScore = (TextView) view.findViewById(R.id.tvFirstContestantScore);
        tvSecondContestantScore = (TextView) view.findViewById(R.id.tvSecondContestantScore);
        llScoringBoardForNumber = (LinearLayout) view.findViewById(R.id.llScoringBoardForNumber);
        tvFirstContestantScoreNumber = (TextView) view.findViewById(R.id.tvFirstContestantScoreNumber);
        tvSecondContestantScoreNumber = (TextView) view.findViewById(R.id.tvSecondContestantScoreNumber);
        textcreatecontest = (TextView) view.findViewById(R.id.textcreatecontest);
        imgVotedBy = (ImageView) view.findViewById(R.id.imgVotedBy);
        tvWhoVotedThisContest = (TextView) view.findViewById(R.id.tvWhoVotedThisContest);
        voterList = (ImageView) view.findViewById(R.id.voterList);
        bottomPopupLayout = (LinearLayout) view.findViewById(R.id.bottom_popup_layout);
        tvVotingText = (TextView) view.findViewById(R.id.tvVotingText);
        yesBtn = (Button) view.findViewById(R.id.yes_btn);
        noBtn = (Button) view.findViewById(R.id.no_btn);
        shareOnTextView = (TextView) view.findViewById(R.id.share_text_title);
        createdBy = (TextView) view.findViewById(R.id.created_by);
        totalComments = (TextView) view.findViewById(R.id.totalComments);

    }

    /**
     * Yes in the next-contest popup: copies the URL to the global nextContestURL and lets
     * MainActivity load that contest.
     */
    private void refreshVotingContest_Yes() {
        CConstantVariables.nextContestURL = nextContestURL;
        ((MainActivity) activity).setFragmentLayout(nextContestURL);
    }

    /**
     * No in the popup, also called by haveContestIdInUrl when the next URL has no id: starts the
     * slide-out animation and sets GONE right away.
     */
    private void refreshVotingContest_No() {
        Animation bottomDown = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_up);
        bottomPopupLayout.startAnimation(bottomDown);
        bottomPopupLayout.setVisibility(View.GONE);
    }

    /**
     * The single entry point for voting and for showing results. With 1 or 2 it sends a vote once
     * per guard; with 0 it only calls setVisibilityOfThumbs. When offline it shows a message and
     * does neither, even for 0.
     */
    private void setVisibilityOfThumbImagesAndScoreBoards(int whichContestantClicked) {

        // Stored in the static field before anything else so that setVisibilityOfThumbs and the
        // re-login retry see this choice.
        Frag_voting_contest.whichContestantClicked = whichContestantClicked;
        if (CUtils.isConnected(activity)) {
            if (whichContestantClicked != 0) {
                // Set before the request starts so a second tap while the request is in flight
                // sends nothing. A failed vote and onCreateView reset it.
                if (isUserAlreadyClicked == 0) {
                    isUserAlreadyClicked = 1;
                    Map<String, String> params = new HashMap<String, String>();
                    // Contestant 1 is sent as VoterResponse "0" and contestant 2 as "1"; the
                    // re-login retry repeats this mapping.
                    if (whichContestantClicked == 1) {
                        params.put("VoterResponse", "0");
                    } else {
                        params.put("VoterResponse", "1");
                    }
                    // Reads item 0, so a fetched row must exist before a vote can be sent.
                    params.put("ContestId", votingDataList.get(0).getContestId());
                    // The result of getIPAddress(true) is used unless it is empty, in which case
                    // getIPAddress(false) is asked.
                    String getIPAddress = CUtils.getIPAddress(true);
                    if (getIPAddress.equals("") || getIPAddress == null) {
                        getIPAddress = CUtils.getIPAddress(false);
                    }

                    params.put("IPAddress", getIPAddress);
                    params.put("voterrequestheader", "Mobile");
                    params.put("longitude", latitude);
                    params.put("latitude", longitude);
                    params.put("TIMEZONE", "5.5");
                    // The reply is handled in AsyncTaskDataSendToServer.onPostExecute, which
                    // resets isUserAlreadyClicked on error.
                    new AsyncTaskDataSendToServer().execute(params);
                }
            } else {
                setVisibilityOfThumbs();
            }

        } else {
            CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
        }

    }


    /**
     * Swaps between the percent board and the count board. Tapping llScoringBoard passes 1 and
     * shows the counts; tapping llScoringBoardForNumber passes 2 and shows the percentages.
     */
    private void setVisibilityOfScoringBoard(int clickOnWhichLayout) {
        if (clickOnWhichLayout == 1) {
            llScoringBoardForNumber.setVisibility(View.VISIBLE);
            llScoringBoard.setVisibility(View.GONE);
        } else {
            llScoringBoardForNumber.setVisibility(View.GONE);
            llScoringBoard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Captures the contest layout to a file and sends it with the share text through ACTION_SEND.
     * The whatsUpPackage target gets text only. Other named packages get the image as EXTRA_STREAM
     * plus a subject. An empty package gets text with a subject and no package restriction, so the
     * system picks among all matching apps.
     */
    public void shareOnSocialSite(String packageName) {
        File file = null;
        try {
            // The percentage row is hidden before capture so it is absent from the image;
            // onActivityResult shows it again when the share returns.
            llThumbHighOrLowPercentage.setVisibility(View.INVISIBLE);
            createImageFromLayout(parentView.findViewById(R.id.lay_image_container));
            if (!packageName.equals(getResources().getString(R.string.whatsUpPackage))) {
                // Builds the same path createImageFromLayout just wrote: captureImagePath plus
                // CUtils.getNameOfSharingImage.
                file = new File(captureImagePath + CUtils.getNameOfSharingImage(activity));
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            if (packageName.equals(getResources().getString(R.string.whatsUpPackage))) {
                sendIntent.setType("text/plain");
            } else {
                if(!packageName.equals("")){
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }else{
                    sendIntent.setType("text/plain");
                }

                // The twitterPackage and googlePlusPackage targets get the hashtag subject and,
                // below, the hashtag text; every other target gets the plain versions.
                if (packageName.equals(activity.getResources().getString(R.string.twitterPackage))
                        || packageName.equals(activity.getResources().getString(R.string.googlePlusPackage))) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CConstantVariables.dataSubjectWithTag);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CConstantVariables.dataSubject);
                }
            }

            if (packageName.equals(activity.getResources().getString(R.string.twitterPackage))
                    || packageName.equals(activity.getResources().getString(R.string.googlePlusPackage))) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, CConstantVariables.dataToShareWithTag);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, CConstantVariables.dataToShare);
            }

            // With a package set, only that app can receive the intent; if no activity matches,
            // startActivityForResult throws and the catch below runs.
            if(!packageName.equals("")){
                sendIntent.setPackage(packageName);
            }

            // Started for a result so that onActivityResult runs with REQUEST_SHARE when the user
            // returns.
            startActivityForResult(sendIntent, REQUEST_SHARE);

        } catch (Exception ex) {
            // A message is shown for the four named packages only; an empty or other package fails
            // with the log line alone.
            if (packageName.equals(getResources().getString(R.string.whatsUpPackage))) {
                CUtils.setMessage(activity, getResources().getString(R.string.whatsUpPackage_error));
            } else if (packageName.equals(getResources().getString(R.string.twitterPackage))) {
                CUtils.setMessage(activity, getResources().getString(R.string.twitterPackage_error));
            } else if (packageName.equals(getResources().getString(R.string.googlePlusPackage))) {
                CUtils.setMessage(activity, getResources().getString(R.string.googlePlusPackage_error));
            } else if (packageName.equals(getResources().getString(R.string.gmailPackage))) {
                CUtils.setMessage(activity, getResources().getString(R.string.gmailPackage_error));
            }
            Log.i("error", ex.getMessage().toString());
        }
    }

    /**
     * Renders the toolbar app-name image stacked above the given view into one PNG and writes it
     * to a fixed folder and subfolder under the external storage root. Each folder is created with
     * mkdir only when missing, and nothing is written if either cannot be created. Does nothing
     * for a null view.
     */
    public void createImageFromLayout(View view) {
        // Looked up in the activity rather than in this fragment's view, because the image sits in
        // the toolbar.
        ImageView imgAppName = (ImageView) activity.findViewById(R.id.imgAppName);
        if (view != null) {
            // The drawing caches hold the views as currently drawn, so a visibility change made
            // just before, such as the hidden percentage row, shows in the image.
            imgAppName.setDrawingCacheEnabled(true);
            Bitmap appNameBitmap = imgAppName.getDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap layoutBitmap = view.getDrawingCache();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            combineImages(appNameBitmap, layoutBitmap).compress(Bitmap.CompressFormat.PNG, 100, bytes);

            boolean dirCreated;
            boolean fileCreated;
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/Contasty");
            if (!exportDir.exists()) {
                dirCreated = exportDir.mkdir();
            } else {
                dirCreated = true;
            }

            if (dirCreated) {
                File file = new File(Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images");
                if (!file.exists()) {
                    fileCreated = file.mkdir();
                } else {
                    fileCreated = true;
                }

                if (fileCreated) {
                    String fineName = CUtils.getNameOfSharingImage(activity);
                    // Set only here, so captureImagePath is filled once the folders exist even if
                    // the write that follows fails.
                    captureImagePath = Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images/";
                    File imageFile = new File(captureImagePath, fineName);
                    try {
                        // append false overwrites an earlier image with the same name; write
                        // errors are swallowed and leave any older file in place.
                        FileOutputStream fo = new FileOutputStream(imageFile, false);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (Exception ex) {

                    }

                }
            }
        }
    }

    // Stacks c (centred) above s on a light grey background
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;
        int width;
        int height;
        int startImageFrom;


        // The canvas is as wide as the wider bitmap and as tall as both together. Example: c at
        // 200x50 and s at 720x1000 give a 720x1050 canvas with c drawn from x = (720 - 200) / 2 =
        // 260.
        if (c.getWidth() > s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }

        startImageFrom = (width - c.getWidth()) / 2;

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Every pixel is set to one constant colour before drawing so the strips beside the
        // narrower bitmap are not left transparent.
        int[] allpixels = new int[cs.getHeight() * cs.getWidth()];
        cs.getPixels(allpixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());

        for (int i = 0; i < cs.getHeight() * cs.getWidth(); i++) {
            allpixels[i] = 0xEEEEEEEE;
        }

        cs.setPixels(allpixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, startImageFrom, 0f, null);
        // s is drawn at x = 0 directly under c, so when s is the narrower one it stays
        // left-aligned.
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);
        return cs;
    }

    /**
     * Volley form of the contest fetch: posts params to downloadDataForVotingUrl through
     * CustomStringPostRequest, parses the string reply as a JSONArray and hands it to parseData,
     * which shows the data. A reply that is not a JSON array only gets a message with the
     * exception text.
     */
    void AsyncTaskDataFetchFromTheServerVolley(Map<String, String> params) {
        RequestQueue queue = VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
        String url = CConstantVariables.downloadDataForVotingUrl;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        JSONObject paramsObj = new JSONObject(params);

        CustomStringPostRequest jsObjRequest = new CustomStringPostRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            parseData(jsonArray);
                        } catch (Exception ex) {
                            CUtils.setMessage(activity, ex.getMessage() + "onResponse");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CUtils.setMessage(activity, error.getMessage() + "onErrorResponse");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        // 30 s timeout with 0 retries and backoff 1.0, so a slow server fails after one attempt.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        jsObjRequest.setRetryPolicy(policy);
        queue.add(jsObjRequest);
    }

    /**
     * Turns the fetch reply into votingDataList and routes the outcome, like
     * AsyncTaskDataFetchFromTheServer.onPostExecute. Each array element is read as a full row;
     * when one lacks a key, the Result of element 0 decides, with "0" asking for a re-login and
     * anything else showing an error. result stays "-1" while rows parse, which selects the
     * success branch. This version fills a local VotingData, not the field, and dismisses the
     * dialog without nulling it.
     */
    void parseData(JSONArray jsonResponse) {
        String result = "-1";
        String needToReLogin = "0";
        if (jsonResponse != null) {
            votingDataList = new ArrayList<VotingData>();
            for (int i = 0; i < jsonResponse.length(); i++) {
                try {
                    VotingData votingData = new VotingData();
                    // Every key name comes from a string resource; a missing key throws
                    // JSONException and lands in the catch below.
                    votingData.setFirstTitle(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
                    votingData.setSecondTitle(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitle)));
                    votingData.setContestPunchLine(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestPunchLine)));
                    votingData.setFirstTitlePicURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitleImageUrl)));
                    votingData.setSecondTitlePicURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitleImageUrl)));
                    votingData.setCreatedBy(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_CreatedBy)));
                    votingData.setShareUrlId(sharedUrlLink);
                    votingData.setCreatedByPicUrl(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_createdByPicUrl)));
                    votingData.setTotalComments((jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_TotalComments))));
                    // The global comment count and the creator id are overwritten per row, so with
                    // several rows the last one wins.
                    CConstantVariables.totalComments = (jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_TotalComments)));
                    votingData.setFirstContestantVotes(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_firstContestantVotes)));
                    votingData.setSecondContestantVotes(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_secondContestantVotes)));
                    // The total is summed here rather than read from the reply; votes "3" and "5"
                    // give 8.0, stored as "8.0", which countingVotes later parses back.
                    double total = Double.parseDouble(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_firstContestantVotes))) +
                            Double.parseDouble(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_secondContestantVotes)));
                    votingData.setTotalVotes(String.valueOf(total));
                    votingData.setIsUserAlreadyVoted(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_isUserAlreadyVoted)));
                    votingData.setContestId(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestId)));
                    idForComment = (jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestId)));
                    votingData.setNextContestURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_NextContestURL)));
                    CConstantVariables.Created_Contest_USER_PROFILE_ID = jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.ContestCreatorUserId));
                    votingDataList.add(votingData);
                    // The global holds the same list object, so later changes to it are visible
                    // through both references.
                    CConstantVariables.votingDataList = votingDataList;
                } catch (Exception e) {
                    //struck here with result
                    try {
                        // An error reply is expected as element 0 carrying only Result, for
                        // example [{"Result":"0"}]: reading FirstTitle throws, this reads "0", and
                        // a re-login follows.
                        result = jsonResponse.getJSONObject(0).getString("Result");
                        if (result.equals("0")) {
                            needToReLogin = "1";
                        } else {
                            CUtils.setMessage(activity, getResources().getString(R.string.error));
                        }
                    } catch (Exception ex) {
                        CUtils.setMessage(activity, getResources().getString(R.string.error));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                }
            }

        } else {
            CUtils.setMessage(activity, "No records found");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            goToLoginScreen();
        }
        // Three outcomes: a re-login whose success fetches again; "-1", a good parse, which closes
        // the dialog, requests the who-voted records and shows the data; or any other Result,
        // which sends the user to Login.
        if (needToReLogin.equals("1")) {
            Map<String, String> params = CUtils.getLoginDetails(activity);
            new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
        } else if (result.equals("-1")) {//sending to set data to fields
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (CUtils.isConnected(activity)) {
                CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Who_Voted_My_Contest_Screen);
            }
            setDataToFields();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            goToLoginScreen();
        }
    }


    //close progress dialog
    private void closeProgressDialog() {
        // Nulls the field after dismissing so that the next task's onPreExecute builds a fresh
        // dialog; a dialog that is not showing is left as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Delegates to CUtils.sendToCreateContestScreen.
     */
    private void sendingBackToHome() {
        CUtils.sendToCreateContestScreen(activity);
    }


    /**
     * REQUEST_SHARE brings back the percentage row hidden for the screenshot, but only when
     * llThumbVote is GONE, meaning results were on screen. Request code 1 refreshes the comment
     * label from the global totalComments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            if (llThumbVote.getVisibility() == View.GONE) {
                llThumbHighOrLowPercentage.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 1) {
            totalComments.setText(CConstantVariables.totalComments + " " + activity.getResources().getString(R.string.comments));
        }
    }

    /**
     * Reapplies every resource text on the screen and rebuilds the four share strings from item 0,
     * so the screen follows the current resources. Unlike onResume, it sets both create-contest
     * views explicitly in each locale branch. selectedNumber 1 picks bottom_pop_text3, 2 picks
     * bottom_pop_text2, and any other value, including 0 after a vote that found a next contest,
     * picks bottom_pop_text1.
     */
    public void setVotingFragData() {
        tvWhoVotedThisContest.setText(R.string.pop_up_menu_who_voted_my_app);
        shareOnTextView.setText(R.string.share_contest_on);
        totalComments.setText(CConstantVariables.totalComments + " " + activity.getResources().getString(R.string.comments));
        Locale current = getResources().getConfiguration().locale;
        Log.e("Locale is:>>", "Locale" + current);
        if (current.toString().equalsIgnoreCase(("en"))) {
            otherLanguageCreateContest.setVisibility(View.INVISIBLE);
            imgCreateContest.setVisibility(View.VISIBLE);
            Log.e("DO invisible", "Invisible");
        } else {
            textcreatecontest.setText(getResources().getString(R.string.create_contest));
            imgCreateContest.setVisibility(View.INVISIBLE);
            otherLanguageCreateContest.setVisibility(View.VISIBLE);
        }
        yesBtn.setText(R.string.next);
        if (selectedNumber == 1) {
            tvVotingText.setText(R.string.bottom_pop_text3);
        } else if (selectedNumber == 2) {
            tvVotingText.setText(R.string.bottom_pop_text2);
        } else
            tvVotingText.setText(R.string.bottom_pop_text1);

        try {
            if (!votingDataList.isEmpty()) {
                // The share strings use item 0. For punch line "Which?" and titles "A" and "B",
                // the subject is "Which? - A or B" and the tagged subject "Which? - #A or #B". The
                // text versions list "1) A" and "2) B" on their own lines and end with the
                // vote_now text and the saved link.
                CConstantVariables.dataToShare = votingDataList.get(0).getContestPunchLine().toString() + "\n 1) " +
                        votingDataList.get(0).getFirstTitle().toString() + "\n 2) " + votingDataList.get(0).getSecondTitle().toString() + "\n" +
                        getResources().getString(R.string.vote_now) + CUtils.getStringData(activity, "contestUrlForVote", "");
                CConstantVariables.dataToShareWithTag = votingDataList.get(0).getContestPunchLine().toString() + "\n 1) #" +
                        votingDataList.get(0).getFirstTitle().toString() + "\n 2) #" + votingDataList.get(0).getSecondTitle().toString() + "\n" +
                        getResources().getString(R.string.vote_now) + CUtils.getStringData(activity, "contestUrlForVote", "");
                CConstantVariables.dataSubject = votingDataList.get(0).getContestPunchLine().toString() + " - " +
                        votingDataList.get(0).getFirstTitle().toString() + " or " +
                        votingDataList.get(0).getSecondTitle().toString();
                CConstantVariables.dataSubjectWithTag = votingDataList.get(0).getContestPunchLine().toString() + " - #" +
                        votingDataList.get(0).getFirstTitle().toString() + " or #" +
                        votingDataList.get(0).getSecondTitle().toString();
            }
        } catch (Exception ex) {
            CUtils.setMessage(activity, ex.getMessage().toString());
        }

    }

    /**
     * Starts Login and finishes the host activity, so Back does not return to this screen.
     */
    private void goToLoginScreen() {
        Intent loginOnPremVote = new Intent(activity, Login.class);
        //sending to logIn screen
        startActivity(loginOnPremVote);
        activity.finish();
    }

    /**
     * Called after a vote is accepted. When the creator id equals the stored "fbnumid", only the
     * coins fetch runs. Otherwise the three ids and isapicall "1" go into the global
     * paramsForSendPushNotification before FetchAllRecordsFromServer is called with the
     * push-notification id.
     */
    private void gettingCoinsAndSendNotificationToServer(String VoterUserId, String ContestId, String ContestCreatorUserId) {
        if (CConstantVariables.Created_Contest_USER_PROFILE_ID.equals(CUtils.getStringData(activity, "fbnumid",
                ""))) {
            CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Id_For_Getting_Coins);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("voteruserid", VoterUserId);
            params.put("contestid", ContestId);
            params.put("contestcreatoruserid", ContestCreatorUserId);
            params.put("isapicall", "1");
            CConstantVariables.paramsForSendPushNotification = params;
            CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins);
        }


    }

    /**
     * Posts to Facebook through the SDK feed dialog instead of an intent.
     * Session.openActiveSession with true may show the login UI; the callback runs on session
     * state changes and builds a dialog only while the session is open. The post carries the
     * tagged share text and the link saved under "contestUrlForVote".
     */
    public void publishFeedDialog() {
        // Captured as finals because the anonymous callbacks read them later.
        final Activity current = activity;
        final String link = CUtils.getStringData(activity, "contestUrlForVote", "");
        Session.openActiveSession(activity, true, new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    Bundle params = new Bundle();
                    params.putString("name", "Contasty");
                    params.putString("description", CConstantVariables.dataToShareWithTag);
                    params.putString("link", link);
                    WebDialog feedDialog = (
                            new WebDialog.FeedDialogBuilder(current, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // No error with a post_id means posted; no error without one, or a
                            // FacebookOperationCanceledException, means cancelled; any other error
                            // shows the failure text.
                            if (error == null) {
                                final String postId = values.getString("post_id");
                                if (postId != null) {
                                    CUtils.setMessage(activity, "Successfully Posted");
                                } else {
                                    CUtils.setMessage(activity, "Publish cancelled");
                                }
                            } else if (error instanceof FacebookOperationCanceledException) {
                                CUtils.setMessage(activity, "Publish cancelled");
                            } else {
                                CUtils.setMessage(activity, "Error posting story");
                            }
                        }

                    }).build();
                    feedDialog.show();
                }
            }
        });
    }

    /**
     * Switches from voting to results. countingVotes first refreshes the static counters, adding
     * the new vote when whichContestantClicked is 1 or 2. The second percentage is 100 minus the
     * first, so the two always add up to 100: counts 4 and 6 with a vote for contestant 1 become 5
     * and 6 of 11, shown as 45% and 55%. With no votes at all, getPercentage gives 0 and the split
     * shows 0% and 100%.
     */
    private void setVisibilityOfThumbs() {
        countingVotes(whichContestantClicked);
        llThumbHighOrLowPercentage.setVisibility(View.VISIBLE);
        llThumbVote.setVisibility(View.GONE);
        llScoringBoard.setVisibility(View.VISIBLE);
        int firstContestantVotesPercentage = Integer.parseInt(getPercentage(firstContestantVotes, totalVotes));
        int secondContestantVotesPercentage = 100 - firstContestantVotesPercentage;
        tvFirstContestantScore.setText(firstContestantVotesPercentage + "%");
        tvSecondContestantScore.setText(secondContestantVotesPercentage + "%");
        // The counts are doubles, so their string form ends in ".0"; splitting on the dot shows
        // 5.0 as "5".
        tvFirstContestantScoreNumber.setText(String.valueOf(firstContestantVotes).split("\\.")[0]);
        tvSecondContestantScoreNumber.setText(String.valueOf(secondContestantVotes).split("\\.")[0]);
    }

    /**
     * Hides the share button that onCreateView showed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) activity).setShareButtionVisiblity(View.GONE);
    }


    //   Sending the user's vote to the server
    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        /**
         * Sends one vote and maps the reply's Result codes: "2" accepted, "0" re-login, "4"
         * already voted, and "1", "3" or anything else an error. needToReLogin and error belong to
         * each task and decide the single action taken after the loop.
         */
        int needToReLogin = 0;
        int error = 0;

        /**
         * Creates the shared dialog only when no other task has left one up.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        /**
         * Any exception becomes a null reply, which onPostExecute reports as an error.
         */
        @Override
        protected JSONArray doInBackground(Map<String, String>... maps) {
            JSONArray jsonArray = null;
            try {
                jsonArray = HttpUtility.sendPostRequest(CConstantVariables.dataSendFromVotingUrl, maps[0], activity, CConstantVariables.Voting_Screen);
            } catch (Exception ex) {

            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        String result = jsonArray.getJSONObject(i).getString("Result");
                        if (result.equals("1")) {
                            CUtils.setMessage(activity, "All parameters are required");
                            error = 1;
                        } else if (result.equals("0")) {
                            needToReLogin = 1;

                        } else if (result.equals("2")) {
                            // On success, item 0 is marked as voted and the reply's next contest
                            // URL replaces the one from the fetch. When that URL holds an id,
                            // selectedNumber goes to 0 so setVotingFragData shows
                            // bottom_pop_text1; when it does not, haveContestIdInUrl slides the
                            // popup out.
                            CUtils.setMessage(activity, "Thanks for voting");
                            votingDataList.get(0).setIsUserAlreadyVoted("1");
                            String ContestId = jsonArray.getJSONObject(i).getString("ContestId");
                            String ContestCreatorUserId = jsonArray.getJSONObject(i).getString("ContestCreatorUserId");
                            String VoterUserId = jsonArray.getJSONObject(i).getString("VoterUserId");
                            nextContestURL = jsonArray.getJSONObject(i).getString("NextContestURL");
                            if ((nextContestURL != null && !nextContestURL.equals("")) && haveContestIdInUrl(nextContestURL)) {
                                selectedNumber = 0;
                            }
                            // Coin and notification requests go out for the confirmed vote.
                            gettingCoinsAndSendNotificationToServer(VoterUserId, ContestId, ContestCreatorUserId);
                            isAlreadyVoted = 1;
                        } else if (result.equals("3")) {
                            CUtils.setMessage(activity, "Sorry voting update failed.");
                            error = 1;

                        } else if (result.equals("4")) {
                            // Already voted: results are shown through the 0 path, which first
                            // sets whichContestantClicked to 0, so no local vote is added to the
                            // counts. error is still set, which resets isUserAlreadyClicked, but
                            // isAlreadyVoted = 1 keeps the picture taps from voting.
                            CUtils.setMessage(activity, activity.getResources().getString(R.string.already_voted));
                            isAlreadyVoted = 1;
                            setVisibilityOfThumbImagesAndScoreBoards(0);
                            error = 1;
                        } else {
                            CUtils.setMessage(activity, getResources().getString(R.string.error) + "1");
                            error = 1;
                        }
                    } catch (Exception ex) {
                        CUtils.setMessage(activity, getResources().getString(R.string.error) + "2");
                        error = 1;
                    }
                }
            } else {
                CUtils.setMessage(activity, getResources().getString(R.string.error) + 3);
                error = 1;
            }

            // A re-login takes precedence over error and success, and its retry task resends the
            // same vote. On error the dialog closes and isUserAlreadyClicked returns to 0 so the
            // user can tap again. On success, setVisibilityOfThumbs counts the user's vote into
            // the fetched totals and shows the result.
            if (needToReLogin == 1) {
                Map<String, String> params = CUtils.getLoginDetails(activity);
                new AsyncTaskCheckLoginCredentialsFromServerForDataSendToServer().execute(params);
            } else if (error == 1) {
                closeProgressDialog();
                isUserAlreadyClicked = 0;
            } else {
                closeProgressDialog();
                setVisibilityOfThumbs();
            }
        }
    }


    //Fetching Data from server
    private class AsyncTaskDataFetchFromTheServer extends AsyncTask<Map<String, String>, String, JSONArray> {

        /**
         * Contest fetch used by onCreate and the re-login task. Compared with parseData, it fills
         * the votingData field, returns right after a null reply, nulls the dialog through
         * closeProgressDialog, and on success also requests the comments for idForComment.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
        protected JSONArray doInBackground(Map<String, String>... objects) {
            JSONArray jsonResponse = null;
            // Exceptions during the request leave the reply null, which onPostExecute treats as no
            // records.
            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.downloadDataForVotingUrl, objects[0], activity, CConstantVariables.Voting_Screen);
            } catch (Exception ex) {

            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            // Once the screen has gone, as when the device is turned, there is nothing to fill.
            if (getActivity() == null) {
                return;
            }
            String result = "-1";
            String needToReLogin = "0";
            if (jsonResponse != null) {
                // A new list each time, so rows from an earlier fetch never mix with these.
                votingDataList = new ArrayList<VotingData>();
                for (int i = 0; i < jsonResponse.length(); i++) {
                    try {
                        votingData = new VotingData();
                        votingData.setFirstTitle(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitle)));
                        votingData.setSecondTitle(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitle)));
                        votingData.setContestPunchLine(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestPunchLine)));
                        votingData.setFirstTitlePicURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_FirstTitleImageUrl)));
                        votingData.setSecondTitlePicURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_SecondTitleImageUrl)));
                        votingData.setCreatedBy(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_CreatedBy)));
                        votingData.setTotalComments((jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_TotalComments))));
                        CConstantVariables.totalComments = (jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_TotalComments)));
                        votingData.setShareUrlId(sharedUrlLink);
                        votingData.setCreatedByPicUrl(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_createdByPicUrl)));
                        votingData.setFirstContestantVotes(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_firstContestantVotes)));
                        votingData.setSecondContestantVotes(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_secondContestantVotes)));
                        double total = Double.parseDouble(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_firstContestantVotes))) +
                                Double.parseDouble(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_secondContestantVotes)));
                        votingData.setTotalVotes(String.valueOf(total));
                        votingData.setIsUserAlreadyVoted(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_isUserAlreadyVoted)));
                        votingData.setContestId(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestId)));
                        idForComment = (jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_ContestId)));
                        votingData.setNextContestURL(jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.key_result_NextContestURL)));
                        CConstantVariables.Created_Contest_USER_PROFILE_ID = jsonResponse.getJSONObject(i).getString(getResources().getString(R.string.ContestCreatorUserId));
                        votingDataList.add(votingData);
                        CConstantVariables.votingDataList = votingDataList;
                    } catch (Exception e) {
                        //struck here with result
                        try {
                            // Error replies carry Result in element 0; "0" marks a re-login, and
                            // other values show a generic error and then lead to Login below.
                            result = jsonResponse.getJSONObject(0).getString("Result");
                            if (result.equals("0")) {
                                needToReLogin = "1";
                            } else {
                                CUtils.setMessage(activity, getResources().getString(R.string.error));
                            }
                        } catch (Exception ex) {
                            CUtils.setMessage(activity, getResources().getString(R.string.error));
                            closeProgressDialog();
                        }
                    }
                }
            } else {
                // No reply means no records: the user goes to Login and the method stops here.
                CUtils.setMessage(activity, "No records found");
                closeProgressDialog();
                goToLoginScreen();
                return;
            }

            // Routing as in parseData: "0" re-logs in and fetches again, "-1" shows the contest,
            // and anything else opens Login.
            if (needToReLogin.equals("1")) {
                Map<String, String> params = CUtils.getLoginDetails(activity);
                new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
            } else if (result.equals("-1")) {
                closeProgressDialog();
                if (CUtils.isConnected(activity)) {
                    CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Who_Voted_My_Contest_Screen);
                    // Besides the who-voted records, CUtils is asked for the
                    // FacebookComments_Screen records of idForComment; both requests go out only
                    // when online.
                    CUtils.FetchAllRecordsFromServerWithData(activity, CConstantVariables.FacebookComments_Screen, idForComment);
                }
                setDataToFields();
            } else {
                closeProgressDialog();
                goToLoginScreen();
            }
        }
    }

    /**
     * Clears the global comment cache and counters, then requests the first page of comments for
     * idForComment with the page size from totalFetchedRecords; GetCommentsFromServer opens the
     * comments screen with the reply.
     */
    private void goToCommentsBox() {
        CConstantVariables.listFacebookComments.clear();
        CConstantVariables.totalComments = "0";
        CConstantVariables.lastTableIdForComments = "";
        Map<String, String> params = new HashMap<>();
        params.put("contestid", idForComment);
        params.put("pagenum", "1");
        params.put("pagesize", CConstantVariables.totalFetchedRecords);
        new GetCommentsFromServer().execute(params);
    }

    /**
     * Fetches one page of comments. The reply is read from its end: the last element holds Result,
     * and for Result "1" the element before it holds MaxTblId and the one before that
     * TotalRecordCount, with the comment rows first.
     */
    private class GetCommentsFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        JSONArray jsonResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
        protected JSONArray doInBackground(Map<String, String>... objects) {

            try {
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.getComments, objects[0], activity, CConstantVariables.Voting_Screen);
            } catch (Exception e) { }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            // The dialog is closed first, so every outcome below, including a swallowed exception,
            // leaves it closed.
            closeProgressDialog();
            try {
                if (jsonResponse != null) {
                    String resultStr = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    ArrayList<Comments> commentsArryList = new ArrayList<>();
                    if (resultStr.equals("0")) {
                        Map<String, String> params = CUtils.getLoginDetails(activity);
                        // A "0" reply re-logs in with the contest login task, which fetches the
                        // contest again, not the comments.
                        new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    } else if (resultStr.equals("1")) {
                        CConstantVariables.totalComments = jsonResponse.getJSONObject(jsonResponse.length() - 3).getString("TotalRecordCount");
                        CConstantVariables.lastTableIdForComments = jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("MaxTblId");
                        ArrayList<Comments> parsedComments = parseCommentData(jsonResponse);
                        goToComment(parsedComments);
                    } else if (resultStr.equals("2")) {
                        CUtils.setMessage(activity, "parameter can not be blank");
                    } else if (resultStr.equals("3")) {
                        CConstantVariables.totalComments = "0";
                        // Result "3" opens the comments screen with an empty list and a count of
                        // "0".
                        goToComment(commentsArryList);
                    } else {
                        CUtils.setMessage(activity, "");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens Frag_Comments for idForComment. A non-empty list is cached in listFacebookComments
     * under that id only if no entry exists yet, and the screen gets the list as reversed by
     * CUtils.reverseListData. The fragment replaces mainFragmentHolder and is added to the back
     * stack, so Back returns here and onCreateView refills from votingData.
     */
    private void goToComment(ArrayList<Comments> commentsArryList) {
        ArrayList<Comments> commentsListing = new ArrayList<>();
        if (!commentsArryList.isEmpty() && !CConstantVariables.listFacebookComments.containsKey(idForComment))
            CConstantVariables.listFacebookComments.put(idForComment, commentsArryList);
        commentsListing = CUtils.reverseListData(commentsArryList);
        Bundle bundle = new Bundle();
        // putParcelableArrayList requires Comments to be Parcelable.
        bundle.putParcelableArrayList("commentsList", commentsListing);
        bundle.putString("contestId", idForComment);
        FragmentTransaction frgTransaction = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment frag = new Frag_Comments();
        frag.setArguments(bundle);
        frgTransaction.replace(com.zalratec.contasty.R.id.mainFragmentHolder, frag, CConstantVariables.votingContestFrag);
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();
    }


    /**
     * Reads Name, PicURL, CommentText, CommentTime and UserId from each element up to the
     * second-to-last. If the trailing count object lacks those keys, reading it throws and ends
     * the loop, keeping the comments read so far. Example: 5 comments plus 3 trailing objects make
     * 8 elements; elements 0 to 4 parse, element 5 throws, and 5 comments are returned.
     */
    private ArrayList<Comments> parseCommentData(JSONArray jsonArray) {
        ArrayList<Comments> commentsArryList = null;
        try {
            commentsArryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length() - 1; i++) {
                JSONObject jsonObject;
                jsonObject = jsonArray.getJSONObject(i);
                Comments comments = new Comments();
                comments.setName(jsonObject.getString("Name"));
                comments.setPicture(jsonObject.getString("PicURL"));
                comments.setComment(jsonObject.getString("CommentText"));
                comments.setTime(jsonObject.getString("CommentTime"));
                comments.setUser_id(jsonObject.getString("UserId"));
                Log.i("User id", jsonObject.getString("UserId"));
                commentsArryList.add(comments);

            }
        } catch (Exception e) {
            Log.i("error", e.getMessage().toString());
        }
        return commentsArryList;
    }

    /**
     * Slides up the next-contest popup only when it is hidden and nextContestURL is non-empty with
     * an id after '='. number 1, used after an earlier vote, sets bottom_pop_text3, and 2, the
     * delayed prompt for a new voter, sets bottom_pop_text2; the number is kept in selectedNumber
     * for setVotingFragData. A call while the popup is visible does nothing.
     */
    private void setVisibilityOfBottomPopupLayout(int number) {
        if (bottomPopupLayout.getVisibility() == View.GONE
                && (nextContestURL != null && !nextContestURL.equals(""))
                && haveContestIdInUrl(nextContestURL)) {
            if (number == 1) {
                tvVotingText.setText(activity.getResources().getString(R.string.bottom_pop_text3));
            } else if (number == 2) {
                tvVotingText.setText(activity.getResources().getString(R.string.bottom_pop_text2));
            }
            selectedNumber = number;
            Animation bottomUp = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_in_up);
            bottomPopupLayout.startAnimation(bottomUp);
            bottomPopupLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * True unless '=' is the last character or the call throws, as on a null string. "x=7" has
     * length 3 and index 1, so it is true; "x=" has length 2 and index 1, so it is false; a
     * non-empty URL with no '=' has index -1 and is true. A false result also slides the popup out
     * through refreshVotingContest_No.
     */
    private boolean haveContestIdInUrl(String nextContestUrl) {
        boolean result = true;
        try {
            int lengthOfUrl = nextContestUrl.length();
            int indexOfId = nextContestUrl.indexOf('=');
            if (lengthOfUrl - 1 == indexOfId) {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }

        if (result == false) {
            refreshVotingContest_No();
        }
        return result;
    }

    /**
     * Rounds votes/total to a whole percent and drops the ".0" of the double's string form. Example: 2
     * of 3 gives 66.67, then 67.0, then "67". With total = 0 the division is NaN, Math.round(NaN) is
     * 0, so the result is "0".
     */
    private String getPercentage(double votes, double total) {
        double answer = 0;
        answer = Math.round(votes / total * 100);
        return (String.valueOf(answer).split("\\.")[0]);
    }

    /**
     * Reloads the three counters from item 0. When the argument is 1 or 2, it adds 1 to that side
     * and to the total and writes the new strings back into item 0, so the list keeps the updated
     * counts. With 0 the stored counts are only read. The higher side gets the green thumb and the
     * lower side red; a tie shows two green thumbs.
     */
    private void countingVotes(int whichContestantClicked) {
        // The stored strings come from String.valueOf(double), such as "8.0", which
        // Double.parseDouble reads back.
        totalVotes = Double.parseDouble(votingDataList.get(0).getTotalVotes().toString());
        firstContestantVotes = Double.parseDouble(votingDataList.get(0).getFirstContestantVotes().toString());
        secondContestantVotes = Double.parseDouble(votingDataList.get(0).getSecondContestantVotes().toString());
        if (whichContestantClicked == 1) {
            firstContestantVotes += 1;
            votingDataList.get(0).setFirstContestantVotes(String.valueOf(firstContestantVotes));
            totalVotes += 1;
        } else if (whichContestantClicked == 2) {
            secondContestantVotes += 1;
            votingDataList.get(0).setSecondContestantVotes(String.valueOf(secondContestantVotes));
            totalVotes += 1;
        }
        votingDataList.get(0).setTotalVotes(String.valueOf(totalVotes));
        if (firstContestantVotes > secondContestantVotes) {
            thumbImage1.setImageResource(R.drawable.thumb_green);
            thumbImage2.setImageResource(R.drawable.thumb_red);
        } else if (firstContestantVotes < secondContestantVotes) {
            thumbImage1.setImageResource(R.drawable.thumb_red);
            thumbImage2.setImageResource(R.drawable.thumb_green);
        } else {
            thumbImage1.setImageResource(R.drawable.thumb_green);
            thumbImage2.setImageResource(R.drawable.thumb_green);
        }

    }

    /**
     * Fills the screen from item 0 and saves its share id under "contestUrlForVote", which the
     * share texts, publishFeedDialog and saveImageToShare read. The whole body sits in one try, so
     * the first exception, for example on an empty list, stops the rest without a message.
     */
    public void setDataToFields() {
        try {
            tvWhoVotedThisContest.setVisibility(View.VISIBLE);
            createdBy.setText(votingDataList.get(0).getCreatedBy());
            totalComments.setText(CConstantVariables.totalComments + " " + activity.getResources().getString(R.string.comments));
            CUtils.saveStringData(activity, "contestUrlForVote", votingDataList.get(0).getShareUrlId());
            CConstantVariables.dataToShare = votingDataList.get(0).getContestPunchLine().toString() + "\n 1) " +
                    votingDataList.get(0).getFirstTitle().toString() + "\n 2) " + votingDataList.get(0).getSecondTitle().toString() + "\n" +
                    getResources().getString(R.string.vote_now) + CUtils.getStringData(activity, "contestUrlForVote", "");
            CConstantVariables.dataToShareWithTag = votingDataList.get(0).getContestPunchLine().toString() + "\n 1) #" +
                    votingDataList.get(0).getFirstTitle().toString() + "\n 2) #" + votingDataList.get(0).getSecondTitle().toString() + "\n" +
                    getResources().getString(R.string.vote_now) + CUtils.getStringData(activity, "contestUrlForVote", "");
            CConstantVariables.dataSubject = votingDataList.get(0).getContestPunchLine().toString() + " - " +
                    votingDataList.get(0).getFirstTitle().toString() + " or " +
                    votingDataList.get(0).getSecondTitle().toString();
            CConstantVariables.dataSubjectWithTag = votingDataList.get(0).getContestPunchLine().toString() + " - #" +
                    votingDataList.get(0).getFirstTitle().toString() + " or #" +
                    votingDataList.get(0).getSecondTitle().toString();
            tvFirstContestantName.setText(votingDataList.get(0).getFirstTitle().toString());
            tvSecondContestantName.setText(votingDataList.get(0).getSecondTitle().toString());
            tvQuestionText.setText(votingDataList.get(0).getContestPunchLine().toString());


            // Creator pictures whose URL contains "facebook.com" are loaded as given; others, like
            // both contestant pictures, are prefixed with CConstantVariables.url.
            if (votingDataList.get(0).getCreatedByPicUrl().toString().contains("facebook.com")) {
                imageLoader.DisplayImage(votingDataList.get(0).getCreatedByPicUrl().toString(), imgCreatedBy);
            } else {
                imageLoader.DisplayImage(CConstantVariables.url + votingDataList.get(0).getCreatedByPicUrl().toString(), imgCreatedBy);
            }
            // The placeholders become INVISIBLE, keeping their space, and the loaded pictures are
            // shown.
            selectImageLinearLayout1.setVisibility(View.INVISIBLE);
            contestantImage1.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(CConstantVariables.url + votingDataList.get(0).getFirstTitlePicURL().toString(), contestantImage1);

            selectImageLinearLayout2.setVisibility(View.INVISIBLE);
            contestantImage2.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(CConstantVariables.url + votingDataList.get(0).getSecondTitlePicURL().toString(), contestantImage2);
            nextContestURL = (votingDataList.get(0).getNextContestURL().toString());
            // A user who already voted sees the message, the results through the 0 path with no
            // local vote added, and popup variant 1 at once. Others get popup variant 2 after 2000
            // ms; the Handler is bound to the calling thread, which here is the main thread.
            if (votingDataList.get(0).getIsUserAlreadyVoted().equals("1")) {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.already_voted));
                isAlreadyVoted = 1;
                setVisibilityOfThumbImagesAndScoreBoards(0);
                setVisibilityOfBottomPopupLayout(1);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibilityOfBottomPopupLayout(2);
                    }
                }, 2000);

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Saves the same stacked image as createImageFromLayout for the user to keep, naming the file
     * after the text following the first '=' of the saved "contestUrlForVote", so x=123 gives
     * "123.jpg". The percentage row is hidden around the capture and shown again afterwards only
     * if results are on screen. Any failure, including a link with no '=', is swallowed without a
     * message.
     */
    public void saveImageToShare() {
        llThumbHighOrLowPercentage.setVisibility(View.INVISIBLE);
        try {
            boolean dirCreated;
            boolean fileCreated;
            File exportDir = new File(Environment.getExternalStorageDirectory() + "/Contasty");
            if (!exportDir.exists()) {
                dirCreated = exportDir.mkdir();
            } else {
                dirCreated = true;
            }

            if (dirCreated) {
                File file = new File(Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images");
                if (!file.exists()) {
                    fileCreated = file.mkdir();
                } else {
                    fileCreated = true;
                }

                if (fileCreated) {
                    // Found through the activity, whereas shareOnSocialSite searches the
                    // fragment's own view.
                    LinearLayout layout = (LinearLayout) activity.findViewById(R.id.lay_image_container);
                    ImageView imgAppName = (ImageView) activity.findViewById(R.id.imgAppName);
                    imgAppName.setDrawingCacheEnabled(true);
                    Bitmap appNameBitmap = imgAppName.getDrawingCache();
                    layout.setDrawingCacheEnabled(true);
                    Bitmap layoutBitmap = layout.getDrawingCache();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    combineImages(appNameBitmap, layoutBitmap).compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    String captureImagePathForShare = Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images";
                    String[] linkPath = CUtils.getStringData(activity, "contestUrlForVote", "").split("=");
                    String fineName = linkPath[1] + ".jpg";
                    File imageFile = new File(captureImagePathForShare, fineName);
                    FileOutputStream fo = new FileOutputStream(imageFile);
                    fo.write(bytes.toByteArray());
                    fo.close();
                    // CUtils.mediaMount receives the full path of the written file.
                    CUtils.mediaMount(activity, captureImagePathForShare + "/" + fineName);
                    CUtils.setMessage(activity, "Image Successfully Saved.");
                }
            }
        } catch (Exception ex) {

        }


        if (llThumbVote.getVisibility() == View.GONE) {
            llThumbHighOrLowPercentage.setVisibility(View.VISIBLE);
        }

    }

    //check login credentials
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Checks the stored login details against signInInfoUrl. result ends as the Result of the
         * last element that has one, or "-1" if there is none or the request throws.
         */
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException ex) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // "1" repeats the contest fetch with the static contestId; the dialog field is left
            // set, so the fetch's onPreExecute reuses the dialog already up. A failure or an empty
            // contestId dismisses the dialog and opens Login.
            if (s.equals("1")) {
                //Fetching the data from server
                if (!contestId.equals("")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("uniqueurlid", contestId);

                    new AsyncTaskDataFetchFromTheServer().execute(params);
                } else {
                    CUtils.setMessage(activity, "No URL Found!");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    goToLoginScreen();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();
            }
        }
    }

    private class AsyncTaskCheckLoginCredentialsFromServerForDataSendToServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Same login check as AsyncTaskCheckLoginCredentialsFromServer, used when a vote reply
         * asked for a re-login.
         */
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);

                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException ex) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // "1" rebuilds the vote exactly as setVisibilityOfThumbImagesAndScoreBoards did, from
            // the static whichContestantClicked, and sends it again with the dialog still up; any
            // other result dismisses the dialog and opens Login.
            if (s.equals("1")) {
                //Sending the vote to server again
                Map<String, String> params = new HashMap<String, String>();
                if (whichContestantClicked == 1) {
                    params.put("VoterResponse", "0");
                } else {
                    params.put("VoterResponse", "1");
                }
                params.put("ContestId", votingDataList.get(0).getContestId());
                String getIPAddress = CUtils.getIPAddress(true);
                if (getIPAddress.equals("") || getIPAddress == null) {
                    getIPAddress = CUtils.getIPAddress(false);
                }

                params.put("IPAddress", getIPAddress);
                params.put("voterrequestheader", "Mobile");
                params.put("longitude", latitude);
                params.put("latitude", longitude);
                params.put("TIMEZONE", "5.5");
                new AsyncTaskDataSendToServer().execute(params);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                goToLoginScreen();
            }
        }
    }

    /**
     * Dispatches clicks by view id. Most actions first send a Google Analytics event with category
     * "goal" through MyApplication.tracker. The thumb taps carry no isAlreadyVoted check; they
     * rely on isUserAlreadyClicked and on llThumbVote being hidden once results show.
     */
    private class OnButtonClickListener implements View.OnClickListener {

        public OnButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.thumbVoteImage1:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("vote")
                            .setLabel("thumb-1-clicked")
                            .build());
                    setVisibilityOfThumbImagesAndScoreBoards(1);
                    break;
                case R.id.thumbVoteImage2:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("vote")
                            .setLabel("thumb-2-clicked")
                            .build());
                    setVisibilityOfThumbImagesAndScoreBoards(2);
                    break;
                case R.id.llScoringBoard:
                    setVisibilityOfScoringBoard(1);
                    break;
                case R.id.llScoringBoardForNumber:
                    setVisibilityOfScoringBoard(2);
                    break;
                case R.id.btnWhatsApp:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("whatsapp")
                            .build());
                    shareOnSocialSite(getResources().getString(R.string.whatsUpPackage));
                    break;
                // Facebook uses the SDK feed dialog, while the other share buttons go through
                // shareOnSocialSite with their package resource.
                case R.id.btnFacebook:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("facebook")
                            .build());
                    publishFeedDialog();
                    break;
                case R.id.btnGooglePlus:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("googleplus")
                            .build());
                    shareOnSocialSite(getResources().getString(R.string.googlePlusPackage));
                    break;
                case R.id.btnTwitter:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("twitter")
                            .build());
                    shareOnSocialSite(getResources().getString(R.string.twitterPackage));
                    break;
                case R.id.btnGmail:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("email")
                            .build());
                    shareOnSocialSite(getResources().getString(R.string.gmailPackage));
                    break;
                case R.id.imgCreateContest:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("contest-created")
                            .build());
                    ((MainActivity) activity).replaceFragment(2);
                    break;

                // The comment count label and imgVotedBy both open the comments through
                // goToCommentsBox.
                case R.id.totalComments:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("comment")
                            .build());
                    goToCommentsBox();
                    break;
                case R.id.imgVotedBy:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("comment")
                            .build());
                    goToCommentsBox();
                    break;
                // Calls whoVotedMyApp(7) on the host before opening Frag_who_voted_my_contest,
                // tagged with its full class name.
                case R.id.tvWhoVotedThisContest:
                    votingContest.whoVotedMyApp(7);
                    ((MainActivity) activity).setFragment(new Frag_who_voted_my_contest(),
                            "com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest");
                    break;

                case R.id.imgCreateContestother:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("contest-created")
                            .build());
                    ((MainActivity) activity).replaceFragment(2);
                    break;
                case R.id.yes_btn:
                    refreshVotingContest_Yes();
                    break;
                case R.id.no_btn:
                    refreshVotingContest_No();
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Click listener for the two contest pictures, which share the id R.id.image; selectedImage
     * tells them apart. Once isAlreadyVoted is non-zero the if is skipped and control falls
     * through to default, so the tap does nothing.
     */
    private class OnButtonClickListenerWithParameters implements View.OnClickListener {

        int selectedImage = 0;

        OnButtonClickListenerWithParameters(int selectedImage) {
            this.selectedImage = selectedImage;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    if (isAlreadyVoted == 0) {
                        if (selectedImage == 1) {
                            MyApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("goal")
                                    .setAction("vote")
                                    .setLabel("image-1-clicked")
                                    .build());
                            setVisibilityOfThumbImagesAndScoreBoards(1);
                        } else {
                            MyApplication.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("goal")
                                    .setAction("vote")
                                    .setLabel("image-2-clicked")
                                    .build());
                            setVisibilityOfThumbImagesAndScoreBoards(2);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

}
