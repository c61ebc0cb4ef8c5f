package com.zalratec.contasty.misc;

/**
 * This is the information object for each of outer page items
 */
public class HomeMenuItemInformation {

    public String title;
    public int icon;
    /**
     * Defaults to 0; the constructor does not set it.
     */
    public int index = 0;

    public HomeMenuItemInformation(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
