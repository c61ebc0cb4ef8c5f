/*
 * A Fragment whose view is the invite_and_earn layout, inflated again each time the view is
 * created.
 */
package com.zalratec.contasty.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.contasty.R;

/**
 * The "Invite" tab of TabsPagerAdapter: the invite layout that InviteAndEarn shows.
 */
public class Frag_Invite extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.invite_and_earn, container, false);
    }
}
