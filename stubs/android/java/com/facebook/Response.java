// Stand-in for the Facebook SDK 3.x Response: what a Request answers, a GraphObject or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }
}
