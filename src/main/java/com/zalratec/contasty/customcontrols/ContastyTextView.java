/*
 * A TextView whose font comes from the customFonts XML attribute; every constructor hands its
 * attributes to init, which looks the font up through CustomTypefaces.
 */
package com.zalratec.contasty.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.utils.CustomTypefaces;

public class ContastyTextView extends TextView {


    public ContastyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    public ContastyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ContastyTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Code-created views pass null and keep the default font. When a font name is set, the context
     * is cast to Activity, so the view must be inflated with an Activity context.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ContastyTextView);
            String fontName = a.getString(R.styleable.ContastyTextView_customFonts);
            if (fontName != null) {
                Typeface myTypeface = CustomTypefaces.getTypeFaceByName((Activity)getContext(),fontName);
                setTypeface(myTypeface);
            }
            // Recycled only after the font name is read, since a TypedArray must not be used once
            // recycled.
            a.recycle();
        }
    }

}
