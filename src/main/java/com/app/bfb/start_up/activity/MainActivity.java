/*
 * Inflates the main layout and adds HomeFragmentV2 to fl_container only on a fresh start; after
 * recreation, the fragment manager restores the existing fragment instead.
 */
package com.app.bfb.start_up.activity;

import android.os.Bundle;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.start_up.fragment.HomeFragmentV2;

/**
 * The home screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new HomeFragmentV2()).commit();
        }
    }
}
