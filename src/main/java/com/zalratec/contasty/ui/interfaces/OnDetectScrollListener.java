/*
 * Callbacks fired on upward and downward scrolling, with no distance or position passed.
 */
package com.zalratec.contasty.ui.interfaces;

public interface OnDetectScrollListener {

    public void onUpScrolling();

    public void onDownScrolling();

}
