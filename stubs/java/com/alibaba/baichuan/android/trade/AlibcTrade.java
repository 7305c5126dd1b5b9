package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

import java.util.Map;

import unnamed.AppInstallChecker;

/**
 * Stand-in for Alibaba Baichuan's AlibcTrade (Baichuan is not served): opens the URL with an ACTION_VIEW intent carrying
 * the back URL, in the client's app for the Native open type. When that app is missing, the fail mode NONE reports the
 * failure to the callback; the other mode opens the URL in the browser.
 */
public class AlibcTrade {

    public static void openByUrl(Activity activity, String title, String url, WebView webView, WebViewClient webViewClient,
                                 WebChromeClient webChromeClient, AlibcShowParams showParams, Object taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("backURL", showParams.backUrl);
        if (showParams.openType == OpenType.Native) {
            String app = "tmall".equals(showParams.clientType) ? "com.tmall.wireless" : "com.taobao.taobao";
            if (AppInstallChecker.isInstalled(activity, app)) {
                intent.setPackage(app);
            } else if (showParams.failMode == AlibcFailModeType.AlibcNativeFailModeNONE) {
                callback.onFailure(-1, "not installed: " + app);
                return;
            }
        }
        activity.startActivity(intent);
    }
}
