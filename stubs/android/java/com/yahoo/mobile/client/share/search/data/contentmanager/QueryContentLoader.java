// Stand-in for the Yahoo search SDK QueryContentLoader: fetches the suggestions for a query through
// a TrendingCommand and reports progress, content or error to its handler on the UI thread.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.commands.TrendingCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

public class QueryContentLoader extends ContentManager {

    public QueryContentLoader(IContentHandler contentHandler, Context context) {
        super(contentHandler, context);
    }

    public void loadQuery(SearchQuery query) {
        new TrendingCommand(context, query, new SearchCommand.SearchTaskCallback() {
            @Override
            public void onProgress(SearchCommand command, SearchCommand.SearchProgressEnum progress,
                                   SearchQuery query) {
                contentHandler.onProgressReceived(QueryContentLoader.this, progress, query);
            }

            @Override
            public void onResponse(SearchCommand command, SearchResponseData data, SearchQuery query) {
                contentHandler.onContentReceived(QueryContentLoader.this, data, query);
            }

            @Override
            public void onError(SearchCommand command, SearchError error, SearchQuery query) {
                contentHandler.onContentError(QueryContentLoader.this, error, query);
            }
        }).executeCommand();
    }
}
