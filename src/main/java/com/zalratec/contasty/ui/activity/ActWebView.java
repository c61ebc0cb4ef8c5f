package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose address is the intent's data (a push notification's link, Screen 17).
 */
public class ActWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links followed inside the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri link = getIntent().getData();
        if (link != null) {
            webView.loadUrl(link.toString());
        }
    }
}
