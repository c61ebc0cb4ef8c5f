// Stand-in for the Facebook SDK 3.x model.GraphObject: a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    /**
     * The raw value of the property (a JSONObject for nested objects), or null when absent.
     */
    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
