/*
 * Runs the app's navigation drawer. It fills a RecyclerView with a fixed menu of thirteen entries
 * through HomeNavigationAdapter, and it shows the signed-in user's name, profile picture, coins
 * and rank from saved data. The host activity must call setup, which connects an
 * ActionBarDrawerToggle and the toolbar menu button to the drawer. Each time the drawer opens, the
 * saved user data is copied into the header views again. The static isDrawerOpen flag tracks the
 * drawer's state for other code.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.misc.HomeMenuItemInformation;
import com.zalratec.contasty.misc.HomeNavigationAdapter;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.IHomeNavigationDrawerFragment;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement IHomeNavigationDrawerFragment because onAttach casts it, and it
 * must be a MainActivity for the profile click to switch screens.
 */
public class HomeNavigationDrawerFragment extends Fragment {
    /**
     * Static, so it holds the state from the last open or close event of any instance.
     */
    public static boolean isDrawerOpen = false;
    RecyclerView recyclerView;
    public DrawerLayout mDrawerLayout;
    public View containerView;
    TextView tvProfileName;
    TextView tvCategory, tvCoins;
    ProfilePictureView profilePictureView;
    HomeNavigationAdapter navigationAdapter;
    Activity activity;
    ImageView imageView_rank;
    private IHomeNavigationDrawerFragment iHomeNavigationDrawerFragment;
    String TAG = "HomeNavigationDrawerFragment";
    int previousPosition = -1;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public HomeNavigationDrawerFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement IHomeNavigationDrawerFragment.
        iHomeNavigationDrawerFragment = (IHomeNavigationDrawerFragment) activity;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.lay_home_navigation_drawer_fragment, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
            tvProfileName = (TextView) view.findViewById(R.id.tvProfileName);
            profilePictureView = (ProfilePictureView) view.findViewById(R.id.imgProfile);
            profilePictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer is closed first. Off the home screen, MainActivity is asked to
                    // replace the fragment with screen 4; on the home screen, the existing pager
                    // simply moves to page 4.
                    closeDrawer();
                    if (!CConstantVariables.currentFragMent.equals("Frag_home")) {
                        ((MainActivity) activity).replaceFragment(4);
                    } else {
                        // Relies on currentFragMent being "Frag_home" only while a Frag_home is
                        // registered under the homeFrag tag.
                        Frag_home frag_home = (Frag_home) getFragmentManager().findFragmentByTag(CConstantVariables.homeFrag);
                        frag_home.viewPager.setCurrentItem(4);
                    }
                }
            });
            tvCoins = (TextView) view.findViewById(R.id.tvCoins);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            imageView_rank = (ImageView) view.findViewById(R.id.imageView_rank);
            // The menu entries are built once, when the view is created, from getData.
            setHomeNavigationAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception e) {
            Log.i(TAG, e.getMessage().toString());
        }
        return view;
    }

    /**
     * fragmentId is the id of the drawer's container view in the activity; openDrawer and
     * closeDrawer act on that view. closeDrawer and the menu button both use the fields set here,
     * so setup must run before either is used.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolBar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isDrawerOpen = true;
                // The header is refreshed on every open, so values saved since the last open show
                // up.
                settingProfileNameAndImage();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // fade the toolbar while the drawer slides open
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && slideOffset < 0.6) {
                    // For example, an offset of 0.3 gives alpha 0.7. At 0.6 and beyond the alpha
                    // is no longer updated, so it stays near 0.4 until the drawer slides back.
                    toolBar.setAlpha(1 - slideOffset);
                }
            }
        };
        Button buttonMenu = (Button) toolBar.findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the drawer opens so it is not left over the
                // drawer.
                disableSoftKeys();
                mDrawerLayout.openDrawer(containerView);
            }
        });
        // The toggle becomes the drawer's listener here; its open, close and slide overrides only
        // run after this call.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void disableSoftKeys() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * The order here is the order shown in the list. Reordering the entries changes the position
     * each one has in the adapter.
     */
    private List<HomeMenuItemInformation> getData() {
        List<HomeMenuItemInformation> data = new ArrayList<>();
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.my_contest), R.drawable.my_contest));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.create_contest), R.drawable.create_contest));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.leaderBoard), R.drawable.leaderboard_icon));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.new_contests_frag), R.drawable.new_contests));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.friends_contests_frag), R.drawable.ic_friend_contest));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.popularContests), R.drawable.popular_contest));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.IVotedContests), R.drawable.i_voted_contest));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.InviteAndEarn), R.drawable.ic_invite));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.RedeemYourCode), R.drawable.leaderboard_icon));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.language_setting), R.drawable.language));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.feedback), R.drawable.feedback));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.about_us), R.drawable.about_us));
        data.add(new HomeMenuItemInformation(getActivity().getResources().getString(R.string.logout), R.drawable.logout));
        return data;
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(containerView);
    }

    /**
     * Callback shape for a tap or a long press on a menu row, identified by its position in the
     * list.
     */
    public static interface ClickListenerMenuItem {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * for setting profile Name and Image
     */
    private void settingProfileNameAndImage() {
        if (!CUtils.getStringData(activity, "name", "").equals("")) {
            // The name is written only while the field is empty, so the first saved name stays for
            // the life of this view.
            if (tvProfileName.getText().length() == 0)
                tvProfileName.setText(CUtils.getStringData(activity, "name", ""));
        }
        if (!CUtils.getStringData(activity, "fbnumid", "").equals("")) {
            // The picture loads only when a saved fbnumid exists; otherwise the view keeps what it
            // showed before.
            profilePictureView.setProfileId(CUtils.getStringData(activity, "fbnumid", ""));
        }
        setDataInProfileView();
    }

    private void setDataInProfileView() {
        try {
            // Coins default to "0" and rank to "Newbie" when nothing is saved. The rank text also
            // picks the icon through getDrawableForTheRank, and any exception leaves the remaining
            // header views unchanged.
            tvCoins.setText(activity.getResources().getString(R.string.coins) + " : " + CUtils.getStringData(activity, "userTotalCoins", "0"));
            String rankString = CUtils.getStringData(activity, "userCurrentRank", "Newbie");
            tvCategory.setText(rankString);
            int drawableForRank = CUtils.getDrawableForTheRank(rankString);
            imageView_rank.setImageResource(drawableForRank);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilding re-reads every menu label from resources, so calling this again picks up the
     * current strings.
     */
    public void setHomeNavigationAdapter() {
        navigationAdapter = new HomeNavigationAdapter(getActivity(), this, getData());
        recyclerView.setAdapter(navigationAdapter);
    }
}
