/*
 * Shows the launch screen and decides which screen opens next. Both onCreate and onNewIntent call
 * proceed() and then handleIntent(). proceed() either forwards a service notification, shows the
 * privacy dialog while the stored privacy version is below 98, or posts message 0 to SplashHandler
 * after one second. handleIntent() can override that by opening the scheme URL from a push payload
 * and cancelling the pending message. SplashHandler then opens the guide or calls startNextPage,
 * which shows a cached ad or MainActivity.
 */
package com.app.bfb.start_up.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.base.widget.dialog.HintDialogV2;
import com.app.bfb.start_up.entities.AdvertisementInfo;
import com.app.bfb.start_up.widget.dialog.PrivacyDialog;
import com.app.bfb.user_setting.activity.GuideActivity;
import com.app.bfb.user_setting.entities.ConfigurationInfo;
import com.app.bfb.web_view.PrivacyWebViewActivity;
import com.blankj.utilcode.util.PermissionUtils;
import com.mob.tools.utils.Hashon;
import com.qiyukf.unicorn.api.Unicorn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import unnamed.LogUtil;
import unnamed.AppInstallChecker;
import unnamed.TimeUtil;
import unnamed.ToastUtil;
import unnamed.UserInfoHolder;
import unnamed.CommunityApi;
import unnamed.ResponseCallback;
import unnamed.AppFileConfig;

public class SplashActivity extends BaseActivity {
    /**
     * Checked, and requested if needed, only after the privacy dialog is accepted; granting or
     * denying leads to the same SDK start-up.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE"};

    /**
     * Lets each activity instance post the delayed message at most once: every posting site checks
     * it and sets it to false first, and nothing sets it back, so a later onNewIntent posts
     * nothing new.
     */
    private Boolean isFirstEntry = true;
    /**
     * Assigned in onCreate before proceed(), which may post to it, and before handleIntent(),
     * which removes messages from it.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            // Started again from the launcher while a task already exists: return to the running task.
            Intent intent = getIntent();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }

        LogUtil.debug("----------SplashActivity----------onCreate");

        setContentView(R.layout.activity_splash);

        // Must come before proceed() and handleIntent(), which both use the handler.
        handler = new SplashHandler(this);

        proceed();

        // Runs after proceed() so that a push payload can cancel the message proceed() has just
        // posted.
        handleIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.debug("----------SplashActivity----------onNewIntent");

        // Replacing the stored intent lets proceed() and handleIntent() read the new extras
        // through getIntent().
        setIntent(intent);

        proceed();

        handleIntent(this.getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen left before the delay ends opens no next screen.
        if (handler != null) {
            handler.removeMessages(0);
        }
        LogUtil.debug("----------SplashActivity----------onDestroy");
    }

    /**
     * Looks for a "schemeData" extra holding JSON, parses it with Hashon, and opens its schemeUrl
     * as a VIEW intent carrying all original extras. Any exception, such as bad JSON or a value
     * that is not a String, is printed and swallowed, so the normal splash flow goes on.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            LogUtil.debug("----------SplashActivity----------" + intent);
            LogUtil.debug("----------SplashActivity----------" + intent.getExtras());

            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                if (key.equals("schemeData")) {
                    LogUtil.debug("----------SplashActivity----------removeMessages");
                    Hashon hashon = new Hashon();
                    HashMap<String, Object> schemeDataMap = hashon.fromJson((String) bundle.get(key));
                    // String.valueOf turns a missing schemeUrl into the text "null", so Uri.parse
                    // still returns a Uri and no exception is raised here.
                    Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(schemeDataMap.get("schemeUrl"))));
                    schemeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the system picks the target only from
                    // action, category and data.
                    schemeIntent.setComponent(null);
                    schemeIntent.setSelector(null);
                    schemeIntent.putExtras(bundle);
                    startActivity(schemeIntent);

                    // Without this, the delayed message could also fire and open a second screen
                    // over the scheme target.
                    handler.removeMessages(0);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proceed() {
        if (getIntent().hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")) {
            // An empty intent drops the notification extra, so a later call to proceed() does not
            // open the service screen again.
            setIntent(new Intent());

            Unicorn.openServiceActivity(this, getString(R.string.app_name), null);
            finish();

            return;
        }

        // A stored value of 97, for example, shows the dialog; 98 or higher goes straight to the
        // one-second delay.
        if (98 > UserInfoHolder.getPrivacyVersion()) {
            showPrivacyDialog();
        } else {
            if (isFirstEntry) {
                isFirstEntry = false;
                LogUtil.debug("----------SplashActivity----------sendEmptyMessageDelayed1");
                // Handled by SplashHandler case 0 after 1000 ms.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Accepting stores 98, so later calls to proceed() skip this dialog. Declining opens the
     * agreement dialog, which either reopens this one or ends the process, so the user loops until
     * they accept or quit.
     */
    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this, new PrivacyDialog.Callback() {
            @Override
            public void onLinkClick(int position) {
                showPolicy(position);
            }

            @Override
            public void onAgree(Dialog dialog) {
                dialog.dismiss();

                // Saved before the permission result arrives, so the dialog is not shown again
                // even if the request is still pending.
                UserInfoHolder.setPrivacyVersion(98);

                // All three outcomes (already granted, granted now, denied) start the same SDKs
                // and services and post the same delayed message. The permission result only
                // changes what those SDKs can access.
                if (PermissionUtils.isGranted(PERMISSIONS)) {
                    // 如果已经赋予权限时，直接调用相应的方法
                    MainApplication.instance.initSdks();
                    MainApplication.instance.initServices();

                    if (isFirstEntry) {
                        isFirstEntry = false;
                        LogUtil.debug("----------SplashActivity----------sendEmptyMessageDelayed3");
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    PermissionUtils.permission(PERMISSIONS)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    MainApplication.instance.initSdks();
                                    MainApplication.instance.initServices();

                                    if (isFirstEntry) {
                                        isFirstEntry = false;
                                        LogUtil.debug("----------SplashActivity----------sendEmptyMessageDelayed1");
                                        handler.sendEmptyMessageDelayed(0, 1000);
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    MainApplication.instance.initSdks();
                                    MainApplication.instance.initServices();

                                    if (isFirstEntry) {
                                        isFirstEntry = false;
                                        LogUtil.debug("----------SplashActivity----------sendEmptyMessageDelayed1");
                                        handler.sendEmptyMessageDelayed(0, 1000);
                                    }
                                }
                            })
                            .request();
                }
            }

