// Stand-in for the Yahoo search SDK SearchSDKSettings: the settings the app gives the SDK, kept in
// memory (they change nothing in the stand-in).
package com.yahoo.mobile.client.share.search.settings;

public class SearchSDKSettings {

    private static Builder settings;
    private static boolean searchSuggestEnabled;

    public static void initializeSearchSDKSettings(Builder builder) {
        settings = builder;
    }

    public static void setSearchSuggestEnabled(boolean enabled) {
        searchSuggestEnabled = enabled;
    }

    public static class Builder {
        private final String appId;
        private boolean developerMode;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setDeveloperMode(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }
    }
}
