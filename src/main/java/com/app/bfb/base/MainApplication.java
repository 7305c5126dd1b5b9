package com.app.bfb.base;

import android.app.Application;
import android.content.Context;

import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.start_up.entities.AdvertisementInfo;
import com.blankj.utilcode.util.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;

import io.reactivex.Observable;
import unnamed.AppFileConfig;
import unnamed.CommunityApi;
import unnamed.DialogTask;
import unnamed.LogUtil;
import unnamed.ResponseCallback;
import unnamed.UserInfoHolder;

public class MainApplication extends Application {
    public static MainApplication instance;
    public static Context appContext;
    private final DialogHolder dialogHolder = new DialogHolder();
    private volatile boolean commissionVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AppFileConfig.init(this);
        // The SDKs and services start only after the user agreed to the privacy policy.
        if (UserInfoHolder.getPrivacyVersion() >= 98) {
            initSdks();
            initServices();
        }
    }

    public void initSdks() {
        Utils.init(this);
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * Fetches the splash advertisement info and downloads each image into AppFileConfig.AD_IMAGE_DIR under its
     * img_id, where SplashActivity.startNextPage looks for it.
     */
    public void initServices() {
        CommunityApi.getInstance().getAdvertisement(new ResponseCallback<BasicResult<AdvertisementInfo>>() {
            @Override
            public void onSuccess(BasicResult<AdvertisementInfo> response) {
                if (response.meta.code != 200 || response.results == null) {
                    return;
                }
                UserInfoHolder.saveAdvertisementInfo(response.results);
                Observable.fromIterable(response.results.image)
                        .concatMap(image -> CommunityApi.getInstance().download(image.img, new File(AppFileConfig.AD_IMAGE_DIR, image.img_id)))
                        .subscribe(file -> LogUtil.debug("ad image " + file), e -> LogUtil.log("ad image failed: " + e));
            }

            @Override
            public void onFailure(String error) {
                LogUtil.log("advertisement failed: " + error);
            }
        });
    }

    public DialogHolder getDialogHolder() {
        return dialogHolder;
    }

    /** Whether Taobao goods show their commission (the last recommended goods answer's if_see). */
    public void setCommissionVisible(boolean visible) {
        commissionVisible = visible;
    }

    public boolean isCommissionVisible() {
        return commissionVisible;
    }

    /** The app's dialogs waiting to show, one at a time. */
    public static class DialogHolder {
        public final DialogTask.Queue dialogQueue = new DialogTask.Queue();
    }
}
