// Stand-in for the Yahoo search SDK SearchAssistData: one search suggestion (label, tip, type).
package com.yahoo.mobile.client.share.search.data;

public class SearchAssistData {

    private final String label;
    private final String tip;
    private final int type;

    public SearchAssistData(String label, String tip, int type) {
        this.label = label;
        this.tip = tip;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getTip() {
        return tip;
    }

    public int getType() {
        return type;
    }

    /**
     * The "marked" flag; no suggestion of the stand-in is marked.
     */
    public int getMrk() {
        return 0;
    }
}
