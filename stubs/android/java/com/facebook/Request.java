// Stand-in for the Facebook SDK 3.x Request: Graph API requests, answered from StandInAccount
// without a Facebook server. Only "me/friends" is known: it answers the friends a page at a time
// ("limit", default 25, and "offset" parameters) as {"data": [...], "paging": {"next": url}};
// every page with data has a next-page URL (https://graph.facebook.com/me/friends?...), and the
// page past the last friend has empty data and no next. Callbacks run on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

    private static final String GRAPH_URL = "https://graph.facebook.com/";

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new GraphUser(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    /**
     * Runs the request for a Graph path with its query, e.g. "me/friends?limit=20&offset=20".
     */
    public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
        Uri uri = Uri.parse(GRAPH_URL + graphPath);
        Request request = new Request(session, uri.getPath().substring(1), callback);
        for (String name : uri.getQueryParameterNames()) {
            request.parameters.putString(name, uri.getQueryParameter(name));
        }
        request.executeAsync();
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("Session is not open"));
        }
        if (!graphPath.equals("me/friends")) {
            return new Response(null, new FacebookRequestError("Unknown path: " + graphPath));
        }
        int limit = Integer.parseInt(parameters.getString("limit", "25"));
        int offset = Integer.parseInt(parameters.getString("offset", "0"));
        List<JSONObject> friends = StandInAccount.friends();
        JSONArray data = new JSONArray();
        for (int i = offset; i < friends.size() && i < offset + limit; i++) {
            data.put(friends.get(i));
        }
        JSONObject page = new JSONObject();
        try {
            page.put("data", data);
            if (data.length() > 0) {
                page.put("paging", new JSONObject().put("next",
                        GRAPH_URL + "me/friends?limit=" + limit + "&offset=" + (offset + limit)));
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(new GraphObject(page), null);
    }
}
