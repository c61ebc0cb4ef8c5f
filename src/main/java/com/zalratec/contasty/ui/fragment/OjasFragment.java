package com.zalratec.contasty.ui.fragment;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.utils.MyApplication;

/**
 * Base fragment that reports a screen view to analytics when resumed
 */
public class OjasFragment extends Fragment {

    /**
     * Every subclass reports its canonical class name as a screen view on each resume, including
     * returns from the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.tracker.setScreenName(getClass().getCanonicalName());
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
