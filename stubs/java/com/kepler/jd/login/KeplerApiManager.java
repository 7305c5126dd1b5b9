package com.kepler.jd.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import unnamed.AppInstallChecker;

/**
 * Stand-in for JD Kepler's KeplerApiManager (Kepler is not served): opens a JD URL with an ACTION_VIEW intent carrying
 * the customer info, in the JD app when it is installed, else in the browser, and reports which to the callback.
 */
public class KeplerApiManager {
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public void openJDUrlPage(String url, KeplerAttachParameter parameter, Context context, OpenAppAction action, int timeout) {
        boolean app = AppInstallChecker.isInstalled(context, "com.jingdong.app.mall");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("customerInfo", parameter.getCustomerInfo())
                .setPackage(app ? "com.jingdong.app.mall" : null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (action != null) {
            action.onStatus(app ? OpenAppAction.OpenAppAction_result_APP : OpenAppAction.OpenAppAction_result_H5, url);
        }
    }
}
