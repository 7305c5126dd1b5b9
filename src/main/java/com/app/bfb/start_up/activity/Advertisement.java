/*
 * Displays the splash ad image that MainApplication saved under AD_IMAGE_DIR with the image's
 * img_id as its name. It moves on to MainActivity after SHOW_MILLIS, or sooner on a tap, which
 * first records a click for that img_id.
 */
package com.app.bfb.start_up.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.start_up.entities.AdvertisementInfo;

import java.io.File;

import unnamed.AppFileConfig;
import unnamed.UserInfoHolder;

/**
 * Shows a cached splash advertisement for a few seconds, then the home screen; a tap counts a click.
 */
public class Advertisement extends BaseActivity {
    private static final long SHOW_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Activity activity, AdvertisementInfo.ImageBean image) {
        activity.startActivity(new Intent(activity, Advertisement.class).putExtra("image", image));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        AdvertisementInfo.ImageBean image = (AdvertisementInfo.ImageBean) getIntent().getSerializableExtra("image");
        ImageView imageView = findViewById(R.id.iv_ad);
        // decodeFile gives null when the file is missing or unreadable, which leaves the view
        // empty instead of failing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(new File(AppFileConfig.AD_IMAGE_DIR, image.img_id).getPath()));
        imageView.setOnClickListener(v -> {
            UserInfoHolder.addAdClickCount(image.img_id);
            goMain();
        });
        handler.postDelayed(this::goMain, SHOW_MILLIS);
    }

    private void goMain() {
        // Clearing the handler keeps the delayed call from firing after a tap, and isFinishing
        // stops a second MainActivity launch if both paths run.
        handler.removeCallbacksAndMessages(null);
        if (!isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
