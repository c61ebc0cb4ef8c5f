/*
 * Hosts the app's main screen: a toolbar, a navigation drawer fragment declared in the layout, and
 * one container (mainFragmentHolder) whose content fragment is swapped in response to callbacks
 * from the drawer and the content fragments. Navigation state is shared with those fragments
 * through static fields on CConstantVariables, such as currentFragMent, currentScreenOfUser,
 * selectedFragment and isBackPressed. Several methods read these fields to decide which fragment
 * tag to look up and which path to take. On first creation onCreate adds a Frag_home and may then
 * stack a voting or profile screen on top of it, chosen from the launch intent. Language changes,
 * logout and back presses all work through the same container and the same shared static state.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.zalratec.contasty.R;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.misc.ActionTabsViewPagerAdapter;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.ui.fragment.Frag_my_contest;
import com.zalratec.contasty.ui.fragment.Frag_others_profile;
import com.zalratec.contasty.ui.fragment.Frag_popular_contests;
import com.zalratec.contasty.ui.fragment.Frag_score_contest;
import com.zalratec.contasty.ui.fragment.Frag_voted_contest;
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

import java.util.Stack;

/**
 * Receives callbacks from the drawer and content fragments through the implemented interfaces and
 * turns them into fragment transactions on the mainFragmentHolder container or into launches of
 * other activities.
 */
