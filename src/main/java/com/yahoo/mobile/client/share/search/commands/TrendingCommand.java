/*
 * Builds the request for trending data from the query's own URL string and turns the server's
 * reply into a SearchResponseData. createURL reads that URL from the stored query and passes it,
 * with the context, through UrlBuilderUtils.buildUrl. parseResponse hands the raw text to
 * SearchResponseParser and times the call.
 */
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.parser.SearchResponseParser;
import com.yahoo.mobile.client.share.search.util.UrlBuilderUtils;

/**
 * Communication class used to retrieve trending data from the server
 */
public final class TrendingCommand extends SearchCommand {

    private Context context;
    private String url;
    private SearchQuery query;

    public TrendingCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        super(context, query, callback);
        this.context = context;
        this.query = query;
    }

    @Override
    public int getCommandType() {
        return 0;
    }

    @Override
    public String createURL() {
        // Re-read from the query on every call, so this field holds the URL of the most recent
        // build.
        url = query.getUrlString();
        String requestUrl = UrlBuilderUtils.buildUrl(context, url);
        new StringBuilder("<URL>=").append(requestUrl);
        return requestUrl;
    }

    @Override
    public SearchResponseData parseResponse(String response) {
        long startTime = System.currentTimeMillis();
        SearchResponseData responseObj = SearchResponseParser.parse(response);
        long endTime = System.currentTimeMillis();
        // The clock difference is in milliseconds, so dividing by 1000.0 gives seconds, e.g. 250
        // ms becomes 0.25.
        new StringBuilder("Time to parse trending JSON= ").append((endTime - startTime) / 1000.0)
                .append(" sec");
        return responseObj;
    }
}
