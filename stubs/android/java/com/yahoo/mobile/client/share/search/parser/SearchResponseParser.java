// Stand-in for the Yahoo search SDK SearchResponseParser: reads the suggest answer
// {"results": [{"label", "tip", "type"}, ...]} into SearchResponseData of SearchAssistData.
package com.yahoo.mobile.client.share.search.parser;

import com.yahoo.mobile.client.share.search.data.SearchAssistData;
import com.yahoo.mobile.client.share.search.data.SearchResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchResponseParser {

    /**
     * Null when the text is not such JSON.
     */
    public static SearchResponseData parse(String response) {
        try {
            JSONArray results = new JSONObject(response).getJSONArray("results");
            List<SearchAssistData> list = new ArrayList<SearchAssistData>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                list.add(new SearchAssistData(item.optString("label"), item.optString("tip"),
                        item.optInt("type")));
            }
            return new SearchResponseData(list);
        } catch (JSONException e) {
            return null;
        }
    }
}
