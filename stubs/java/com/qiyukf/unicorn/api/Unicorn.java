package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the qiyukf Unicorn customer-service SDK (not served): opens a plain chat screen with the given title.
 */
public class Unicorn {

    public static void openServiceActivity(Context context, String title, Object source) {
        context.startActivity(new Intent(context, ServiceMessageActivity.class)
                .putExtra("title", title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
