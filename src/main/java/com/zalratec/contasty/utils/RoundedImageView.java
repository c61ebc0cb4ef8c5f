package com.zalratec.contasty.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.zalratec.contasty.customcontrols.RoundImageView;

/**
 * The news-feed cards' name for {@link RoundImageView}: a picture drawn in a circle.
 */
public class RoundedImageView extends RoundImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
