// Stand-in for the Yahoo search SDK ISuggestContainer: a source of suggestion rows (the methods
// WebSuggestContainer implements).
package com.yahoo.mobile.client.share.search.suggest;

import android.view.View;

import com.yahoo.mobile.client.share.search.data.SearchAssistData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;

import java.util.List;

public interface ISuggestContainer {

    String getContainerName();

    boolean canIncrementalFilter();

    boolean canCacheResults();

    void setSuggestContentHandler(ISuggestContentHandler handler);

    void loadContainerResult(SearchQuery query, int containerIndex);

    int getMaxResultCount(SearchQuery query);

    void performItemClick(SearchAssistData data, int position, String containerName, SearchQuery query);

    void prepareDataForDisplay(List<SearchAssistData> list, SearchQuery query);

    SearchAssistData getDataByRankingId(String id);

    String getItemRankingId(SearchAssistData data);

    String getItemI13nId(SearchAssistData data);

    View getView(List<SearchAssistData> list, SearchQuery query, View view);
}
