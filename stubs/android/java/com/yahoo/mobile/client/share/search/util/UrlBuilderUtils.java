// Stand-in for the Yahoo search SDK UrlBuilderUtils: request URLs at the search server
// replacement, whose base URL is the system property "searchsdk.server"
// (default "http://search-sdk.example").
package com.yahoo.mobile.client.share.search.util;

import android.content.Context;

public class UrlBuilderUtils {

    /**
     * The base URL followed by the request path, e.g. "/search/suggest?q=cat" gives
     * "http://search-sdk.example/search/suggest?q=cat". The context is not needed.
     */
    public static String buildUrl(Context context, String url) {
        String base = System.getProperty("searchsdk.server", "http://search-sdk.example");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url;
    }
}
