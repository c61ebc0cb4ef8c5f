// Stand-in for the Yahoo search SDK DialogUtils: a confirmation dialog (OK runs the listener,
// Cancel only closes it).
package com.yahoo.mobile.client.share.search.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener confirmListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
