// Stand-in for the Yahoo search SDK SearchActivity: the base of the SDK's search screens and its
// IntentBuilder (query text and the image vertical as extras of the screen's intent).
package com.yahoo.mobile.client.share.search.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class SearchActivity extends Activity {

    static final String EXTRA_QUERY = "com.yahoo.mobile.client.share.search.QUERY";
    static final String EXTRA_IMAGE_VERTICAL = "com.yahoo.mobile.client.share.search.IMAGE_VERTICAL";

    public static class IntentBuilder {
        private final Class<? extends SearchActivity> activityClass;
        private String queryString;
        private boolean imageVertical;

        IntentBuilder(Class<? extends SearchActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public IntentBuilder addImageVertical() {
            imageVertical = true;
            return this;
        }

        public IntentBuilder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(EXTRA_QUERY, queryString);
            intent.putExtra(EXTRA_IMAGE_VERTICAL, imageVertical);
            return intent;
        }
    }
}
