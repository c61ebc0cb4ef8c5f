/*
 * Pager adapter over a fragment list that the caller owns, with one tab icon per position in
 * ICONS.
 */
package com.zalratec.contasty.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.zalratec.contasty.R;

import java.util.ArrayList;

public class ActionTabsViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    private static int[] ICONS = new int[]{
            R.mipmap.ic_home_white,
            R.mipmap.ic_public,
            R.mipmap.ic_add_white,
            R.mipmap.ic_trophy_white,
            R.mipmap.ic_person_white
    };

    public ActionTabsViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }


    /**
     * Swaps the fragment at index 1 in the caller's list, which must hold at least two fragments;
     * the pager sees the change only after notifyDataSetChanged.
     */
    public void updateItem(Fragment fragment) {
        fragments.remove(1);
        fragments.add(1, fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged makes the pager rebuild its pages
        // instead of keeping them.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        Log.i("position>>", "" + pos);

        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Valid only for positions 0 to 4, the five entries of ICONS.
     */
    public int getDrawableId(int position) {
        return ICONS[position];
    }
}
