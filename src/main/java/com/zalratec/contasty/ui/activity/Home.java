/*
 * Runs the logged-in home screen. It holds a toolbar, a navigation drawer fragment and one content
 * fragment in mainFragmentHolder. Launch extras, drawer clicks and fragment callbacks all end in
 * setFragmentLayout, which swaps that fragment by a position code 0 to 9 or by a contest URL.
 * Along the way it writes the static CConstantVariables.navigationPath and currentScreenOfUser,
 * which back handling and the toolbar buttons read later. A back-stack listener updates the
 * toolbar title, logo and buttons after each change. Logout, language switching, app invites and a
 * leave-confirmation for the create screen are also handled here.
 */
package com.zalratec.contasty.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.ui.fragment.Frag_create;
import com.zalratec.contasty.ui.fragment.Frag_voting_contest;
import com.zalratec.contasty.ui.fragment.HomeNavigationDrawerFragment;
import com.zalratec.contasty.ui.interfaces.ICreateContest;
import com.zalratec.contasty.ui.interfaces.IFriendsContest;
import com.zalratec.contasty.ui.interfaces.IHome;
import com.zalratec.contasty.ui.interfaces.IHomeNavigationDrawerFragment;
import com.zalratec.contasty.ui.interfaces.IMyContest;
import com.zalratec.contasty.ui.interfaces.INewContest;
import com.zalratec.contasty.ui.interfaces.IPopularContest;
import com.zalratec.contasty.ui.interfaces.IScoreContest;
import com.zalratec.contasty.ui.interfaces.IVotedContest;
import com.zalratec.contasty.ui.interfaces.IVotingContest;
import com.zalratec.contasty.ui.interfaces.IWhoVotedMyContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.MyApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen hosting the navigation drawer and the contest fragments.
 */
