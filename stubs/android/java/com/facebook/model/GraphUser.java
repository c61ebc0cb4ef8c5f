// Stand-in for the Facebook SDK 3.x model.GraphUser: a Facebook user (id, name, birthday,
// location; email and gender through getProperty / asMap).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return (String) getProperty("id");
    }

    public String getName() {
        return (String) getProperty("name");
    }

    /**
     * MM/dd/yyyy, or null when the user has none.
     */
    public String getBirthday() {
        return (String) getProperty("birthday");
    }

    /**
     * The user's city as {"id", "name"}, or null when the user has none.
     */
    public GraphObject getLocation() {
        JSONObject location = getInnerJSONObject().optJSONObject("location");
        return location == null ? null : new GraphObject(location);
    }
}