            @Override
            public void onDisagree(Dialog dialog) {
                dialog.dismiss();

                showAgreementDialog();
            }
        });
        privacyDialog.show();
    }

    private void showAgreementDialog() {
        Map<String, String> args = new LinkedHashMap<>();

        args.put(HintDialogV2.KEY_CONTENT, "您需要同意《示例应用用户协议和隐私政策》我们才能继续为您提供服务");

        HintDialogV2.Config config = new HintDialogV2.Config();
        config.setContent(args);
        config.setType(HintDialogV2.Config.Type.TYPE_TWO);
        config.setLeftButtonText("暂不同意");
        config.setRightButtonText("再次查看");

        Dialog dialog = new HintDialogV2(this, config, new HintDialogV2.Callback() {
            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();

                showPrivacyDialog();
            }

            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();

                finish();
                // finish() alone would leave the process running; exit(0) then ends it.
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Position 0 opens the user agreement URL and any other position opens the privacy policy URL.
     * Both URLs are fetched fresh for each click.
     */
    private void showPolicy(final int position) {
        loadingDialog.show();

        Map<String, String> args = new TreeMap<>();

        // A single comma-separated name asks for both keys at once; the reply fills both fields of
        // ConfigurationInfo.
        args.put("name", "url_user_agreement,url_privacy_policy");

        CommunityApi.getInstance().getConfiguration(args, new ResponseCallback<BasicResult<ConfigurationInfo>>() {
            @Override
            public void onSuccess(BasicResult<ConfigurationInfo> response) {
                loadingDialog.dismiss();

                // Only meta code 200 opens the page; any other code shows the server's message,
                // and a transport failure shows the error text.
                if (response.meta.code == 200) {
                    if (position == 0) {
                        PrivacyWebViewActivity.start(SplashActivity.this, response.results.url_user_agreement);
                    } else {
                        PrivacyWebViewActivity.start(SplashActivity.this, response.results.url_privacy_policy);
                    }
                } else {
                    ToastUtil.show(response.meta.msg);
                }
            }

            @Override
            public void onFailure(String error) {
                loadingDialog.dismiss();

                ToastUtil.show(error);
            }
        });
    }

    /**
     * Holds the activity weakly so a pending message does not keep a destroyed activity alive. If
     * the reference has been cleared, the message is ignored.
     */
    static class SplashHandler extends Handler {
        WeakReference<Activity> activityRef;

        SplashHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    LogUtil.debug("----------SplashActivity----------进入首页");
                    // No stored version name means a first install, so the new-install guide is
                    // shown.
                    if (TextUtils.isEmpty(UserInfoHolder.getLastVersionName())) {
                        GuideActivity.start(activity, GuideActivity.TYPE_NEW_INSTALL);
                        activity.finish();
                    } else {
                        // Only a result of exactly 1 can reach the upgrade guide. Because
                        // needsUpgradeGuide returns false, every path here ends in startNextPage
                        // with isSave false.
                        int beforeVersion = AppInstallChecker.compareVersion(AppInstallChecker.getVersionName(activity), UserInfoHolder.getLastVersionName());
                        if (beforeVersion == 1) {
                            if (needsUpgradeGuide()) {
                                GuideActivity.start(activity, GuideActivity.TYPE_UPGRADE);
                                activity.finish();
                            } else {
                                startNextPage(activity, false);
                            }
                        } else {
                            startNextPage(activity, false);
                        }
                    }
            }
        }

        /**
         * Returns false in every case, so the TYPE_UPGRADE branch is never taken.
         */
        private boolean needsUpgradeGuide() {
            return false;
        }

    }

    /**
     * Opens MainActivity unless a cached ad qualifies. Each loop pass picks a random ad from the
     * current list. If its image file is missing, MainActivity opens. An ad clicked 3 or more
     * times, or one whose timestamp is not after the current time, is removed and the loop picks
     * again. Otherwise the ad screen opens.
     */
    public static void startNextPage(Activity activity, boolean isSave) {
        AdvertisementInfo advertisementInfo = UserInfoHolder.getAdvertisementInfo();
        // With no ad info or an empty image list, the app goes straight to MainActivity with the
        // slide animation.
        if (advertisementInfo == null || advertisementInfo.image.isEmpty()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            for (Iterator<AdvertisementInfo.ImageBean> iter = advertisementInfo.image.iterator(); iter.hasNext(); ) {
                AdvertisementInfo.ImageBean current = iter.next();
                //返回随机数
                int size = advertisementInfo.image.size();
                // nextInt(size) gives 0 to size-1, and taking the result modulo size+1 leaves it
                // unchanged; size 3 gives 0, 1 or 2.
                int randomIndex = new Random().nextInt(size) % (size + 1);
                if (new File(AppFileConfig.AD_IMAGE_DIR, advertisementInfo.image.get(randomIndex).img_id).exists()) {
                    //找到并判断点击次数
                    if (UserInfoHolder.getAdClickCount(advertisementInfo.image.get(randomIndex).img_id) < 3) {
                        int currentTime = TimeUtil.getCurrentTime();
                        long timestamp = advertisementInfo.image.get(randomIndex).timestamp;
                        Date currentDate = new Date(currentTime);
                        Date adDate = new Date(timestamp);
                        if (currentDate.getTime() > adDate.getTime()) {
                            if (iter.hasNext()) {
                                // The picked ad takes the current one's place, so remove() drops the picked ad.
                                advertisementInfo.image.set(randomIndex, current);
                                // Example: list [A,B,C], current A, picked C. set(2,A) gives
                                // [A,B,A], and remove() drops the first A, leaving [B,A].
                                iter.remove();
                                continue;
                            } else {
                                // When the iterator has no next element, the list is not shrunk
                                // further, and MainActivity opens instead.
                                activity.startActivity(new Intent(activity, MainActivity.class));
                                activity.finish();
                                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            break;
                        } else {
                            // The ad's timestamp is later than the current time, so this ad is
                            // shown and the splash screen closes.
                            Advertisement.start(activity, advertisementInfo.image.get(randomIndex));
                            activity.finish();
                            break;
                        }
                    } else {
                        // Same discarding as above for an ad clicked 3 or more times. When nothing
                        // follows, MainActivity opens and the loop ends because hasNext() is
                        // false.
                        if (iter.hasNext()) {
                            advertisementInfo.image.set(randomIndex, current);
                            iter.remove();
                            continue;
                        } else {
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                } else {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                }
            }
        }
        // Only a true isSave records the current version name; the calls in this class pass false,
        // so the value read at the first-install check is not updated here.
        if (isSave)
            UserInfoHolder.setLastVersionName(AppInstallChecker.getVersionName(activity));
    }
}
