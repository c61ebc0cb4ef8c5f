/*
 * Holds a ViewPager of five tab pages under a SlidingTabLayout, and the selected page sets the
 * title of the host MainActivity. A stack of page numbers, seeded with the starting page from the
 * fragNum argument, drives onBackpress, which steps back through it. Activity results go to the
 * create page. Helpers start a 306 by 306 image crop from image-result extras, behind a short
 * progress-dialog task.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.zalratec.contasty.R;
import com.zalratec.contasty.misc.ActionTabsViewPagerAdapter;
import com.zalratec.contasty.misc.SlidingTabLayout;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class Frag_home extends Fragment {
    View view;
    private static int REQUEST_PICTURE = 1;
    /**
     * Request code that marks the crop activity started in requestForCropImage.
     */
    private static int REQUEST_CROP_PICTURE = 2;
    /**
     * Page history for Back; onBackpress pops its top first and then shows the page beneath.
     */
    public Stack<Integer> backStackCount;
    String full_url;
    String thumb_url;
    File croppedImageFile;

    private ArrayList<Fragment> fragments;
    private ActionTabsViewPagerAdapter myViewPageAdapter;
    public ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Page to open first: the fragNum argument when arguments exist, otherwise 0.
        int fragNum=0;
        if(getArguments()!=null)
            fragNum = getArguments().getInt("fragNum", 0);
        // A home restored by the fragment manager (e.g. after a rotation) starts its page history
        // again at its starting page.
        if (backStackCount == null) {
            backStackCount = new Stack<>();
            backStackCount.add(fragNum);
        }

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_home, container, false);
        // Looks up the toolbar in the host activity's layout, not in this fragment's, and shows
        // it.
        Toolbar app_bar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        app_bar.setVisibility(View.VISIBLE);

        // to create Sliding tab layout
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tab);
        //to set the ViewPager item
        setViewPagerItem(fragNum);
        // setViewPagerItem has to run first because it assigns viewPager. The title is set by hand
        // because the page listener is added only after the first page has been selected.
        setTitle(getActivity(), fragNum);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(getActivity(), position);
            }
        });

        //to set the tab layout view
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
        return view;
    }

    public void setViewPagerItem(int fragNum) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        CConstantVariables.currentFragMent = "Frag_home";
        fragments = new ArrayList<>();
        // List order fixes the page indexes: 0 new contests, 1 friends, 2 create, 3 scoreboard, 4
        // profile. setTitle and onActivityResult, which uses index 2, rely on this order.
        Fragment friendsFragment = new Frag_friends_contest();
        Fragment frag_new_contest = new Frag_new_contest();
        Fragment frag_create = new Frag_create();
        Fragment frag_score_contest = new Frag_score_contest();
        Fragment frag_profile = new Frag_profile();
        fragments.add(frag_new_contest);
        fragments.add(friendsFragment);
        fragments.add(frag_create);
        fragments.add(frag_score_contest);
        fragments.add(frag_profile);
        // The child fragment manager makes the pages children of this fragment.
        myViewPageAdapter = new ActionTabsViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(myViewPageAdapter);
        setFragment(fragNum);
    }

    public void setFragment(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void setTitle(Activity activity, int fragNum) {
        // Page 0 calls setTitleVisiblity instead of setting text, and numbers outside 0 to 4 leave
        // the title unchanged. The host must be MainActivity, or the cast throws.
        if (fragNum == 0) {
            ((MainActivity) activity).setTitleVisiblity();
        } else if (fragNum == 1) {
            ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.friends_contests_frag));
        } else if (fragNum == 2) {
            ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.create_contest));
        } else if (fragNum == 3) {
            ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.scoreboard_frag));
        } else if (fragNum == 4) {
            ((MainActivity) activity).changeTitle(activity.getResources().getString(R.string.Profile));

        }
    }


    /**
     * Every result, whatever its request code, goes to the create page at index 2; the cast throws
     * if the page order changes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        ((Frag_create) fragments.get(2)).getResultFromActivity(requestCode, resultCode, result);
    }

    private void constructImageResultView(Bundle extras, Intent data) {
        try {
            full_url = extras.getString("full_url");
            thumb_url = extras.getString("thumbnail_url");
            // Cropping starts only when the extras hold a thumbnail_url and the device is online;
            // full_url is stored but not checked.
            if (thumb_url != null) {
                if (CUtils.isConnected(getActivity())) {
                    StartCropTask cropTask = new StartCropTask();
                    cropTask.execute();
                }
                else {
                    CUtils.setMessage(getActivity(), getResources().getString(R.string.error_internet_problem));
                }
            }
        } catch (Exception ex) {
            CUtils.setMessage(getActivity(), getResources().getString(R.string.error));

        }
    }

    private void requestForCropImage() {
        try {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            // Crops to 306 by 306, reading from and writing to the same file Uri, and the result
            // returns with request code 2.
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(306, 306, croppedImage);
            cropImage.setOutlineColor(0xFF03A9F4);
            cropImage.setSourceImage(croppedImage);
            startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CROP_PICTURE);
        } catch (Exception e) {
            Log.i(">>Exception>>", e.getMessage());
        }
    }

    public boolean onBackpress() {
        boolean complete = true;
        // Pops the current page, then shows the new top and returns false; it returns true when no
        // page remains or the stack was already empty. E.g. with [0, 3], the first Back shows page
        // 0 and returns false, and the second returns true.
        if (!backStackCount.isEmpty()) {
            int fragnum = backStackCount.pop();
            Log.i("Number>>", "" + fragnum);
            if (!backStackCount.isEmpty()) {
                Log.i("peek>>", "" + backStackCount.peek());
                setFragment(backStackCount.peek());
                complete = false;
            } else {
                complete = true;
            }
        }
        return complete;
    }

    class StartCropTask extends AsyncTask<Void, Void, Void> {
        TextView tv;
        /**
         * Built together with the task, so the task must be created while the fragment is attached
         * to an activity.
         */
        public ProgressDialog dialog = new ProgressDialog(getActivity());

        StartCropTask() {
            this.dialog.setMessage("Loading Please Wait...");
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setIndeterminate(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // doInBackground does no work, so this runs soon after onPreExecute shows the
                // dialog, then dismisses it and opens the crop screen.
                this.dialog.dismiss();
                requestForCropImage();
            } catch (Exception ex) {
                CUtils.setMessage(getActivity(), getResources().getString(R.string.error));

            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                this.dialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            return null;
        }

    }

    int bytesDownloaded;
}
