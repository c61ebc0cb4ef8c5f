package com.zalratec.contasty.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.contasty.R;

/**
 * The "Enter Code" tab of TabsPagerAdapter: the enter-code layout that EnterInviteCode shows.
 */
public class Frag_Earn_Coin extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enter_invite_code, container, false);
    }
}
