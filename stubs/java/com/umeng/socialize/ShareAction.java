package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.bfb.share.activity.ShareCommodityActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for Umeng share's ShareAction (Umeng share is not served): hands the image, or the link's title, description
 * and URL as text, to the platform's app with an ACTION_SEND intent (a URL image is downloaded first) and reports start,
 * result or error to the callback on the main thread.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        String target = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "com.tencent.mm" : "com.tencent.mobileqq";
        if (web != null) {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(target)
                    .putExtra(Intent.EXTRA_SUBJECT, web.title).putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url));
            listener.onResult(platform);
            return;
        }
        Observable<File> file = image.file != null ? Observable.just(image.file) : ShareCommodityActivity.downloadImage(image.url);
        file.observeOn(AndroidSchedulers.mainThread()).subscribe(shared -> {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(target)
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
            listener.onResult(platform);
        }, throwable -> listener.onError(platform, throwable));
    }
}
