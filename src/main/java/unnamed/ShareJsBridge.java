/*
 * Exposes native actions to a page loaded in the fragment's WebView. Methods marked
 * @JavascriptInterface run on the WebView's background bridge thread, so view and dialog work is
 * posted to the main thread. Downloads, file saves and payment run on RxJava's io scheduler and
 * report back on the main thread. The shared WebViewFragment supplies three things: the WebView
 * used for URL fallbacks and script callbacks, the loading dialog that the image download and
 * share paths show and later dismiss, and a slot for the latest command callback. Page commands
 * arrive as JSON and go to a dispatcher, and results return to the page as return values or
 * evaluated script.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alipay.sdk.app.PayTask;
import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.base.MainApplication;
import com.app.bfb.exception.ServerDataErrorException;
import com.app.bfb.goods.activity.SeekCommodityResultActivity;
import com.app.bfb.share.activity.ShareCommodityActivity;
import com.app.bfb.share.widget.dialog.ShareCommodityDialog;
import com.app.bfb.web_view.WebViewFragment;
import com.app.bfb.web_view.entities.JsBridgeMessage;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShareJsBridge {

    /**
     * Host activity: context for dialogs, shares, toasts and intents, and the object whose
     * runOnUiThread carries every main-thread hop in this class.
     */
    Activity activity;
    /**
     * Supplies webView for URL fallbacks and the alipayResult script, loadingDialog for progress,
     * and receives bridgeCallback from sendCommand.
     */
    WebViewFragment webViewFragment;
    /**
     * Written only by setWeChatReferer; no method in this class reads it.
     */
    public String weChatReferer;

    /**
     * The activity is later cast to BaseActivity in sendCommand, so any other Activity type makes
     * every command end in the data-error toast.
     */
    public ShareJsBridge(WebViewFragment webViewFragment, Activity activity) {
        this.activity = activity;
        this.webViewFragment = webViewFragment;
    }

    /**
     * 显示分享弹框
     */
    @JavascriptInterface
    public void shouShareDialog(String title, String content, String pic, String url) {
        // Page calls arrive on the bridge's own thread; a dialog is built and shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The four page arguments reach ShareLinkDialog exactly as given; no null or empty
                // check is made here.
                ShareLinkDialog dialog = new ShareLinkDialog(title, content, pic, url, activity);
                dialog.show();
            }
        });
    }

    /**
     * 打开跳转链接
     */
    @JavascriptInterface
    public String openApp(String type, String url, String taobao_link, String kouling) {
        // Defaults to 1, so a type that is null or not a number, e.g. "x", takes the first branch
        // after the parse exception is printed.
        int t = 1;
        try {
            t = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only 1, 2 and 3 are handled; any other number, e.g. 7, opens nothing and goes straight
        // to the return.
        switch (t) {
            case 1:
                // A non-empty kouling takes priority over url: it is copied to the clipboard
                // before the package com.taobao.taobao is launched.
                if (!TextUtils.isEmpty(kouling)) {
                    if (AppInstallChecker.isInstalled(activity, "com.taobao.taobao")) {
                        ToastUtil.show("正在打开淘宝");
                        ClipboardUtil.copy(activity, kouling);
                        ClipboardUtil.launchApp(activity, "com.taobao.taobao");
                    } else {
                        // With a kouling but no such app installed, nothing is opened and url is
                        // not used as a fallback.
                        ToastUtil.show("请安装淘宝，如已经安装请进入设置-应用管理-示例应用，打开读取已安装应用列表。");
                    }
                } else {
                    if (AppInstallChecker.isInstalled(activity, "com.taobao.taobao")) {
                        ToastUtil.show("正在打开淘宝");
                        AlibcShowParams alibcShowParams = new AlibcShowParams();
                        alibcShowParams.setOpenType(OpenType.Native);
                        alibcShowParams.setClientType("taobao");
                        alibcShowParams.setBackUrl("alisdk://");
                        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);
                        // Success is ignored and failure is only logged, so the page gets no
                        // signal about the outcome either way.
                        AlibcTrade.openByUrl(activity, "", url, null,
                                new WebViewClient(), new WebChromeClient(), alibcShowParams, null, null, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {

                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        LogUtil.log("----------alibaba---------" + s);
                                    }
                                });
                    } else {
                        // When the app is missing, url loads in this WebView instead; WebView
                        // calls must happen on the main thread, hence the post.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webViewFragment.webView.loadUrl(url);
                            }
                        });
                    }
                }
                break;
            case 2:
                try {
                    // The customer info from UserInfoHolder is attached to the Kepler page open.
                    KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                    keplerAttachParameter.setCustomerInfo(UserInfoHolder.getCustomerInfo());
                    KeplerApiManager.getWebViewService().openJDUrlPage(url, keplerAttachParameter, activity, null, 15);
                } catch (KeplerBufferOverflowException | JSONException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webViewFragment.webView.loadUrl(url);
                        }
                    });
                }
                break;
            case 3:
                // For package com.xunmeng.pinduoduo the intent views taobao_link, not url; url is
                // used only for the WebView fallback when that app is absent.
                if (AppInstallChecker.isInstalled(activity, "com.xunmeng.pinduoduo")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, UriParser.parse(taobao_link));
                    activity.startActivity(intent);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webViewFragment.webView.loadUrl(url);
                        }
                    });
                }
                break;
        }
        // Every path that completes, including unknown types and failed opens, returns
        // AppInstallChecker's installed-app report to the page as a string.
        return AppInstallChecker.getInstalledAppInfo(activity);
    }

    /**
     * 分享图片
     * @param channel   分享渠道
     * @param img_url   图片地址
     */
    @JavascriptInterface
    public void shareImg(String channel, String img_url) {
        // channel must not be null, since switching on a null String throws NullPointerException;
        // any value other than "wechat" or "QQ" (matched case-sensitively) does nothing.
        switch (channel) {
            case "wechat"://微信好友
                if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mm")) {
                    // The WeChat path uses the shared ShareResultListener, whose success toast is
                    // limited to QQ and QZONE, so a WeChat success shows no toast.
                    UMShareListener umShareListener = new ShareResultListener(this);
                    UMImage umImage = new UMImage(activity, img_url);
                    // The image is reused as its own thumbnail.
                    umImage.setThumb(umImage);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umImage).setCallback(umShareListener).share();
                } else {
                    ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_wx));
                }
                break;
            case "QQ"://qq好友
                if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mobileqq")) {
                    // Same behaviour as ShareResultListener: loading shown on start, dismissed on
                    // result, error or cancel, and a success toast because the platform here is
                    // QQ.
                    UMShareListener umShareListener = new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            webViewFragment.loadingDialog.show();
                            LogUtil.log("--------开始分享-------");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            webViewFragment.loadingDialog.dismiss();
                            LogUtil.log("------分享成功-----");
                            if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
                                ToastUtil.show(MainApplication.appContext.getString(R.string.share_succeed));
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            webViewFragment.loadingDialog.dismiss();
                            ToastUtil.show(MainApplication.appContext.getString(R.string.share_defeated));
                            LogUtil.log("------分享失败-----" + throwable.getMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            webViewFragment.loadingDialog.dismiss();
                        }
                    };
                    UMImage umImage = new UMImage(activity, img_url);
                    umImage.setThumb(umImage);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withMedia(umImage).setCallback(umShareListener).share();
                } else {
                    ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_qq));
                }
                break;
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImg(String img_url) {

        // Without storage permission the request is started and the method returns without saving;
        // onGranted is empty, so the image is saved only by a later saveImg call.
        if (!PermissionUtils.isGranted(AppPermissions.Storage.PERMISSIONS)) {
            PermissionUtils.permission(AppPermissions.Storage.PERMISSIONS).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {
                    ToastUtil.show(activity.getString(R.string.storage_permission_denied));
                }
            }).request();
            return;
        }

        // The loading dialog is shown from the main thread before the chain starts; both
        // subscriber callbacks dismiss it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewFragment.loadingDialog.show();
            }
        });
        // The bitmap is loaded, written into AppFileConfig.IMAGE_DIR under the current epoch
        // milliseconds plus ".jpg", then handed to the media scanner; all of this runs on io, and
        // only the final callbacks run on the main thread.
        ShareCommodityActivity.loadBitmap(img_url).flatMap(new Function<Bitmap, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Bitmap bitmap) throws Exception {
                return ShareCommodityActivity.saveBitmap(bitmap, AppFileConfig.IMAGE_DIR, System.currentTimeMillis() + ".jpg", 1024);
            }
        }).map(new Function<File, File>() {
            @Override
            public File apply(File file) throws Exception {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
                return file;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                webViewFragment.loadingDialog.dismiss();
                ToastUtil.show(MainApplication.appContext.getString(R.string.picture_save_to));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any failure in loading, saving or scanning lands here, so the dialog is
                // dismissed on failure as well as on success.
                throwable.printStackTrace();
                webViewFragment.loadingDialog.dismiss();
                ToastUtil.show(MainApplication.appContext.getString(R.string.picture_save_fail));
            }
        });

    }

    /**
     * 分享图片
     */
    @JavascriptInterface
    public void openNativeShareImgDialog(String img_url) {
        // When already on the main thread, e.g. a native caller, the body runs directly; otherwise
        // the same call is re-posted and this invocation returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Called from the page on the bridge's own thread: the dialog is built on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openNativeShareImgDialog(img_url);
                }
            });
            return;
        }
        // The dialog gets an empty list and this listener; each channel the user picks arrives in
        // onShare.
        ShareCommodityDialog shareCommodityDialog = new ShareCommodityDialog(activity, new ArrayList<>(), new ShareCommodityDialog.OnShareListener() {
            @Override
            public void onShare(SHARE_MEDIA share_media, final ShareCommodityDialog shareCommodityDialog) {

                // Every channel needs storage permission first; when it is missing the request is
                // made and this tap is dropped, so the user must pick the channel again after
                // granting.
                if (!PermissionUtils.isGranted(AppPermissions.Storage.PERMISSIONS)) {
                    PermissionUtils.permission(AppPermissions.Storage.PERMISSIONS).callback(new StoragePermissionCallback()).request();
                    return;
                }

                // Only the four cases below act; any other share_media does nothing.
                switch (share_media) {

                    // WeChat friends: the image downloads to a file on io, the single file becomes
                    // content URIs, and the URIs go to ShareImageHelper on the main thread.
                    case WEIXIN:
                        if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mm")) {
                            webViewFragment.loadingDialog.show();
                            ShareCommodityActivity.downloadImage(img_url).flatMap(new Function<File, ObservableSource<ArrayList<Uri>>>() {
                                @Override
                                public ObservableSource<ArrayList<Uri>> apply(@NonNull File file) throws Exception {
                                    ArrayList<File> files = new ArrayList<>();
                                    files.add(file);
                                    return ShareCommodityActivity.filesToUris(files);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ArrayList<Uri>>() {
                                        @Override
                                        public void accept(ArrayList<Uri> uris) throws Exception {
                                            webViewFragment.loadingDialog.dismiss();
                                            ShareImageHelper.shareToWeChat(activity, uris);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            webViewFragment.loadingDialog.dismiss();
                                            ToastUtil.show("生成分享图片失败，请稍后重试");
                                        }
                                    });
                        } else {
                            ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_wx));
                        }
                        break;
                    // Moments: instead of a direct share, the download is copied into
                    // AppFileConfig.IMAGE_DIR, each saved file is scanned, and a
                    // ShareChannelDialog asks whether to open WeChat; confirming dismisses it and
                    // calls ShareImageHelper.openWeChat, cancelling only dismisses it.
                    case WEIXIN_CIRCLE:
                        if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mm")) {
                            webViewFragment.loadingDialog.show();
                            ShareCommodityActivity.downloadImage(img_url).flatMap(new Function<File, Observable<List<File>>>() {
                                @Override
                                public Observable<List<File>> apply(@NonNull File file) throws Exception {
                                    List<File> files = new ArrayList<>();
                                    files.add(file);
                                    return ShareCommodityActivity.saveFiles(files, AppFileConfig.IMAGE_DIR);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<File>>() {
                                        @Override
                                        public void accept(List<File> files) throws Exception {
                                            // Scan requests go out for every saved file before the
                                            // loading dialog is dismissed and the prompt is shown.
                                            for (File file : files) {
                                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
                                            }
                                            webViewFragment.loadingDialog.dismiss();
                                            ShareChannelDialog shareChannelDialog = new ShareChannelDialog(activity, true, new DialogClickListener() {
                                                @Override
                                                public void onConfirm(Dialog dialog) {
                                                    dialog.dismiss();
                                                    ShareImageHelper.openWeChat(activity);
                                                }

                                                @Override
                                                public void onCancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            shareChannelDialog.show();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            webViewFragment.loadingDialog.dismiss();
                                            ToastUtil.show(MainApplication.appContext.getString(R.string.share_defeated));
                                            throwable.printStackTrace();
                                        }
                                    });
                        } else {
                            ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_wx));
                        }
                        break;
                    // QQ friends follows the WeChat friends path step for step, ending in
                    // shareToQq instead.
                    case QQ:
                        if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mobileqq")) {
                            webViewFragment.loadingDialog.show();
                            ShareCommodityActivity.downloadImage(img_url).flatMap(new Function<File, ObservableSource<ArrayList<Uri>>>() {
                                @Override
                                public ObservableSource<ArrayList<Uri>> apply(@NonNull File file) throws Exception {
                                    ArrayList<File> files = new ArrayList<>();
                                    files.add(file);
                                    return ShareCommodityActivity.filesToUris(files);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ArrayList<Uri>>() {
                                        @Override
                                        public void accept(ArrayList<Uri> uris) throws Exception {
                                            webViewFragment.loadingDialog.dismiss();
                                            ShareImageHelper.shareToQq(activity, uris);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            webViewFragment.loadingDialog.dismiss();
                                            ToastUtil.show("生成分享图片失败，请稍后重试");
                                        }
                                    });
                        } else {
                            ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_qq));
                        }
                        break;
                    // QZONE shares the remote image through Umeng rather than a local file, so
                    // here the loading dialog appears from onStart, not up front.
                    case QZONE:
                        if (AppInstallChecker.isInstalled(MainApplication.appContext, "com.tencent.mobileqq")) {
                            UMShareListener umShareListener = new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                    webViewFragment.loadingDialog.show();
                                    LogUtil.log("--------开始分享-------");
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    webViewFragment.loadingDialog.dismiss();
                                    LogUtil.log("------分享成功-----");
                                    if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
                                        ToastUtil.show(MainApplication.appContext.getString(R.string.share_succeed));
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    webViewFragment.loadingDialog.dismiss();
                                    ToastUtil.show(MainApplication.appContext.getString(R.string.share_defeated));
                                    LogUtil.log("------分享失败-----" + throwable.getMessage());
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    webViewFragment.loadingDialog.dismiss();
                                }
                            };
                            UMImage umImage = new UMImage(activity, img_url);
                            umImage.setThumb(umImage);
                            new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withMedia(umImage).setCallback(umShareListener).share();
                        } else {
                            ToastUtil.show(MainApplication.appContext.getString(R.string.not_install_qq));
                        }
                        break;
                }
            }

            @Override
            public void onDismiss(ShareCommodityDialog shareCommodityDialog) {

            }
        });
        // initView runs ahead of show, and both run on the main thread, which the Looper check
        // above guarantees.
        shareCommodityDialog.initView();
        shareCommodityDialog.show();
    }

    /**
     * 支付宝支付
     * @param payInfo 支付信息字符串
     */
    @JavascriptInterface
    public void alipay(final String payInfo) {
        // payV2 blocks while the payment flow runs, so it is wrapped in Observable.create and
        // subscribed on io rather than run on the bridge or main thread.
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Map<String, String>> emitter) throws Exception {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(payInfo, true);
                // Exactly one result map is emitted before completion; an exception from payV2
                // goes to the error consumer instead.
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> result) throws Exception {
                // Each key and value of the result is logged on its own line between start and end
                // markers.
                Logger.i("支付结果如下：");
                for (String key : result.keySet()) {
                    Logger.i(key + "|" + result.get(key));
                }
                Logger.i("支付结果end");
                Gson gson = new Gson();
                // Gson turns the map into a JSON object literal, e.g. a map with key k and value v
                // becomes {"k":"v"}, which is spliced in as the argument, so the page's
                // alipayResult receives an object, not a string.
                String json = gson.toJson(result);
                Logger.i("支付结果json == " + json);
                // observeOn puts this on the main thread as the WebView requires; the script's
                // return value is only logged.
                webViewFragment.webView.evaluateJavascript("javascript: alipayResult(" + json + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Logger.i("onReceiveValue == " + s);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures reach the user only as a toast; alipayResult is not called in this
                // case.
                ToastUtil.show("支付异常，错误信息：" + throwable.toString());
            }
        });
    }

    /**
     * 获取剪切板内容
     */
    @JavascriptInterface
    public String getClipboardContent() {
        // Reads the system clipboard through the application context; only the first item of the
        // primary clip is used.
        ClipboardManager clipboard = (ClipboardManager) MainApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip_text = "";
        // Returns "" when there is no clipboard service, no primary clip, no first item, or null
        // or empty text; e.g. a first item holding only a URI has null text and yields "".
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemAt(0) != null && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                // toString drops any styling spans, so styled text comes back as plain characters.
                clip_text = clipData.getItemAt(0).getText().toString();
            }
        }
        Logger.i("getClipboardContent == " + clip_text);
        return clip_text;
    }

    /**
     * 设置剪切板内容
     */
    @JavascriptInterface
    public void setClipboardContent(String text) {
        Logger.i("setClipboardContent == " + text);
        ClipboardUtil.copy(MainApplication.appContext, text);
    }

    /**
     * 打开微信小程序
     */
    @JavascriptInterface
    public void openWXMicroProgram(String appId, String path) {
        // Launches through the application context rather than the activity; appId and path are
        // passed on unchanged.
        WeChatLauncher.openMiniProgram(MainApplication.appContext, appId, path);
    }

    /**
     * Same delegation as openWXMicroProgram, with referer passed as an extra argument.
     */
    @JavascriptInterface
    public void openWeiPinHui(String appId, String path, String referer) {
        WeChatLauncher.openWeiPinHuiPage(MainApplication.appContext, appId, path, referer);
    }

    /**
     * 设置微信来源
     */
    @JavascriptInterface
    public void setWeChatReferer(String weChatReferer) {
        // Each call overwrites the previous value; null is stored as given.
        this.weChatReferer = weChatReferer;
    }

    /**
     * 打开微信客服
     */
    @JavascriptInterface
    public void openWeChatService(String tool_id, String path) {
        WeChatLauncher.openWeChatService(MainApplication.appContext, tool_id, path);
    }

    /**
     * JS调用Native方法
     */
    @JavascriptInterface
    public void sendCommand(String msg) {
        Logger.i("JsInterface sendCommand json == " + msg);
        // Null or empty input counts as a server data error: a toast, a caught-exception report to
        // Bugly, and no dispatch.
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(MainApplication.appContext.getString(R.string.data_error));
            CrashReport.postCatchedException(new ServerDataErrorException("sendCommand json为空"));
            return;
        }
        try {
            // JSON text that parses to null fails on the next line and lands in the catch like any
            // parse error.
            JsBridgeMessage message = GsonProvider.getGson().fromJson(msg, JsBridgeMessage.class);
            // This message's callback replaces the fragment's previous one before dispatch, so the
            // fragment always holds the callback of the latest command.
            webViewFragment.bridgeCallback = message.bridgeCallback;
            // The cast requires the host to be a BaseActivity; a ClassCastException is caught
            // below like any other failure.
            JsBridgeDispatcher.getInstance().dispatch((BaseActivity) activity, message);
        } catch (Exception e) {
            ToastUtil.show(MainApplication.appContext.getString(R.string.data_error));
            Logger.e(e, "");
            CrashReport.postCatchedException(new ServerDataErrorException(e));
        }
    }

    /**
     * 关闭WebView
     */
    @JavascriptInterface
    public void closeWebView() {
        // Finishes the whole host activity, not only the fragment, so everything else in that
        // activity closes too.
        activity.finish();
    }

    /**
     * 搜索
     */
    @JavascriptInterface
    public void search(String keyword) {
        // Only a logged-in user reaches the search results; otherwise WeChatLauncher.startLogin
        // runs and keyword is discarded.
        if (UserInfoHolder.isLoggedIn()) {
            SeekCommodityResultActivity.start(activity, 1, keyword, false);
        } else {
            WeChatLauncher.startLogin(activity);
        }
    }

}
