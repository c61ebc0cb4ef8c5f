// Stand-in for the Yahoo search SDK SearchCommand: one request to the search server. executeCommand
// runs an HTTP GET of createURL() off the UI thread, hands the body to parseResponse, and reports
// the parsed data (or a SearchError) to its SearchTaskCallback on the UI thread.
package com.yahoo.mobile.client.share.search.commands;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class SearchCommand {

    public enum SearchProgressEnum {
        STARTED
    }

    public interface SearchTaskCallback {
        void onProgress(SearchCommand command, SearchProgressEnum progress, SearchQuery query);

        void onResponse(SearchCommand command, SearchResponseData data, SearchQuery query);

        void onError(SearchCommand command, SearchError error, SearchQuery query);
    }

    private final SearchQuery query;
    private final SearchTaskCallback callback;

    public SearchCommand(Context context, SearchQuery query, SearchTaskCallback callback) {
        this.query = query;
        this.callback = callback;
    }

    public SearchCommand(Context context, SearchQuery query) {
        this(context, query, null);
    }

    public abstract int getCommandType();

    public abstract String createURL();

    public abstract SearchResponseData parseResponse(String response);

    public void executeCommand() {
        if (callback != null) {
            callback.onProgress(this, SearchProgressEnum.STARTED, query);
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return parseResponse(httpGet(createURL()));
                } catch (Exception e) {
                    return new SearchError(String.valueOf(e.getMessage()));
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (callback == null) {
                    return;
                }
                if (result instanceof SearchError) {
                    callback.onError(SearchCommand.this, (SearchError) result, query);
                } else {
                    callback.onResponse(SearchCommand.this, (SearchResponseData) result, query);
                }
            }
        }.execute();
    }

    private static String httpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
