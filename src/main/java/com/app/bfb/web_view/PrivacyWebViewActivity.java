/*
 * Shows one page full-screen in a platform WebView created in code, loading the address that
 * start() puts in the "url" extra.
 */
package com.app.bfb.web_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.app.bfb.base.BaseActivity;

/**
 * Shows the user agreement or the privacy policy page.
 */
public class PrivacyWebViewActivity extends BaseActivity {

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, PrivacyWebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Only the intent's extra is read, so a recreated activity loads the page again from
        // scratch.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
