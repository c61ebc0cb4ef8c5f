/*
 * Displays the Uri of the starting intent, centred in a full-screen TextView, or empty text when
 * the intent carries no data.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the deep link an app-invite intent carries as its data.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This TextView built in code is the whole content view, so no layout resource is
        // involved.
        TextView deepLinkText = new TextView(this);
        deepLinkText.setGravity(Gravity.CENTER);
        Uri deepLink = getIntent().getData();
        deepLinkText.setText(deepLink != null ? deepLink.toString() : "");
        setContentView(deepLinkText);
    }
}
