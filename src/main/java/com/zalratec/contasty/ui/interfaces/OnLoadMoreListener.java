/*
 * A single no-argument callback asking the listener to load more items.
 */
package com.zalratec.contasty.ui.interfaces;

public interface OnLoadMoreListener {

    public void onLoadMore();
}
