/*
 * Asks for confirmation when the clear-history row is tapped, and only when the user confirms does
 * it ask the container's content handler to clear all of the container's content. The dialog uses
 * the container's context for its strings.
 */
package com.yahoo.mobile.client.share.search.suggest;

import android.content.DialogInterface;
import android.view.View;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.util.DialogUtils;

final class ClearHistoryClickListener implements View.OnClickListener {
    final WebSuggestContainer container;

    ClearHistoryClickListener(WebSuggestContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        // Ask for confirmation before clearing the history
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The handler is read when the user confirms, not when the dialog opens, so a
                // handler set or removed in between is the one used.
                if (container.contentHandler != null) {
                    container.contentHandler.onFullClear(container);
                }
            }
        };
        DialogUtils.showConfirmDialog(container.context,
                container.context.getString(R.string.yssdk_clear_history_warning_title),
                container.context.getString(R.string.yssdk_clear_history_warning_text), confirmListener);
    }
}
