// Stand-in for the Facebook SDK 3.x RequestBatch: a list of Requests run together.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

    private final List<Request> requests = new ArrayList<Request>();

    public final boolean add(Request request) {
        return requests.add(request);
    }

    /**
     * Runs each request; their callbacks come later on the main thread.
     */
    public final void executeAsync() {
        for (Request request : requests) {
            request.executeAsync();
        }
    }
}
