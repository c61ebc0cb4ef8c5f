// Stand-in for the Yahoo search SDK SearchError: why a search command failed.
package com.yahoo.mobile.client.share.search;

public class SearchError {

    private final String message;

    public SearchError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SearchError: " + message;
    }
}
