// Stand-in for Google Play services analytics HitBuilders: EventBuilder and ScreenViewBuilder
// build a hit's parameter map ("&t" hit type, "&ec" category, "&ea" action, "&el" label).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&t", "screenview");
            return map;
        }
    }
}