public class MainActivity extends ActionBarActivity implements IHome, IHomeNavigationDrawerFragment, IMyContest,
        ICreateContest, IVotingContest, IScoreContest, IVotedContest, IPopularContest, IWhoVotedMyContest,
        INewContest, IFriendsContest {

    private Toolbar app_bar;
    HomeNavigationDrawerFragment drawerFragment = null;
    /**
     * Set to this instance in onCreate, so it refers to the most recently created MainActivity and
     * lets other code reach it statically.
     */
    public static Activity main;
    ContastyTextView tvAppName;
    /**
     * Request code that appInviteInvitation passes to startActivityForResult with the invitation
     * intent.
     */
    private static final int REQUEST_INVITE = 0;
    /**
     * Kept as a field so the radio group listener in showChangeLanguageDialog can dismiss the
     * dialog it belongs to.
     */
    AlertDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        main = this;
        tvAppName = (ContastyTextView) findViewById(R.id.tvAppName);
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        // The drawer fragment is declared in the layout, so it is found by id rather than added in
        // a transaction; setup then binds it to the DrawerLayout and the toolbar.
        drawerFragment = (HomeNavigationDrawerFragment) getSupportFragmentManager().
                findFragmentById(R.id.myDrawerFrag);
        drawerFragment.setup(R.id.myDrawerFrag, (DrawerLayout) findViewById(R.id.drawer_layout), app_bar);

        Intent intent = getIntent();
        // The SelectedFragment extra picks the starting home page index; it stays 0 when the extra
        // is absent.
        int fromNotification = 0;
        if (intent != null) {
            fromNotification = intent.getIntExtra("SelectedFragment", 0);
        }

        // A recreated activity (e.g. after a rotation) gets its fragments and back stack back
        // from the fragment manager, so nothing below is added again.
        if (savedInstanceState != null) {
            return;
        }
        // Adds Frag_home without a back-stack entry, so it sits at the bottom of the stack; the
        // voting and profile screens opened below replace it with a back-stack entry, so pressing
        // back returns to home.
        setFragmentLayout(fromNotification);

        // Only the first source present is used, checked in this order: data URI, then the "url"
        // extra, then "UserProfileId". For example, an intent carrying both a data URI and a "url"
        // extra opens the voting screen for the data URI.
        if (intent.getData() != null) {
            String sharedUrlLink = getIntent().getData().toString();
            setFragmentLayout(sharedUrlLink);
        } else if (intent.getStringExtra("url") != null)

        {
            String sharedUrlLink = intent.getStringExtra("url");
            setFragmentLayout(sharedUrlLink);
        } else if (intent.getStringExtra("UserProfileId") != null) {
            // When the requested profile id matches the stored "fbnumid" value, page 4 of the home
            // screen is shown through setFragmentLayout(4). Any other id is written to the shared
            // static profileId before Frag_others_profile replaces the container.
            if (intent.getStringExtra("UserProfileId").equals(CUtils.getStringData(this, "fbnumid", ""))) {
                setFragmentLayout(4);
            } else {
                CConstantVariables.profileId = intent.getStringExtra("UserProfileId");
                setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
            }
        }
    }

    /**
     * Returns the drawer fragment found in onCreate; the field is null until onCreate has run.
     */
    public HomeNavigationDrawerFragment getDrawerLayout() {

        return drawerFragment;
    }

    /**
     * Every call resets the shared privateContest to "0" and votingFrom to "-1", even when the
     * button is being hidden. changeTitle and setTitleVisiblity call this on each title change. A
     * click on the button opens the security level dialog.
     */
    public void  setsettingButtonVisiblity(int visiblity) {
        CConstantVariables.privateContest="0";
        CConstantVariables.votingFrom="-1";
        Button btnSetting = (Button) findViewById(R.id.btnsetting);
        btnSetting.setVisibility(visiblity);
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CUtils.showSecurityLevelDialog(MainActivity.this);
            }
        });
    }

    /**
     * Shows or hides the share and more buttons together. The share click looks up
     * Frag_voting_contest by its tag, so it acts on whichever voting fragment currently holds that
     * tag.
     */
    public void setShareButtionVisiblity(int visiblity) {
        Button btnShare = (Button) findViewById(R.id.btnShare);
        Button btnMore = (Button) findViewById(R.id.btnMore);
        btnShare.setVisibility(visiblity);
        btnMore.setVisibility(visiblity);
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Frag_voting_contest frag = (Frag_voting_contest) getSupportFragmentManager().
                        findFragmentByTag(CConstantVariables.votingContestFrag);
                frag.shareOnSocialSite("");
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonMoreOptionClicked(btnMore);
            }
        });
    }


    @Override
    public void setLayout(int ScreenCount) {
        // When the current fragment name ends with "Frag_home", the existing home fragment
        // switches to page ScreenCount in place. Otherwise a new Frag_home opened on that page
        // replaces the container with a back-stack entry.
        if (CConstantVariables.currentFragMent.endsWith("Frag_home")) {
            Frag_home frag = (Frag_home) getSupportFragmentManager().
                    findFragmentByTag(CConstantVariables.homeFrag);
            frag.setFragment(ScreenCount);
        } else {
            replaceFragment(ScreenCount);
        }
    }

    @Override
    public void onDrawerRecyclerViewListItemClicked(int position) {
    }

    @Override
    public void onMyContest() {
        setFragment(new Frag_my_contest(), CConstantVariables.myContestFrag);
    }

    @Override
    public void onContestIvoted() {
        setFragment(new Frag_voted_contest(), CConstantVariables.iVotedContestFrag);
    }

    @Override
    public void onPopularContest() {
        setFragment(new Frag_popular_contests(), CConstantVariables.popularContestFrag);
    }

    @Override
    public void onFeedbackButtonClicked() {
        Intent goToSubmitFeedbackScreen = new Intent(this, FeedbackActivity.class);
        startActivity(goToSubmitFeedbackScreen);
    }

    @Override
    public void onLogoutButtonClicked() {
        // Logout happens only with a connection. Otherwise an error message is shown and nothing
        // is cleared. The shared lists are emptied before Login starts.
        if (CUtils.isConnected(this)) {
            clearData();
            goToLoginScreen();
        } else {
            CUtils.setMessage(this, getResources().getString(R.string.error_internet_problem));
        }
    }


    @Override
    public void onAboutUsButtonClicked() {
        Intent goToSubmitFeedbackScreen = new Intent(this, AboutusActivity.class);
        startActivity(goToSubmitFeedbackScreen);
    }


    @Override
    public void onLeaderBoardButtonClicked() {
    }

    @Override
    public void onCreateContestButtonClickedToUpdateTitle() {

    }

    @Override
    public void onLanguageChange() {
        showChangeLanguageDialog();
    }

    @Override
    public void onInviteAndEarnButtonClicked() {
        Intent goTOInviteAndEarnScreen = new Intent(this, InviteAndEarn.class);
        startActivity(goTOInviteAndEarnScreen);
    }

    @Override
    public void onRedeemYourCodeClicked() {
        Intent goToSubmitInviteCodeScreen = new Intent(this, EnterInviteCode.class);
        startActivity(goToSubmitInviteCodeScreen);
    }

    @Override
    public void onMyContestRecyclerViewItemClicked(int position, int screenCount) {

    }


    private void onButtonMoreOptionClicked(Button btnMore) {
        // The popup is themed by wrapping this context in the PopupMenu style instead of changing
        // the activity theme.
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu menu = new PopupMenu(wrapper, btnMore);

        // The voting screen and any unlisted screen both get a "save image" item, while the create
        // contest screen gets "settings" instead.
        if (CConstantVariables.currentScreenOfUser == CConstantVariables.Voting_Screen) {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_save_image));
        } else if (CConstantVariables.currentScreenOfUser == CConstantVariables.CreateContest_Screen) {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_settings));
        } else {
            menu.getMenu().add(getResources().getString(R.string.pop_up_menu_save_image));
        }


        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // Items are added without ids, so they are told apart by their title text in the
                // current language. Only the save image item triggers an action; every click is
                // reported as handled by returning true.
                if (item.getTitle().equals(getResources().getString(R.string.pop_up_menu_save_image))) {
                    callFragmentToSaveImage();
                }
                return true;
            }
        });
        menu.show();

    }

    private void callFragmentToSaveImage() {
        // Looks up the voting fragment by its tag and asks it to save the shown image.
        Frag_voting_contest frag = (Frag_voting_contest) getSupportFragmentManager().
                findFragmentByTag(CConstantVariables.votingContestFrag);
        frag.saveImageToShare();
    }

    @Override
    public void shareButtonVisibility(boolean btnVisibility) {

    }

    @Override
    public void whoVotedMyApp(int daysIvotedMyApp) {

    }

    @Override
    public void loadContest(String URL) {


    }

    @Override
    public void onMyContestRecyclerViewItemClicked(String url) {
        setFragmentLayout(url);

    }

    @Override
    public void sendToCreateContestScreen() {
        // Reaches into the home fragment's view for its ViewPager, puts a new Frag_score_contest
        // into the adapter, notifies it, then moves to page index 2. The home fragment's view must
        // already exist for this to work.
        Frag_home frag = (Frag_home) getSupportFragmentManager().
                findFragmentByTag(CConstantVariables.homeFrag);
        ViewPager viewPager = (ViewPager) frag.getView().findViewById(R.id.viewpager);
        ((ActionTabsViewPagerAdapter) viewPager.getAdapter()).updateItem(new Frag_score_contest());
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(2);
    }


    /**
     * general method to share and invite contest
     */
    @Override
    public void appInviteInvitation() {
        // Builds the invitation from string resources (title, message and deep link) and starts it
        // for a result tagged with REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);

    }


    private void goToLoginScreen() {
        // logoutByUser=1 tells Login the user signed out. finish() removes this activity, so back
        // from the login screen does not return here.
        Intent goToLogin = new Intent(this, Login.class);
        goToLogin.putExtra("logoutByUser", 1);
        startActivity(goToLogin);
        finish();
    }


    /**
     * Empties each shared static list that exists and skips any that are null. selectedFragment is
     * reset to 0, so the next session starts on the first home page.
     */
    private void clearData() {
        if (CConstantVariables.listMyContestData != null) {
            CConstantVariables.listMyContestData.clear();
        }
        if (CConstantVariables.listIVotedContestData != null) {
            CConstantVariables.listIVotedContestData.clear();
        }
        if (CConstantVariables.listPopularVotesContestData != null) {
            CConstantVariables.listPopularVotesContestData.clear();
        }

        if (CConstantVariables.friendsScoreData != null) {
            CConstantVariables.friendsScoreData.clear();
        }

        if (CConstantVariables.listNewContestData != null) {
            CConstantVariables.listNewContestData.clear();
        }

        if (CConstantVariables.listFriendsContestData != null) {
            CConstantVariables.listFriendsContestData.clear();
        }

        if (CConstantVariables.votingDataList != null) {
            CConstantVariables.votingDataList.clear();
        }

        CConstantVariables.selectedFragment = 0;

    }


    /**
     * Swaps the logo image for a text title. The settings button is shown only when the message
     * equals the create_contest string in the current language; any other title hides it.
     */
    public void changeTitle(String Message) {
        TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
        ImageView imgAppName = (ImageView) findViewById(R.id.imgAppName);
        tvAppName.setVisibility(View.VISIBLE);
        imgAppName.setVisibility(View.GONE);
        tvAppName.setText(Message);

        if (Message.equals(getResources().getString(R.string.create_contest))) {
            setsettingButtonVisiblity(View.VISIBLE);
        } else {
            setsettingButtonVisiblity(View.GONE);
        }
    }

    /**
     * Reverses changeTitle: the logo image returns, the text title is hidden, and the settings
     * button is hidden too.
     */
    public void setTitleVisiblity() {
        TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
        ImageView imgAppName = (ImageView) findViewById(R.id.imgAppName);
        tvAppName.setVisibility(View.GONE);
        imgAppName.setVisibility(View.VISIBLE);
        setsettingButtonVisiblity(View.GONE);
    }

    /**
     * Opens a new Frag_voting_contest for the given url, replacing the container with a back-stack
     * entry. It first marks the current screen as Voting_Screen, which the more-options menu
     * reads, and clears nextContestURL.
     */
    public void setFragmentLayout(String url) {

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        Fragment frag = new Frag_voting_contest();
        frag.setArguments(bundle);
        CConstantVariables.currentScreenOfUser = CConstantVariables.Voting_Screen;
        CConstantVariables.nextContestURL = null;
        frgTransaction.replace(R.id.mainFragmentHolder, frag, CConstantVariables.votingContestFrag);
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();

    }

    /**
     * Builds a Frag_home on page fragNum with a fresh backStackCount stack seeded with that page;
     * for example, 3 gives a stack holding only 3. Unlike setFragmentLayout(int), it replaces the
     * container and pushes a back-stack entry, so back returns to the previous screen.
     */
    public void replaceFragment(int fragNum) {
        CConstantVariables.isBackPressed = false;
        Bundle bundle = new Bundle();
        bundle.putInt("fragNum", fragNum);
        Frag_home frag = new Frag_home();
        frag.backStackCount = new Stack();
        frag.backStackCount.add(fragNum);
        frag.setArguments(bundle);
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        frgTransaction.replace(R.id.mainFragmentHolder, frag, CConstantVariables.homeFrag);
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();
    }

    /**
     * Same setup as replaceFragment, but the fragment is added without a back-stack entry. It is
     * used on first creation and for the own-profile case in onCreate.
     */
    public void setFragmentLayout(int fragNum) {

        CConstantVariables.isBackPressed = false;
        Bundle bundle = new Bundle();
        bundle.putInt("fragNum", fragNum);
        Frag_home frag = new Frag_home();
        frag.backStackCount = new Stack();
        frag.backStackCount.add(fragNum);
        frag.setArguments(bundle);
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        frgTransaction.add(R.id.mainFragmentHolder, frag, CConstantVariables.homeFrag);
        frgTransaction.commit();
    }

    /**
     * Shared by the drawer callbacks: it replaces the container content under the given tag and
     * pushes a back-stack entry, so back restores the previous screen.
     */
    public void setFragment(Fragment fragment, String tag) {
        FragmentTransaction frgTransaction = getSupportFragmentManager().beginTransaction();
        frgTransaction.replace(R.id.mainFragmentHolder, fragment, tag);
        frgTransaction.addToBackStack(null);
        frgTransaction.commit();

    }

    /**
     * Removes the fragment in its own transaction, then pops the back stack, which the fragment
     * manager performs asynchronously. The context must be a MainActivity, otherwise the cast
     * throws ClassCastException.
     */
    public void removeFragmentFromStack(Context context, Fragment fragment) {
        FragmentManager manager = ((MainActivity) context).getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove(fragment);
        trans.commit();
        manager.popBackStack();
        CConstantVariables.isBackPressed = false;
    }

    private void showChangeLanguageDialog() {
        View layout = getLayoutInflater().inflate(R.layout.language_change_dialog_layout, null);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        RadioButton hindi = (RadioButton) layout.findViewById(R.id.hindi);
        RadioButton english = (RadioButton) layout.findViewById(R.id.english);
        // The stored language preference defaults to "en"; any other stored value checks the Hindi
        // button.
        String lang = CUtils.getStringData(this, getResources().getString(R.string.langPref), "en");
        if (lang.equals("en")) {
            english.setChecked(true);
        } else {
            hindi.setChecked(true);
        }
        // Picking an option refreshes the UI in that language and closes the dialog. Tapping the
        // option that is already checked fires no change, so the dialog stays open until it is
        // cancelled.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.hindi) {
                    reFreshViewpagerOnLanguageChange("hi");
                } else if (checkedId == R.id.english) {
                    reFreshViewpagerOnLanguageChange("en");

                }
                // languageDialog is assigned below, before show(). The listener can only fire
                // after that, so the field is set by then.
                languageDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout).setCancelable(true);
        languageDialog = builder.create();
        languageDialog.show();
    }

    private void reFreshViewpagerOnLanguageChange(String lang) {
        // Records the choice as an analytics event under the "language" category before applying
        // it.
        MyApplication.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("language").setAction(lang.equals("hi") ? "hindi" : "english")
                .build());
        // Applies the new language, then rebuilds the drawer adapter so its labels are redrawn in
        // that language.
        CUtils.changeLang(this, lang);
        HomeNavigationDrawerFragment frag = (HomeNavigationDrawerFragment) getSupportFragmentManager().
                findFragmentById(R.id.myDrawerFrag);
        frag.setHomeNavigationAdapter();
        // The listed stand-alone screens are refreshed through setFragmentWhenLanguageSelected.
        // Any other value is treated as the home screen: its pager is notified, and its title is
        // reset from selectedFragment values 1 to 4. A value of 0 leaves the logo title as it is.
        if (CConstantVariables.currentFragMent.equals("Frag_voting") ||
                CConstantVariables.currentFragMent.equals("Frag_my_contest") ||
                CConstantVariables.currentFragMent.equals("Frag_popular_contests")|
                CConstantVariables.currentFragMent.equals("Frag_voted_contest")|
                        CConstantVariables.currentFragMent.equals("Frag_popular_contests")){
            setFragmentWhenLanguageSelected();
        }else {
            Frag_home frag_home = (Frag_home) getSupportFragmentManager().
                    findFragmentByTag(CConstantVariables.homeFrag);
            frag_home.viewPager.getAdapter().notifyDataSetChanged();
            if (CConstantVariables.selectedFragment == 1) {
                changeTitle(getResources().getString(R.string.friends_contests_frag));
            } else if (CConstantVariables.selectedFragment == 2) {
                changeTitle(getResources().getString(R.string.create_contest));
            } else if (CConstantVariables.selectedFragment == 3) {
                changeTitle(getResources().getString(R.string.scoreboard_frag));
            } else if (CConstantVariables.selectedFragment == 4) {
                changeTitle(getResources().getString(R.string.Profile));
            }
        }

    }

    /**
     * Dispatches on currentFragMent. The three list screens reset the toolbar title through their
     * static setTitle(this), and the voting screen reloads its data through setVotingFragData. Any
     * other value does nothing.
     */
    public void setFragmentWhenLanguageSelected(){
        if (CConstantVariables.currentFragMent.equals("Frag_my_contest")) {
            Frag_my_contest frag_my_contest = (Frag_my_contest) getSupportFragmentManager().findFragmentByTag(CConstantVariables.myContestFrag);
            Frag_my_contest.setTitle(this);
        }else if (CConstantVariables.currentFragMent.equals("Frag_voted_contest")) {
            Frag_voted_contest frag_voted_contest = (Frag_voted_contest) getSupportFragmentManager().findFragmentByTag(CConstantVariables.iVotedContestFrag);
            Frag_voted_contest.setTitle(this);
        } else if (CConstantVariables.currentFragMent.equals("Frag_popular_contests")) {
            Frag_popular_contests frag_popular_contests = (Frag_popular_contests) getSupportFragmentManager().findFragmentByTag(CConstantVariables.popularContestFrag);
            Frag_popular_contests.setTitle(this);
        } else if (CConstantVariables.currentFragMent.equals("Frag_voting")) {
            Frag_voting_contest frag = (Frag_voting_contest) getSupportFragmentManager().
                    findFragmentByTag(CConstantVariables.votingContestFrag);
            frag.setVotingFragData();
        }
    }

    @Override
    public void onBackPressed() {
        // Set while back is being handled so the fragments can tell back navigation from other
        // changes.
        CConstantVariables.isBackPressed = true;

        // While the drawer is open, back only closes the drawer and clears the flag.
        if (HomeNavigationDrawerFragment.isDrawerOpen) {
            drawerFragment.closeDrawer();
            CConstantVariables.isBackPressed = false;
        } else {
            FragmentManager fm = getSupportFragmentManager();
            fm.getFragments();
            // On the home screen, Frag_home.onBackpress decides whether the activity's default
            // back runs. The flag is left true on that path. Other screens always take the default
            // back and then clear the flag.
            if (CConstantVariables.currentFragMent.equals("Frag_home")) {
                Frag_home frag_home = (Frag_home) getSupportFragmentManager().
                        findFragmentByTag(CConstantVariables.homeFrag);
                if (frag_home.onBackpress())
                    super.onBackPressed();
            } else {
                super.onBackPressed();
                CConstantVariables.isBackPressed = false;
            }
        }
    }
}
