// Stand-in for the Yahoo search SDK ContentManager: loads search content for a query and reports
// it to its IContentHandler.
package com.yahoo.mobile.client.share.search.data.contentmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

public abstract class ContentManager {

    public interface IContentHandler {
        void onProgressReceived(ContentManager contentManager, SearchCommand.SearchProgressEnum progress,
                                SearchQuery query);

        void onContentReceived(ContentManager contentManager, SearchResponseData searchResponse,
                               SearchQuery query);

        void onContentError(ContentManager contentManager, SearchError error, SearchQuery query);
    }

    protected final IContentHandler contentHandler;
    protected final Context context;

    protected ContentManager(IContentHandler contentHandler, Context context) {
        this.contentHandler = contentHandler;
        this.context = context;
    }
}
