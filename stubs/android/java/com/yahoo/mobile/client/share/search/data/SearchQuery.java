// Stand-in for the Yahoo search SDK SearchQuery: the text typed, and the suggest request path for it
// ("/search/suggest?q=<text>", which util.UrlBuilderUtils.buildUrl puts at the server).
package com.yahoo.mobile.client.share.search.data;

import android.net.Uri;

public class SearchQuery {

    private final String queryString;

    public SearchQuery(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getUrlString() {
        return "/search/suggest?q=" + Uri.encode(queryString);
    }
}
