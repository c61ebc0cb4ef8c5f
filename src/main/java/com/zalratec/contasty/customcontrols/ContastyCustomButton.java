/*
 * A Button that reads the customFonts attribute from the ContastyTextView styleable at inflation.
 * When the attribute is present, it applies the matching typeface from CustomTypefaces.
 */
package com.zalratec.contasty.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalratec.contasty.R;
import com.zalratec.contasty.utils.CustomTypefaces;

/**
 * A Button that takes the customFonts attribute as ContastyTextView does.
 */
public class ContastyCustomButton extends Button {

    public ContastyCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContastyTextView);
            String fontName = a.getString(R.styleable.ContastyTextView_customFonts);
            if (fontName != null) {
                // The cast requires the button to be inflated with an Activity as its context; any
                // other context throws ClassCastException here.
                Typeface myTypeface = CustomTypefaces.getTypeFaceByName((Activity)getContext(),fontName);
                setTypeface(myTypeface);
            }
            // Returns the TypedArray to its shared pool; it must not be read after this.
            a.recycle();
        }
    }

}
