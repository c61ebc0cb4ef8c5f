/*
 * Supplies the "web" section of a search suggestion list. loadContainerResult answers an empty
 * query at once with an empty list; otherwise it passes the query to a QueryContentLoader, which
 * reports back through onContentReceived or onContentError. Both callbacks forward a
 * SearchAssistData list to the ISuggestContentHandler. getView then builds one row per item,
 * highlights the query text in it, and routes row and arrow clicks back to the handler. When the
 * query is empty, it also appends a clear-history row. setSuggestContentHandler must run before
 * any load, because the load path and both callbacks call the handler directly.
 */
package com.yahoo.mobile.client.share.search.suggest;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchAssistData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.data.contentmanager.ContentManager;
import com.yahoo.mobile.client.share.search.data.contentmanager.QueryContentLoader;
import com.yahoo.mobile.client.share.search.util.SearchStrings;

import java.util.ArrayList;
import java.util.List;

public final class WebSuggestContainer implements ContentManager.IContentHandler, ISuggestContainer {

    /**
     * Optional row colors and arrow icon. When theme is null, getView falls back to resource
     * colors and leaves the layout's own arrow icon in place.
     */
    public static final class ColorTheme {
        private int textColor;
        private int highlightColor;
        private Drawable icon;

        public final int getTextColor() {
            return textColor;
        }

        public final int getHighlightColor() {
            return highlightColor;
        }

        public final Drawable getIcon() {
            return icon;
        }
    }

    /**
     * Used to inflate rows and read strings and colors; ClearHistoryClickListener also reads it
     * directly to show its dialog.
     */
    Context context;
    /**
     * Receives loaded lists and click events; it stays null until setSuggestContentHandler is
     * called.
     */
    ISuggestContentHandler contentHandler = null;
    private QueryContentLoader queryLoader = null;
    private ColorTheme theme = null;

    public WebSuggestContainer(Context context) {
        queryLoader = new QueryContentLoader(this, context);
        this.context = context;
    }

    @Override
    public String getContainerName() {
        return "web";
    }

    @Override
    public boolean canIncrementalFilter() {
        return false;
    }

    @Override
    public boolean canCacheResults() {
        return true;
    }

    @Override
    public void setSuggestContentHandler(ISuggestContentHandler handler) {
        this.contentHandler = handler;
    }

    @Override
    public void loadContainerResult(SearchQuery query, int containerIndex) {
        // An empty query never reaches the loader; the handler gets an empty list synchronously.
        if (query.getQueryString().equals(""))
        {
            List<SearchAssistData> searchAssistData = new ArrayList<SearchAssistData>();
            contentHandler.onContainerContentReceived(this, searchAssistData, query);
        }
        else
        {
            // Results return through the IContentHandler callbacks below, since the loader was
            // built with this container.
            queryLoader.loadQuery(query);
        }

    }

    @Override
    public int getMaxResultCount(SearchQuery query) {
        return 0;
    }

    @Override
    public void performItemClick(SearchAssistData data, int position, String containerName,
                                 SearchQuery query) {

    }

    @Override
    public void prepareDataForDisplay(List<SearchAssistData> list, SearchQuery query) {

    }

    @Override
    public SearchAssistData getDataByRankingId(String id) {
        return null;
    }

    @Override
    public String getItemRankingId(SearchAssistData data) {
        return null;
    }

    @Override
    public String getItemI13nId(SearchAssistData data) {
        // The instrumentation id is simply the item's label.
        return data.getLabel();
    }

