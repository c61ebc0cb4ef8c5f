/*
 * Shows one page of the login screen by reading a heading and an image resource id from the
 * fragment arguments and putting them into the inflated view.
 */
package com.zalratec.contasty.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.contasty.R;

public class Frag_Login extends Fragment {
    /**
     * Argument keys; whoever creates this fragment must put the section number, image id and
     * heading under these names.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_IMAGEID = "section_image_id";
    public static final String ARG_HEADING = "section_heading";
    int position = 0;
    String[] loginheading;
    String[] logintext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_fragment_login, container, false);
        // Arguments must be set before the view is created, or getArguments returns null and this
        // line throws; getInt yields 0 for a missing key.
        position = getArguments().getInt(ARG_SECTION_NUMBER);
        String sHeading = getArguments().getString(ARG_HEADING);
        int imageId = getArguments().getInt(ARG_IMAGEID);
        ImageView imgflag = (ImageView) v.findViewById(R.id.flag);
        TextView heading = (TextView) v.findViewById(R.id.tvHeading);
        imgflag.setImageResource(imageId);
        heading.setText(sHeading);
        return v;

    }
}