public class Home extends ActionBarActivity implements IHome, IHomeNavigationDrawerFragment, IMyContest,
        ICreateContest, IVotingContest, IScoreContest, IVotedContest, IPopularContest, IWhoVotedMyContest, INewContest, IFriendsContest {
    /**
     * Log tag used by onActivityResult and launchDeepLinkActivity; some other log calls in this
     * class pass a literal "Home" instead.
     */
    private static final String TAG = Home.class.getSimpleName();
    /**
     * Request code sent with the invite intent in appInviteInvitation and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_INVITE = 0;
    /**
     * Toolbar from activity_home, installed as the support action bar and handed to the drawer
     * fragment's setup.
     */
    private Toolbar app_bar;
    /**
     * Toolbar views bound in setLayRef only after the layout is set, so they are null on the
     * not-logged-in path; the back-stack listener and shareButtonVisibility read them.
     */
    ContastyTextView tvAppName;
    ImageView imgAppName;
    Button btnShare,btnSetting, btnMore;

    /**
     * Kept as a field so the radio-group listener created in showChangeLanguageDialog can dismiss
     * the dialog built after it.
     */
    AlertDialog languageDialog;


    /**
     * Each of these strings does two jobs: it is the class name passed to Fragment.instantiate and
     * the transaction tag that findFragmentByTag and the back-stack listener look up.
     */
    final String createContestFrag="com.zalratec.contasty.ui.fragment.CreateContestFrag";
    final String myContestFrag="com.zalratec.contasty.ui.fragment.Frag_my_contest";
    final String votingContestFrag="com.zalratec.contasty.ui.fragment.Frag_voting_contest";
    final String scoreContestFrag="com.zalratec.contasty.ui.fragment.Frag_score_contest";
    final String popularContestFrag="com.zalratec.contasty.ui.fragment.Frag_popular_contests";
    final String iVotedContestFrag="com.zalratec.contasty.ui.fragment.Frag_voted_contest";
    final String iWhoVotedMyContest="com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest";
    final String newContestFrag="com.zalratec.contasty.ui.fragment.Frag_new_contest";
    final String friendsContestFrag="com.zalratec.contasty.ui.fragment.Frag_friends_contest";
    /**
     * Indexed by the position code in setFragmentLayout(int). Slot 3 is empty because positions 2
     * and 3 construct their fragments directly instead of through Fragment.instantiate.
     */
    final String[] fragments = {myContestFrag, createContestFrag, votingContestFrag, "", scoreContestFrag, popularContestFrag, iVotedContestFrag,
            iWhoVotedMyContest,newContestFrag,friendsContestFrag};
    /**
     * Title string resources matching fragments index for index; slot 3 holds 0 to line up with
     * the empty class name.
     */
    final int[] fragments_name = {R.string.my_contest_frag, R.string.contasty_frag, R.string.voting_frag, 0, R.string.scoreboard_frag, R.string.trending_contest_frag, R.string.contests_i_voted_frag
            ,R.string.voters_frag,R.string.new_contests_frag,R.string.friends_contests_frag};

    /**
     * Set for two seconds by the first back press on the root screen in doActionOnBackPress; a
     * second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Found in onCreate after setContentView; onBackPressed uses it to close the drawer instead of
     * navigating.
     */
    HomeNavigationDrawerFragment drawerFragment = null;
    /**
     * Text form of the launch intent's data Uri, stored as the contestUrlForVote preference for
     * the voting screen.
     */
    String sharedUrlLink = "";

    /**
     * Registers the back-stack listener before any fragment is committed, so the first transaction
     * also updates the toolbar, then picks the start screen from the launch intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check whether the activity was launched by an App Invite link.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (AppInviteReferral.hasReferral(intent)) {
            }
        }
        //Listen for changes in the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs after every back-stack change, pushes and pops alike, and looks at
                // whichever fragment now fills the holder.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainFragmentHolder);
                // Maps the tags of the list fragments to their title resources; rebuilt on every
                // call, and only read when the fragment is neither create nor voting.
                HashMap hashMap = new HashMap();
                hashMap.put(myContestFrag, R.string.my_contest_frag);
                hashMap.put(createContestFrag, R.string.contasty_frag);
                hashMap.put(votingContestFrag, R.string.voting_frag);
                hashMap.put(scoreContestFrag, R.string.scoreboard_frag);
                hashMap.put(popularContestFrag, R.string.trending_contest_frag);
                hashMap.put(iVotedContestFrag, R.string.contests_i_voted_frag);
                hashMap.put(iWhoVotedMyContest, R.string.voters_frag);
                hashMap.put(newContestFrag,R.string.new_contests_frag);
                hashMap.put(friendsContestFrag,R.string.friends_contests_frag);

                // Every transaction in this class is added to the back stack, so popping the first
                // one empties the holder; finishing then stops the user from seeing a blank
                // screen.
                if (f != null) {

                    // The create and voting fragments show the logo image and enable the action
                    // buttons; every other fragment shows a text title and hides them.
                    if (f instanceof Frag_create || f instanceof Frag_voting_contest) {
                        tvAppName.setVisibility(View.GONE);
                        imgAppName.setVisibility(View.VISIBLE);
                        shareButtonVisibility(true);
                    } else {
                        tvAppName.setVisibility(View.VISIBLE);
                        imgAppName.setVisibility(View.GONE);
                        // The fragment's tag picks the title. For example, tag newContestFrag maps
                        // to R.string.new_contests_frag, which becomes the toolbar text.
                        tvAppName.setText((Integer) hashMap.get(f.getTag()));
                        shareButtonVisibility(false);
                    }
                } else {
                    finish();
                }
            }
        });
        try {
            // Layout, toolbar and drawer are only built for a logged-in user; otherwise
            // sendToLogin opens Login and ends this activity.
            if (checkingForLogin()) {
                setContentView(R.layout.activity_home);
                app_bar = (Toolbar) findViewById(R.id.app_bar);
                setSupportActionBar(app_bar);
                drawerFragment = (HomeNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.myDrawerFrag);
                // The drawer is wired to the DrawerLayout and to the toolbar, which must already
                // be the support action bar.
                drawerFragment.setup(R.id.myDrawerFrag, (DrawerLayout) findViewById(R.id.drawer_layout), app_bar);
                // Binds the toolbar views before the first fragment commit; the back-stack
                // listener that commit triggers writes to them.
                setLayRef();
                // Start screen priority: extra sendToCreateContestScreen == 1 opens create (1).
                // Otherwise the profile flag opens voting (2), then a data Uri opens voting for
                // that link, and anything else opens the new-contests list (8).
                if (getIntent().getIntExtra("sendToCreateContestScreen", 0) == 1) {
                    setFragmentLayout(1);
                }
                /* screen decision from profile activity */
                else if (getIntent().getBooleanExtra("GoToVotingContestFromProfileActivity", false)) {
                    setFragmentLayout(2); //Open Voting screen
                }
                // check if contest come from shared link.
                else if (getIntent().getData() != null) {

                    // Saved under contestUrlForVote because position 2 reads that preference
                    // whenever nextContestURL is null.
                    sharedUrlLink = getIntent().getData().toString();
                    CUtils.saveStringData(Home.this, "contestUrlForVote", sharedUrlLink);
                    // For back
                    CConstantVariables.navigationPath[1] = 0;
                    CConstantVariables.navigationPath[2] = 0;
                    CConstantVariables.navigationPath[3] = 0;
                    CConstantVariables.navigationPath[4] = 0;
                    setFragmentLayout(2);
                } else {
                    // Default start screen is the new-contests list, the screen that zeroes the
                    // whole navigation path.
                    setFragmentLayout(8);
                }
            } else {
                sendToLogin();
            }
        } catch (Exception e) {
        }

    }

    /**
     * TO check whether user is login or not
     */
    private boolean checkingForLogin() {
        // Reads the isLoggedIn preference with false as default, so a device with no stored flag
        // is sent to login.
        return CUtils.getBooleanData(this, "isLoggedIn", false);
    }

    /**
     * This method is used to set the layout ref.
     */
    private void setLayRef() {
        // Each toolbar button gets its own ButtonClickListener instance; the listener dispatches
        // on the clicked view's id.
        tvAppName = (ContastyTextView) findViewById(R.id.tvAppName);
        imgAppName = (ImageView) findViewById(R.id.imgAppName);
        btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new ButtonClickListener());
        btnSetting=(Button)findViewById(R.id.btnsetting);
        btnSetting.setOnClickListener(new ButtonClickListener());
        btnMore = (Button) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new ButtonClickListener());
    }

    /**
     * This method is used to click listener of more option button.
     */
    private void onButtonMoreOptionClicked() {
        // Diagnostic logs of the screen code and both profile ids that decide which popup items
        // appear.
        Log.i("Home", "CConstantVariables.currentScreenOfUser => " + CConstantVariables.currentScreenOfUser);
        Log.i("Home", "CConstantVariables.Voting_Screen => 8");
        Log.i("Home", "Created_Contest_USER_PROFILE_ID => " + CConstantVariables.Created_Contest_USER_PROFILE_ID);
        Log.i("Home", "USER_PROFILE_ID => " + CUtils.getStringData(Home.this, "fbnumid", ""));

        // Wrapping the context in the PopupMenu style makes the popup take that theme, not the
        // activity's.
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu menu = new PopupMenu(wrapper, btnMore);
        // Items depend on the current screen. Voting adds save-image, plus who-voted for the
        // owner. The create screen adds only settings, and any other screen adds only save-image.
        if(CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_save_image));
            // Only the contest owner sees who voted.
            if (CConstantVariables.Created_Contest_USER_PROFILE_ID.equals(CUtils.getStringData(Home.this, "fbnumid", ""))) {
                menu.getMenu().add(getResources().getString(R.string.pop_up_menu_who_voted_my_app));
            }
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.CreateContest_Screen) {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_settings));
        } else {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_save_image));
        }
        // Items are told apart by their title text compared with the current resource strings, so
        // the titles must come from the same resources the menu was filled with.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals(getResources().getString(R.string.pop_up_menu_save_image))) {
                    callFragmentToSaveImage();
                } else if (item.getTitle().equals(getResources().getString(R.string.pop_up_menu_rate_app))) {
                    CUtils.showRatingBarDialog(Home.this);
                } else if (item.getTitle().equals(getResources().getString(R.string.pop_up_menu_settings))) {
                    CUtils.showSecurityLevelDialog(Home.this);
                }else if (item.getTitle().equals(getResources().getString(R.string.pop_up_menu_who_voted_my_app))) {
                    // Position 7 is the voters screen; setFragmentLayout sets only navigationPath
                    // slot 4 for it, so back can return to the voting screen.
                    whoVotedMyApp(7);
                }


                // Returning true marks the click as handled for every item.
                return true;
            }
        });
        menu.show();
    }
    /*Call this method when click on Who Voted My App option.*/
    @Override
    public void whoVotedMyApp(int number) {
        // The number is passed through unchanged as a setFragmentLayout position code.
        setFragmentLayout(number);
    }

    /* Call this method to load the voting contest screen */
    @Override
    public void loadContest(String contestURL) {
        // Position 2 takes its URL from CConstantVariables.nextContestURL, or from the saved
        // contestUrlForVote preference when that is null.
        setFragmentLayout(2);
    }

    /**
     * This method is click listener when Create Contest button clicked on a popup screen.
     */
    @Override
    public void sendToCreateContestScreen() {
        // Position 1 shows the create fragment and resets navigationPath slots 2 to 4.
        setFragmentLayout(1);
    }

    /**
     * Invoke the Android application invitation screen.
     */
    @Override
    public void appInviteInvitation() {
        // To open Contasty App Invite screen.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .build();
        // The result comes back to onActivityResult under REQUEST_INVITE, where sent ids are
        // counted or a failure message is shown.
        startActivityForResult(intent, REQUEST_INVITE);
    }


    /**
     * This method calls in MenuItem.OnMenuItemClickListener.
     */
    private void callFragmentToSaveImage() {

        // Finds the fragment by the tag setFragmentLayout gave it. The share screen is served by
        // Frag_create under createContestFrag. Other screen codes do nothing, and the fragment
        // must be present for the two handled codes.
        FragmentManager fm = getSupportFragmentManager();
        if (CConstantVariables.currentScreenOfUser == CConstantVariables.ShareContest_Screen) {
            Frag_create frag = (Frag_create) fm.findFragmentByTag(createContestFrag);
            frag.saveImageToShare();
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
            Frag_voting_contest frag = (Frag_voting_contest) fm.findFragmentByTag(votingContestFrag);
            frag.saveImageToShare();
        }
    }


    /**
     * This method calls when share button Clicked.
     */

    private void onButtonShareClicked() {

        // Same lookup as callFragmentToSaveImage; each fragment is asked to share with an empty
        // string argument.
        FragmentManager fm = getSupportFragmentManager();
        if (CConstantVariables.currentScreenOfUser == CConstantVariables.ShareContest_Screen) {
            Frag_create frag = (Frag_create) fm.findFragmentByTag(createContestFrag);
            frag.shareOnSocialSite("");
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
            Frag_voting_contest frag = (Frag_voting_contest) fm.findFragmentByTag(votingContestFrag);
            frag.shareOnSocialSite("");
        }
    }

    /**
     * Make visible the share button on each toolbar.
     * @param data
     */
    @Override
    public void shareButtonVisibility(boolean data) {
        // true on the create screen shows only settings; true on any other screen shows share and
        // more. false hides all three buttons.
        try {
            if (data) {
                if(CConstantVariables.currentScreenOfUser==CConstantVariables.CreateContest_Screen){
                    btnShare.setVisibility(View.GONE);
                    btnSetting.setVisibility(View.VISIBLE);
                    btnMore.setVisibility(View.GONE);

                }else {
                    btnSetting.setVisibility(View.GONE);
                    btnShare.setVisibility(View.VISIBLE);
                    btnMore.setVisibility(View.VISIBLE);
                }
            } else {
                btnSetting.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
                btnMore.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Open the voting contest screen.
     *
     * @param pos
     */
    @Override
    public void setLayout(int pos) {
        // Every call opens the voting screen through position 2, whatever pos holds.
        setFragmentLayout(2);
    }

    /**
     * This click listener load different contest list screen when any options are selected by the user.
     * @param pos
     */
    @Override
    public void onDrawerRecyclerViewListItemClicked(int pos) {
        // Drawer rows pass position codes that index fragments and select a branch in
        // setFragmentLayout.
        setFragmentLayout(pos);
    }

    @Override
    public void onMyContest() {
    }

    @Override
    public void onContestIvoted() {
    }

    @Override
    public void onPopularContest() {
    }

    /**
     * Set the layout to voting contest for the given contest url
     * @param url
     */
    public void setFragmentLayout(String url) {

        // Puts the URL straight into the fragment's url argument, bypassing the contestUrlForVote
        // preference that position 2 reads.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;   // Voting contest screen
        // Cleared so a later position-2 load does not reuse a stale next-contest URL. navigationPath is
        // left as it is.
        CConstantVariables.nextContestURL = null;
        Fragment frag = new Frag_voting_contest();
        frag.setArguments(bundle);

        // Tagged votingContestFrag so the save-image, share and language handlers can find it;
        // added to the back stack so back returns to the previous screen.
        frgTransaction.replace(R.id.mainFragmentHolder, frag, votingContestFrag);
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();
    }


    /**
     * This method decides which fragment layout need to set on the main screen.
     * @param pos
     */
    private void setFragmentLayout(int pos) {

        // Each branch replaces the holder fragment and updates navigationPath; doActionOnBackPress
        // later reads those slots to choose where back goes.
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();

        // navigationPath holds the screens passed through: [1] is the list screen the user came from,
        // [2] is the share screen (6), [3] is voting (8) and [4] is voters (13). The codes follow
        // the currentScreenOfUser numbering. Top-level screens zero the deeper slots.
        if (pos == 1) {
            // Tagged createContestFrag so handleBackButtonForCreateFragment and the share handlers
            // can find the create fragment.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), createContestFrag);

            CConstantVariables.navigationPath[1] = CConstantVariables.CreateContest_Screen; //Create

            CConstantVariables.navigationPath[2] = 0; //Share
            CConstantVariables.navigationPath[3] = 0;  //Voting
            CConstantVariables.navigationPath[4] = 0;  //Score
        } else if (pos == 0) {
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), myContestFrag);
            CConstantVariables.navigationPath[1] = CConstantVariables.MyContest_Screen;
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        } else if (pos == 2) {
            // URL choice: if nextContestURL is "abc", the bundle carries "abc" and the static is
            // cleared; if it is null, the saved contestUrlForVote (default empty) is used.
            Bundle bundle = new Bundle();
            if (CConstantVariables.nextContestURL == null) {
                bundle.putString("url", CUtils.getStringData(Home.this, "contestUrlForVote", ""));
            } else {
                bundle.putString("url", CConstantVariables.nextContestURL);
            }
            Fragment frag = new Frag_voting_contest();
            frag.setArguments(bundle);
            // Among the position codes, only 2 sets currentScreenOfUser in this method; the other
            // positions leave it unchanged here.
            CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;   // Voting contest screen
            // Cleared after it is read, so the next position-2 load falls back to the saved
            // preference unless a new URL is set.
            CConstantVariables.nextContestURL = null;
            frgTransaction.replace(R.id.mainFragmentHolder, frag, votingContestFrag);
            // Slots 1 and 2 are kept, so back from voting can still reach the list or share screen
            // it was opened from; slot 4 is cleared because voters is no longer on top.
            CConstantVariables.navigationPath[3] = CConstantVariables.Voting_Screen;
            CConstantVariables.navigationPath[4] = 0;
        } else if (pos == 3) {
            Bundle bundle = new Bundle();
            // The Frag_create instance receives backToSharedContest = 1 as an argument.
            bundle.putInt("backToSharedContest", 1);
            Fragment frag = new Frag_create();
            frag.setArguments(bundle);
            // No navigationPath slot is touched, so the existing path is kept when returning to the
            // shared contest.
            frgTransaction.replace(R.id.mainFragmentHolder, frag, createContestFrag);
        }
        else if (pos == 4) {
            // Leaderboard position; like the other list screens it records itself in slot 1 and
            // zeroes slots 2 to 4.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), scoreContestFrag);
            CConstantVariables.navigationPath[1] = CConstantVariables.Score_Screen; // Score Fragment
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        }/* Popular Contest fragment */
        else if (pos == 5) {
            // Trending list position; the slot-1 code lets back from voting return here through
            // position 5.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), popularContestFrag);
            CConstantVariables.navigationPath[1] = CConstantVariables.Popular_Contest_Screen;
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        }
        /* Which user contest i voted List Contest fragment */
        else if (pos == 6) {
            // Contests-I-voted position; back from voting returns here through position 6.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), iVotedContestFrag);
            CConstantVariables.navigationPath[1] = CConstantVariables.I_Voted_Screen;
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        }
        /* Who voted my App Contest fragment */
        else if (pos == 7) {
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), iWhoVotedMyContest);
            // Only slot 4 is written, so slots 1 to 3 survive and back from voters can return to
            // voting when slot 3 holds the voting code.
            CConstantVariables.navigationPath[4] = CConstantVariables.Who_Voted_My_Contest_Screen;
        }
        /* New Created Contest List Fragment.*/
        else if(pos==8){
            // The new-contests list is the root: with every slot zero, doActionOnBackPress asks
            // for a second press before exiting.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), newContestFrag);
            CConstantVariables.navigationPath[1] = 0;
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        }/* Friends Contest List. */
        else if(pos==9){
            // Friends-contest position; back from voting returns here through position 9.
            frgTransaction.replace(R.id.mainFragmentHolder, Fragment.instantiate(this, fragments[pos]), friendsContestFrag);
            CConstantVariables.navigationPath[1] = CConstantVariables.Friends_Contest_Screen;
            CConstantVariables.navigationPath[2] = 0;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
        }
        // Every call, whatever pos, adds its transaction to the back stack, so one back press
        // undoes one screen switch.
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();
    }

    /* Feedback button clicked*/
    @Override
    public void onFeedbackButtonClicked() {
        // Feedback opens in its own activity; Home stays underneath.
        Intent goToFeedBack = new Intent(this, FeedbackActivity.class);
        startActivity(goToFeedBack);
    }

    /* Logout button clicked */
    @Override
    public void onLogoutButtonClicked() {
        // Logout needs a connection; offline, only a message is shown and the user stays on this
        // screen, still logged in.
        if (CUtils.isConnected(Home.this)) {

            /*
            * clear saved lists.
            * */
            clearData();

            // Lists are cleared first, then Login is opened and this activity finished.
            goToLoginScreen();
        } else {
            CUtils.setMessage(this, getResources().getString(R.string.error_internet_problem));
        }

    }

    /*
    * to clear saved list
    * */
    private void clearData() {
        /*clearing my contest list when user log out*/
        if (CConstantVariables.listMyContestData != null) {
            // Each static list is emptied in place when non-null, so the next user does not see
            // the previous user's data, and item clicks on an empty list take the fallback branch.
            CConstantVariables.listMyContestData.clear();
        }
        /*clearing contests I voted list when user log out*/
        if (CConstantVariables.listIVotedContestData != null) {
            CConstantVariables.listIVotedContestData.clear();
        }
        /*clearing popular contests list when user log out*/
        if (CConstantVariables.listPopularVotesContestData != null) {
            CConstantVariables.listPopularVotesContestData.clear();
        }
        /*clearing friends score list when user log out*/
        if (CConstantVariables.friendsScoreData != null) {
            CConstantVariables.friendsScoreData.clear();
        }

        /*clearing new contest list when user log out*/
        if(CConstantVariables.listNewContestData!=null){
            CConstantVariables.listNewContestData.clear();
        }

        /*clearing friends contest list when user log out*/
        if(CConstantVariables.listFriendsContestData!=null){
            CConstantVariables.listFriendsContestData.clear();
        }

        /*clearing voting data list when user log out*/
        if (CConstantVariables.votingDataList != null) {
            CConstantVariables.votingDataList.clear();
        }

    }

    /* AboutUs button is clicked */
    @Override
    public void onAboutUsButtonClicked() {
        // About Us opens in its own activity; Home stays underneath.
        Intent goToAboutUs = new Intent(this, AboutusActivity.class);
        startActivity(goToAboutUs);
    }

    /*on Starting activity register broadcast for deeplink */
    @Override
    protected void onStart() {
        // Registered on start and unregistered on stop, so the receiver only exists while the
        // activity is visible.
        super.onStart();
        registerDeepLinkReceiver();
    }

    /*on Stop activity unregister broadcast for deeplink */
    @Override
    protected void onStop() {
        // Paired with registerDeepLinkReceiver in onStart.
        super.onStop();

        // Unregister deep link receiver
        unregisterDeepLinkReceiver();
    }

    /*on ActivityResult of an Intent */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, if three invitations are sent with RESULT_OK, the log reports ids.length 3;
        // any other result code shows the send_failed message.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);
        // Check how many invitations were sent and log a message
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                Log.d(TAG, getString(R.string.sent_invitations_fmt, ids.length));
            } else {
                CUtils.setMessage(this, getString(R.string.send_failed));
            }
        }
    }

    /**
     * A new receiver is created on each onStart; it stays null until the first onStart, which is
     * why unregistering checks for null.
     */
    private BroadcastReceiver mDeepLinkReceiver = null;

    /*
    *  Register an invitation callback.
    * */
    private void registerDeepLinkReceiver() {
        // Register an invitation callback.
        mDeepLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppInviteReferral.hasReferral(intent)) {
                }
            }
        };
        // The action comes from a string resource, and LocalBroadcastManager delivers only
        // broadcasts sent inside this app.
        IntentFilter intentFilter = new IntentFilter(getString(R.string.action_deep_link));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeepLinkReceiver, intentFilter);
    }

    /*
    * Unregister the deeplink invitation
    * */
    private void unregisterDeepLinkReceiver() {
        // Unregister deep link receiver
        if (mDeepLinkReceiver != null) {
            // Unregistering a receiver that was never registered is avoided by the null check
            // above.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeepLinkReceiver);
        }
    }

    /*
    *  Launch deeplink activity with the given intent
    * */
    private void launchDeepLinkActivity(Intent intent) {
        // Copies the given intent and retargets the copy at DeepLinkActivity, so its action, data
        // and extras carry over.
        Log.d(TAG, "launchDeepLinkActivity:" + intent);
        Intent newIntent = new Intent(intent).setClass(this, DeepLinkActivity.class);
        startActivity(newIntent);
    }

    /*LeaderBoardButton is clicked */
    @Override
    public void onLeaderBoardButtonClicked() {
        // Leaderboard maps to position 4.
        setFragmentLayout(4);
    }

    @Override
    public void onLanguageChange() {
        // Shows the language picker; the change itself happens in its radio listener.
        showChangeLanguageDialog();
    }


    /**
     * To redeem invite code
     */
    @Override
    public void onRedeemYourCodeClicked() {
        // The invite-code entry screen opens in its own activity.
        Intent redeemInviteCode = new Intent(this, EnterInviteCode.class);
        startActivity(redeemInviteCode);
    }

    /**
     * Load Invite n earn screen.
     */
    @Override
    public void onInviteAndEarnButtonClicked() {
        // The invite-and-earn screen opens in its own activity.
        Intent inviteAndEarn = new Intent(this, InviteAndEarn.class);
        startActivity(inviteAndEarn);
    }

    /* Navigate to the login screen */
    private void goToLoginScreen() {
        // logoutByUser = 1 marks a user-initiated logout; sendToLogin sends no extra. finish
        // removes Home so back from Login cannot return here.
        Intent goToLogin = new Intent(this, Login.class);
        goToLogin.putExtra("logoutByUser", 1); //For we know when logout from app
        startActivity(goToLogin);
        finish();
    }

    /* Navigate to the login screen */
    private void sendToLogin() {
        // Used when no login flag is stored.
        Intent goToLogin = new Intent(this, Login.class);
        startActivity(goToLogin);
        finish();
    }

    @Override
    public void onMyContestRecyclerViewItemClicked(String url) {
        // Delegates to the URL overload, which passes the link straight to the voting fragment.
        setFragmentLayout(url);
    }

    /**
     * Load Voting Screen from different screen by URL Id.
     * @param position
     * @param screen_id
     */
    @Override
    public void onMyContestRecyclerViewItemClicked(int position, int screen_id) {
        // position indexes the list chosen by screen_id and must be below its size. A screen_id
        // with no branch, such as the leaderboard, keeps the empty list.
        Log.i("Home", "Calls voting Screen");

        // An unmatched screen_id leaves this empty list, so the else branch reports a fetch
        // problem and opens the create screen. The ids 7, 10, 11, 15 and 16 are the same codes
        // used in navigationPath[1].
        List<MyContestData> lstData = Collections.emptyList();

        if (screen_id == CConstantVariables.MyContest_Screen)
            lstData = CConstantVariables.listMyContestData;
        /* Load voting screen from contest I voted List*/
        else if (screen_id == CConstantVariables.I_Voted_Screen) {
            lstData = CConstantVariables.listIVotedContestData;
        }
        /* Load voting screen from Popular Contest List */
        else if (screen_id == CConstantVariables.Popular_Contest_Screen) {
            lstData = CConstantVariables.listPopularVotesContestData;
        }
        /* Load voting Screen from Created New Contest List */
        else if(screen_id==CConstantVariables.New_Contest_Screen){
            lstData = CConstantVariables.listNewContestData;
        }else if(screen_id==CConstantVariables.Friends_Contest_Screen){
            lstData = CConstantVariables.listFriendsContestData;
        }

        if (!lstData.isEmpty()) {
            // Stores the chosen contest's URL id where position 2 reads it when nextContestURL is
            // null; for example, position 0 on a list whose first item has url id "abc" opens
            // voting for "abc".
            CUtils.saveStringData(Home.this, "contestUrlForVote", lstData.get(position).getUrlId());
            setFragmentLayout(2);
        } else {
            // An empty list shows an error message and falls back to the create screen at position
            // 1.
            CUtils.setMessage(this, "Sorry, Problem to fetch data.");
            setFragmentLayout(1);
        }
    }


    /**
     * Update tool bar name when create contest button is clicked
     */
    @Override
    public void onCreateContestButtonClickedToUpdateTitle() {
        /**
         * Update action bar title when share contest button clicked
         */
        tvAppName.setVisibility(View.VISIBLE);
        // The logo is hidden and a fixed English title is shown instead of a string resource.
        imgAppName.setVisibility(View.GONE);
        tvAppName.setText("Share Contest");
    }

    /**
     * To handle back button pressed when Side Drawer Open and Close
     */

    @Override
    public void onBackPressed() {

        // HomeNavigationDrawerFragment.isDrawerOpen is a static flag; an open drawer is closed and
        // nothing else happens on that press.
        if (!HomeNavigationDrawerFragment.isDrawerOpen) {
            if (CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
            }

            // Only the create screen gets the unsaved-input check; any other screen takes the
            // default pop, which the back-stack listener then reflects, finishing when the stack
            // runs empty.
            if (CConstantVariables.currentScreenOfUser == CConstantVariables.CreateContest_Screen) {
                /**
                 * To handle when field should not be blank move to main screen
                 */
                handleBackButtonForCreateFragment();

            } else
                super.onBackPressed();
        } else {
            // Closing the drawer uses this back press, leaving the fragment stack untouched.
            drawerFragment.closeDrawer();
        }
    }

    /**
     * To handle back button pressed
     */
    private void handleBackButtonForCreateFragment() {
        // Resets privateContest to "0" and votingFrom to "-1" before leaving when no field was
        // filled or the fragment is absent; typed input triggers the confirmation dialog first.
        Frag_create frag = (Frag_create) getSupportFragmentManager().findFragmentByTag(createContestFrag);
        if (frag != null) {
            if (!frag.isAllFieldsBlank()) {
                /**
                 * If all fields are not blank show alert box before leaving
                 */
                showAlertBox();
            } else {
                /**
                 * If  All Fields Are Blank to navigate main screen without alert
                 */
                CConstantVariables.privateContest = "0";
                CConstantVariables.votingFrom = "-1";
                super.onBackPressed();
            }
        } else {
            /**
             * If frag is null
             */
            CConstantVariables.privateContest = "0";
            CConstantVariables.votingFrom = "-1";
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets inviteFriendsFromContactsLayout to 1 whenever Home is destroyed.
        CConstantVariables.inviteFriendsFromContactsLayout = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * To change Language of the layout item
     */
    public void setFragmentWhenLanguageSelected() {

        // After a locale switch, the create, share and voting fragments reload their own texts, so
        // those fragments must be present when their screen code is current; list screens only
        // need the toolbar title reset.
        Log.i("Current screnn", "id " + CConstantVariables.currentScreenOfUser);
        if (CConstantVariables.currentScreenOfUser == CConstantVariables.CreateContest_Screen) {
            /*for create contest fragment*/
            Frag_create frag = (Frag_create) getSupportFragmentManager().
                    findFragmentByTag(createContestFrag);
            frag.setData();
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.ShareContest_Screen) {
            // The share screen uses the create fragment, so its title is set here and the fragment
            // refreshes its share data.
            tvAppName.setText(R.string.share_contest_frag);
            /*for share contest fragment*/
            Frag_create frag = (Frag_create) getSupportFragmentManager().
                    findFragmentByTag(createContestFrag);
            frag.setShareScreenData();
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.MyContest_Screen) {
            tvAppName.setText(R.string.my_contest_frag);/*for my contest fragment*/
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
           /*for voting contest fragment*/
            Frag_voting_contest frag = (Frag_voting_contest) getSupportFragmentManager().
                    findFragmentByTag(votingContestFrag);
            frag.setVotingFragData();
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Score_Screen) {
             /*for score board fragment*/
            tvAppName.setText(R.string.scoreboard_frag);
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Popular_Contest_Screen) {
            /*for popular contests fragment*/
            tvAppName.setText(R.string.trending_contest_frag);
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.I_Voted_Screen) {
            /*for contests I voted fragment*/
            tvAppName.setText(R.string.contests_i_voted_frag);
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.Who_Voted_My_Contest_Screen) {
            /*for voters fragment*/
            tvAppName.setText(R.string.voters_frag);
        }else if(CConstantVariables.currentScreenOfUser==CConstantVariables.New_Contest_Screen){
            tvAppName.setText(R.string.new_contests_frag);
        }else if(CConstantVariables.currentScreenOfUser==CConstantVariables.Friends_Contest_Screen){
            tvAppName.setText(R.string.friends_contests_frag);

        }
    }

    /**
     * To show Radio Button for changing dialog
     */
    private void showChangeLanguageDialog() {

        // Inflated with a null parent because the view goes into an AlertDialog, which supplies
        // its own container.
        View dialogLayout = getLayoutInflater().inflate(R.layout.language_change_dialog_layout, null);
        RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
        RadioButton hindi = (RadioButton) dialogLayout.findViewById(R.id.hindi);
        RadioButton english = (RadioButton) dialogLayout.findViewById(R.id.english);
     /*get language from shared pref*/
        if (CUtils.getStringData(this, getResources().getString(R.string.langPref), "en")
                .equals("en")) {
            // Any stored value other than "en" checks Hindi. These calls run before the listener
            // is attached, so the preselection does not trigger a language change.
            english.setChecked(true);
        } else {
            hindi.setChecked(true);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch logs an analytics event, switches the locale, rebuilds the drawer
                // adapter so its rows use the new strings, refreshes the current screen, then
                // closes the dialog.
                if (checkedId == R.id.hindi) {
                      /*Google Analytics*/
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("language")
                            .setAction("hindi")
                            .build());
                /*method to change language*/
                    CUtils.changeLang(Home.this, "hi");
                     /*Change Drawer Language*/
                    HomeNavigationDrawerFragment frag = (HomeNavigationDrawerFragment)
                            getSupportFragmentManager().findFragmentById(R.id.myDrawerFrag);
                    // The drawer is fetched again by id instead of using drawerFragment; both
                    // point at the fragment in myDrawerFrag.
                    frag.setHomeNavigationAdapter();
                /*Change fragment Language*/
                    setFragmentWhenLanguageSelected();
                    // At this point languageDialog holds the dialog created below, so
                    // this closes it after the switch.
                    languageDialog.dismiss();
                } else if (checkedId == R.id.english) {
                      /*Google Analytics*/
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("language")
                            .setAction("english")
                            .build());
                    // Same steps as the Hindi branch, with locale "en".
                    CUtils.changeLang(Home.this, "en");
                /*Change Drawer Language*/
                    HomeNavigationDrawerFragment frag = (HomeNavigationDrawerFragment)
                            getSupportFragmentManager().findFragmentById(R.id.myDrawerFrag);
                    frag.setHomeNavigationAdapter();
                /*Change fragment Language*/
                    setFragmentWhenLanguageSelected();
                    languageDialog.dismiss();
                }
            }
        });
        // languageDialog is assigned before show, so it is set by the time the user can tap a
        // radio button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout).setCancelable(true);
        languageDialog = builder.create();
        languageDialog.show();
    }

    /*
           * Method on handle back of activity
           * */
    private void doActionOnBackPress() {
        // Checks the deepest slot first. Path [_, MyContest, 0, Voting, Voters] has slot 4 set and
        // slot 3 on voting, so back opens position 2. Path [_, MyContest, 0, Voting, 0] falls to
        // slot 3, and slot 1 picks position 0.
        if (CConstantVariables.navigationPath[4] != 0) {
            if (CConstantVariables.navigationPath[3] == CConstantVariables.Voting_Screen) {
                setFragmentLayout(2);
            } else
                setFragmentLayout(8);
        } else if (CConstantVariables.navigationPath[3] != 0) {
            // A share screen under voting goes back to share through position 3, which leaves the
            // path untouched; with slots 1 and 2 both zero the voting screen came from the root
            // list, position 8.
            if (CConstantVariables.navigationPath[2] == CConstantVariables.ShareContest_Screen)
                setFragmentLayout(3);
            else if(CConstantVariables.navigationPath[2] == 0 && CConstantVariables.navigationPath[1] == 0){
                setFragmentLayout(8);
            }
            else if (CConstantVariables.navigationPath[1] == CConstantVariables.CreateContest_Screen) {
                setFragmentLayout(1);
            } else if (CConstantVariables.navigationPath[1] == CConstantVariables.MyContest_Screen) {
                setFragmentLayout(0);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.Popular_Contest_Screen) {
                setFragmentLayout(5);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.I_Voted_Screen) {
                setFragmentLayout(6);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.Friends_Contest_Screen) {
                setFragmentLayout(9);
            }
            else setFragmentLayout(8);
        } else if (CConstantVariables.navigationPath[2] == CConstantVariables.ShareContest_Screen) {
            // Back from share with no voting above it returns to the list recorded in slot 1; an
            // unknown code goes to position 8.
            if (CConstantVariables.navigationPath[1] == CConstantVariables.CreateContest_Screen) {
                setFragmentLayout(1);
            } else if (CConstantVariables.navigationPath[1] == CConstantVariables.MyContest_Screen) {
                setFragmentLayout(0);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.Popular_Contest_Screen) {
                setFragmentLayout(5);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.I_Voted_Screen) {
                setFragmentLayout(6);
            }else if (CConstantVariables.navigationPath[1] == CConstantVariables.Friends_Contest_Screen) {
                setFragmentLayout(9);
            }
            else setFragmentLayout(8);
        } else if (CConstantVariables.navigationPath[1] != 0) {
            // From a first-level screen back goes to the root list, except on the create screen
            // with typed input, where the leave dialog is shown instead.
            if (CConstantVariables.currentScreenOfUser == CConstantVariables.CreateContest_Screen) {
                Frag_create frag = (Frag_create) getSupportFragmentManager().
                        findFragmentByTag(createContestFrag);
                if (!frag.isAllFieldsBlank()) {
                    showAlertBox();
                } else {
                    setFragmentLayout(8);
                }
            } else
                setFragmentLayout(8);
        } else {
            // With every slot zero the user is on the root. The first press shows a message and
            // arms the flag, and a second press within 2000 ms exits through the default handling.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                CUtils.setMessage(this, "Please click BACK again to exit");
                doubleBackToExitPressedOnce = true;
                // The Handler is created on the UI thread, so the reset runs there after the delay
                // and disarms the exit.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Show alert before leaving the create contest fragment
     */
    private void showAlertBox() {

        // Builds a confirmation dialog from custom_alert_layout; Yes leaves the screen, No only
        // closes the dialog.
        try {
            View dialogLayout = getLayoutInflater().inflate(R.layout.custom_alert_layout, null);
            final Button yesButton = (Button) dialogLayout.findViewById(R.id.alert_yes);
            final Button noButton = (Button) dialogLayout.findViewById(R.id.alert_no);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout).setCancelable(true);
            final AlertDialog leaveDialog = builder.create();
            // A transparent window background lets the custom layout's own background show;
            // getWindow is called after create, once the dialog has a window.
            leaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            leaveDialog.show();
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveDialog.dismiss();
                    // Calls the Activity implementation directly, skipping Home's override, so the
                    // create-screen check does not reopen this dialog.
                    Home.super.onBackPressed();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveDialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * This Click Listener handle the toolbar button click.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. Share and more go through the current-screen
            // handlers, setting opens the security-level dialog directly, and any other id is
            // ignored.
            switch (view.getId()) {
                case R.id.btnShare:
                    onButtonShareClicked();
                    break;

                case R.id.btnMore:
                    onButtonMoreOptionClicked();
                    break;
                case R.id.btnsetting:
                    CUtils.showSecurityLevelDialog(Home.this);
                    break;
                default:
                    break;
            }
        }
    }

}
