// Stand-in for the Yahoo search SDK ISuggestContentHandler: receives a container's suggestions and
// its row clicks (the methods WebSuggestContainer calls).
package com.yahoo.mobile.client.share.search.suggest;

import com.yahoo.mobile.client.share.search.data.SearchAssistData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;

import java.util.List;

public interface ISuggestContentHandler {

    void onContainerContentReceived(ISuggestContainer container, List<SearchAssistData> list, SearchQuery query);

    void onFullClear(ISuggestContainer container);

    void processAutoCompleteClick(ISuggestContainer container, int type, int position);

    void processAutoCompleteItemArrowClick(ISuggestContainer container, int type, int position);
}
