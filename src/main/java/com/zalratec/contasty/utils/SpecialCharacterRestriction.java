/*
 * Input filter that rejects any inserted text containing a double quote, shows a message, and
 * drops that insertion.
 */
package com.zalratec.contasty.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class SpecialCharacterRestriction implements InputFilter {
    String tag="SpecialCharacterRestriction";
    Context context;
    public SpecialCharacterRestriction(Context context) {
this.context = context;
    }

    @Override
 public CharSequence filter(CharSequence source, int start, int end, Spanned
      dest, int dstart, int dend) {

        String inpText ;
        // Pasting ab"c drops the whole paste, not just the quote, because the filter returns "".
        // Deletions arrive with end 0 and always pass.
        if (end!=0 && source.subSequence(start, end).toString().indexOf('"') >= 0) {
            CUtils.setMessage(context,"Sorry you can't use some special characters like ( \" or ' )");
            inpText="";

        }else{
            // null keeps the original input
            inpText = null;
        }

        return inpText;
    }
}
