// Stand-in for the Yahoo search SDK SearchStrings: text helpers of the suggestion rows.
package com.yahoo.mobile.client.share.search.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.Locale;

public class SearchStrings {

    /**
     * The text with every occurrence of the query (ignoring case) in bold.
     */
    public static CharSequence highlightQuery(String query, String text) {
        SpannableString highlighted = new SpannableString(text);
        if (isEmptyQuery(query)) {
            return highlighted;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            highlighted.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
        return highlighted;
    }

    /**
     * True for null, empty or blank queries.
     */
    public static boolean isEmptyQuery(String query) {
        return query == null || TextUtils.isEmpty(query.trim());
    }
}
