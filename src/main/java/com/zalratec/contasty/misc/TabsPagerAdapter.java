/*
 * Supplies the two tabs of a ViewPager: position 0 builds a new Frag_Invite titled "Invite", and
 * position 1 builds a new Frag_Earn_Coin titled "Enter Code".
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalratec.contasty.ui.fragment.Frag_Earn_Coin;
import com.zalratec.contasty.ui.fragment.Frag_Invite;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    Context context;
    /**
     * Must match the length of tabtitles and the cases in getItem, since positions 0 through
     * PAGE_COUNT − 1 are asked for.
     */
    final int PAGE_COUNT = 2;
    private String tabtitles[] = new String[]{"Invite", "Enter Code"};

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0..1 returns null. FragmentPagerAdapter calls this only when it holds
        // no fragment for the position yet.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new Frag_Invite();
                break;
            case 1:
                fragment = new Frag_Earn_Coin();
                break;


        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }
}
