/*
 * Wraps a ready-made URL string as a search command: createURL returns it unchanged and
 * parseResponse yields no data.
 */
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;

import com.yahoo.mobile.client.share.search.data.SearchResponseData;

/**
 * Communication class used to handle raw string urls without additional building
 */
public final class RawUrlCommand extends SearchCommand {

    private final String url;

    public RawUrlCommand(Context context, String url) {
        // The base command gets a null query, since the URL needs no building from one.
        super(context, null);
        this.url = url;
    }

    @Override
    public int getCommandType() {
        return 19;
    }

    @Override
    public String createURL() {
        new StringBuilder("<URL>=").append(url);
        return url;
    }

    @Override
    public SearchResponseData parseResponse(String response) {
        return null;
    }
}
