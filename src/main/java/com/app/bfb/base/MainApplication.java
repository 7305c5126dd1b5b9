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
import unnamed.LogUtil;
import unnamed.ResponseCallback;
import unnamed.UserInfoHolder;

public class MainApplication extends Application {
    public static MainApplication instance;
    public static Context appContext;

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
}
