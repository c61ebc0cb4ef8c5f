/*
 * Adds nothing to the platform ListView; only the constructor used by XML inflation is provided.
 */
package com.zalratec.contasty.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scoreboard's list: a plain android.widget.ListView.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
