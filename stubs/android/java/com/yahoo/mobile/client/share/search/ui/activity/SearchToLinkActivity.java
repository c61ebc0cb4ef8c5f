// Stand-in for the Yahoo search SDK SearchToLinkActivity: searches pictures for the query at the
// search server replacement (GET <searchsdk.server>/search/images?q=<query>, answering
// {"results": [{"title", "full_url", "thumbnail_url"}, ...]}), lists them by title, and on a tap
// finishes RESULT_OK with the Bundle extra "share_bundle" holding the chosen picture's "full_url"
// and "thumbnail_url". Back finishes RESULT_CANCELED.
package com.yahoo.mobile.client.share.search.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.commands.SearchCommand;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;
import com.yahoo.mobile.client.share.search.util.UrlBuilderUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchToLinkActivity extends SearchActivity implements SearchCommand.SearchTaskCallback {

    public static class IntentBuilder extends SearchActivity.IntentBuilder {
        public IntentBuilder() {
            super(SearchToLinkActivity.class);
        }
    }

    private TextView status;
    private ListView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yssdk_search_to_link);
        status = (TextView) findViewById(R.id.yssdk_search_status);
        results = (ListView) findViewById(R.id.yssdk_search_results);
        String query = getIntent().getStringExtra(EXTRA_QUERY);
        if (query == null) {
            query = "";
        }
        status.setText(getString(R.string.yssdk_search_images_for, query));
        new ImageSearchCommand(new SearchQuery(query)).executeCommand();
    }

    private void showPictures(final List<JSONObject> pictures) {
        if (pictures.isEmpty()) {
            status.setText(R.string.yssdk_search_images_none);
            return;
        }
        List<String> titles = new ArrayList<String>();
        for (JSONObject picture : pictures) {
            titles.add(picture.optString("title"));
        }
        results.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject picture = pictures.get(position);
                Bundle shareBundle = new Bundle();
                shareBundle.putString("full_url", picture.optString("full_url"));
                shareBundle.putString("thumbnail_url", picture.optString("thumbnail_url"));
                Intent data = new Intent();
                data.putExtra("share_bundle", shareBundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onProgress(SearchCommand command, SearchCommand.SearchProgressEnum progress, SearchQuery query) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(SearchCommand command, SearchResponseData data, SearchQuery query) {
        if (data == null) {
            status.setText(R.string.yssdk_search_images_error);
        } else {
            showPictures((List<JSONObject>) data.getResponseList());
        }
    }

    @Override
    public void onError(SearchCommand command, SearchError error, SearchQuery query) {
        status.setText(R.string.yssdk_search_images_error);
    }

    /**
     * The picture search; its response list holds the result objects as JSONObjects.
     */
    private final class ImageSearchCommand extends SearchCommand {

        private final SearchQuery query;

        ImageSearchCommand(SearchQuery query) {
            super(SearchToLinkActivity.this, query, SearchToLinkActivity.this);
            this.query = query;
        }

        @Override
        public int getCommandType() {
            return 1;
        }

        @Override
        public String createURL() {
            return UrlBuilderUtils.buildUrl(SearchToLinkActivity.this,
                    "/search/images?q=" + Uri.encode(query.getQueryString()));
        }

        @Override
        public SearchResponseData parseResponse(String response) {
            List<JSONObject> pictures = new ArrayList<JSONObject>();
            try {
                JSONArray array = new JSONObject(response).getJSONArray("results");
                for (int i = 0; i < array.length(); i++) {
                    pictures.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                return null;
            }
            return new SearchResponseData(pictures);
        }
    }
}
