package com.app.bfb.user_setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.start_up.activity.SplashActivity;

/**
 * The guide shown after a new install or an upgrade; leaving it goes on to the next page and saves the version name.
 */
public class GuideActivity extends BaseActivity {
    public static final int TYPE_NEW_INSTALL = 1;
    public static final int TYPE_UPGRADE = 2;

    public static void start(Activity activity, int type) {
        activity.startActivity(new Intent(activity, GuideActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_enter).setOnClickListener(v -> SplashActivity.startNextPage(this, true));
    }
}