    @Override
    public View getView(List<SearchAssistData> list, SearchQuery query, View view) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // One row per suggestion
        int itemCount = list.size();
        for (int i = 0; i < itemCount; i++) {
            // item layout
            View convertView = View.inflate(context, R.layout.yssdk_search_tip_item, null);

            // set data
            final SearchAssistData saData = list.get(i);
            TextView descView = (TextView) convertView.findViewById(R.id.tip);
            descView.setVisibility(View.VISIBLE);
            String label = saData.getLabel();
            final int type = saData.getType();
            final int position = i;
            // Type 2 is the "search for" row. Its label is replaced by the yssdk_search_for format
            // filled with the query, so a query of "cats" yields that string with "cats" inserted.
            if (type == 2) {
                label = String.format(context.getResources().getString(
                        R.string.yssdk_search_for), query.getQueryString());
            }
            // A mrk value of 1 appends "?" to the label and makes the text bold.
            if (saData.getMrk() == 1) {
                label += "?";
                descView.setTypeface(null, Typeface.BOLD);
            }
            descView.setText(label);
            // For a non-empty query, the highlighted text replaces the plain text set just above.
            // If the label is null, the text is set to null.
            if (query != null && !TextUtils.isEmpty(query.getQueryString())) {
                CharSequence highlighted = null;
                if (label != null) {
                    highlighted = SearchStrings.highlightQuery(query.getQueryString(), label);
                }
                descView.setText(highlighted);
            }
            descView.setTag(saData);

            ImageView addView = (ImageView) convertView.findViewById(R.id.add);
            addView.setVisibility(View.VISIBLE);
            if (theme != null) {
                addView.setImageDrawable(theme.getIcon());
            }

            // Type 13 gets the highlight color (purple by default); the clear-history row below is
            // tagged with that same type.
            if (type == 13) {
                descView.setTextColor(theme != null ? theme.getHighlightColor() :
                        context.getResources().getColor(R.color.ypurple));
            } else {
                descView.setTextColor(theme != null ? theme.getTextColor() :
                        context.getResources().getColor(R.color.yssdk_searchassist_text));
            }
            // position is the index in list, captured as a final copy of i, so the handler can
            // look up the tapped item.
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentHandler != null) {
                        contentHandler.processAutoCompleteClick(WebSuggestContainer.this, type, position);
                    }
                }
            });
            convertView.setTag(saData.getTip());

            // This overrides the VISIBLE set earlier. "Search for" rows never show an arrow, so
            // they get no arrow listener.
            if (type == 2) {
                // don't show the arrow for search-for items
                addView.setVisibility(View.GONE);
            } else {
                addView.setVisibility(View.VISIBLE);

                addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (contentHandler != null) {
                            contentHandler.processAutoCompleteItemArrowClick(WebSuggestContainer.this, type, position);
                        }
                    }
                });
            }

            container.addView(convertView);
        }

        // The clear-history row is added only when at least one item was shown and the query is
        // empty. With no items, or with a typed query, no row is added.
        if (itemCount > 0 && SearchStrings.isEmptyQuery(query.getQueryString())) {
            //
            //Clear history text view
            //
            View convertView = View.inflate(context, R.layout.yssdk_search_tip_item, null);

            TextView clearHistoryView = (TextView) convertView.findViewById(R.id.tip);
            clearHistoryView.setVisibility(View.VISIBLE);
            clearHistoryView.setText(context.getResources().getString(R.string.yssdk_clear_history_summary));
            clearHistoryView.setTextColor(context.getResources().getColor(R.color.ypurple));
            // The tag is a type-13 item with an empty label and tip, matching the type used for
            // highlight coloring.
            clearHistoryView.setTag(new SearchAssistData("", "", 13));
            clearHistoryView.setOnClickListener(
                    new ClearHistoryClickListener(this));
            // don't show the add icon for clear history
            convertView.findViewById(R.id.add).setVisibility(View.GONE);
            container.addView(convertView);
        }
        return container;
    }

    @Override
    public void onProgressReceived(ContentManager contentManager, SearchCommand.SearchProgressEnum progress,
                                   SearchQuery query) {

    }

    @Override
    public void onContentReceived(ContentManager contentManager, SearchResponseData searchResponse,
                                  SearchQuery query) {

        if (searchResponse != null) {
            // The response list is passed through a raw List cast, unchecked, as SearchAssistData
            // items. A null response sends nothing to the handler.
            contentHandler.onContainerContentReceived(this, (List) searchResponse.getResponseList(), query);
        }
    }

    @Override
    public void onContentError(ContentManager contentManager, SearchError error,
                               SearchQuery query) {
        // On a failed load for a non-empty query, the handler gets a single type-2 "search for"
        // item built from the query, so a row is still shown. Errors for an empty query send
        // nothing.
        if (!SearchStrings.isEmptyQuery(query.getQueryString())) {
            List<SearchAssistData> searchAssistData = new ArrayList<SearchAssistData>();
            searchAssistData.add(new SearchAssistData(query.getQueryString(), "", 2));
            contentHandler.onContainerContentReceived(this, searchAssistData, query);
        }
    }
}
