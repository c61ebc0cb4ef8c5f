// Stand-in for the Yahoo search SDK SearchResponseData: the items a search command answered
// (SearchAssistData for suggestions).
package com.yahoo.mobile.client.share.search.data;

import java.util.List;

public class SearchResponseData {

    private final List<?> responseList;

    public SearchResponseData(List<?> responseList) {
        this.responseList = responseList;
    }

    public List<?> getResponseList() {
        return responseList;
    }
}
