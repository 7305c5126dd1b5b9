/*
 * Hosts a single WebViewFragment in the window's content area and forwards the "url" extra set by
 * start().
 */
package com.app.bfb.web_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.bfb.base.BaseActivity;

/** The web screen: shows the page of the extra "url" in a WebViewFragment. */
public class WebViewActivity extends BaseActivity {

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would throw that fragment away and reload the page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebViewFragment.newInstance(getIntent().getStringExtra("url"))).commit();
        }
    }
}
