/*
 * Drives SplashActivity under Robolectric through its start-up branches: the privacy dialog on
 * first launch, the phone-state permission step, the guide and home screens, the cached splash ad,
 * and launches carried by intent extras. Each test sets stored user state through UserInfoHolder
 * and server answers through StubServer.data. It then launches the activity with a launcher intent
 * and checks dialogs, started intents, toasts and saved values. setUp starts the server before any
 * launch, and tearDown clears the server URL override that the link test points at an unreachable
 * address.
 */
package com.app.bfb.start_up.activity;

import static com.app.bfb.TestSupport.assertStarted;
import static com.app.bfb.TestSupport.idleFor;
import static com.app.bfb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;



import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.widget.dialog.HintDialogV2;
import com.app.bfb.start_up.entities.AdvertisementInfo;
import com.app.bfb.start_up.widget.dialog.PrivacyDialog;
import com.app.bfb.user_setting.activity.GuideActivity;
import com.app.bfb.web_view.PrivacyWebViewActivity;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.google.gson.JsonArray;
import com.qiyukf.unicorn.api.ServiceMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.function.Consumer;

import stub.server.StubServer;
import unnamed.AppFileConfig;
import unnamed.JsonHelper;
import unnamed.ServerUrlManager;
import unnamed.UserInfoHolder;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The Robolectric application: launch() uses it as the component context, and the permission
     * tests grant or answer permissions against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Utils.init(app); // utilcode keeps the application of an earlier test otherwise
    }

    @After
    public void tearDown() {
        ServerUrlManager.getInstance().setServerUrl(null);
    }

    private SplashActivity launch(Intent intent) {
        // Adds ACTION_MAIN and the launcher category to whatever extras the caller put on the
        // intent. setup() runs the activity up to resumed, so its first screen decision has been
        // made when this returns.
        return Robolectric.buildActivity(SplashActivity.class,
                intent.setClass(app, SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static Dialog shownDialog(Class<? extends Dialog> type) {
        // Asserts that the most recently shown dialog is of the given type and still showing, so a
        // dismissed or replaced dialog fails the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    /** First launch with no ads: agree, then the guide (new install), then the home screen and the saved version. */
    private void agreeAndLeaveGuide(Consumer<SplashActivity> answerPermission) throws Exception {
        // Serving an empty splash_ads list keeps any ad out of this flow.
        StubServer.data.add("splash_ads", new JsonArray());
        SplashActivity splash = launch(new Intent());
        shownDialog(PrivacyDialog.class).findViewById(R.id.btn_agree).performClick();
        // Agreeing stores privacy version 98; the returning-user test sets the same value to skip
        // this dialog.
        assertEquals(98, UserInfoHolder.getPrivacyVersion());
        // Each caller answers the permission step its own way here: nothing when it is already
        // granted, or a denied result.
        answerPermission.accept(splash);
        // Waits until ad info has been saved, then idles a second, before checking which screen
        // was started.
        waitUntil(() -> UserInfoHolder.getAdvertisementInfo() != null);
        idleFor(1000);
        Intent guide = assertStarted(splash, GuideActivity.class);
        // The type extra marks a fresh install; 0 is only the default returned when the extra is
        // missing.
        assertEquals(GuideActivity.TYPE_NEW_INSTALL, guide.getIntExtra("type", 0));
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.btn_enter).performClick();
        assertStarted(guideActivity, MainActivity.class);
        // The returning-user test stores this same version name so that no guide appears.
        assertEquals("1.0.0", UserInfoHolder.getLastVersionName());
    }

    @Test
    public void firstLaunchAgreeWithPermission() throws Exception {
        // With the permission already granted no request screen opens, so the consumer has nothing
        // to do.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        agreeAndLeaveGuide(splash -> {
        });
    }

    @Test
    public void firstLaunchAgreeAsksPermissionAndGoesOnWhenDenied() throws Exception {
        agreeAndLeaveGuide(splash -> {
            // idleFor(0) runs the pending work that starts utilcode's permission activity, which
            // is then built and given a denied answer (-1 is PackageManager.PERMISSION_DENIED);
            // the flow must still reach the guide.
            idleFor(0);
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals(UtilsTransActivity.class.getName(), request.getComponent().getClassName());
            Activity asking = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
            asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        });
    }

    @Test
    public void disagreeShowsHintThatReopensPrivacyOrExits() {
        SplashActivity splash = launch(new Intent());
        shownDialog(PrivacyDialog.class).findViewById(R.id.btn_disagree).performClick();
        // Disagreeing shows a hint dialog whose right button, checked by its label and a click,
        // reopens the privacy dialog.
        Dialog hint = shownDialog(HintDialogV2.class);
        assertEquals("再次查看", ((TextView) hint.findViewById(R.id.btn_right)).getText().toString());
        hint.findViewById(R.id.btn_right).performClick();
        shownDialog(PrivacyDialog.class).findViewById(R.id.btn_disagree).performClick();

        // After the second refusal the hint's left button is the one that exits.
        TextView leave = shownDialog(HintDialogV2.class).findViewById(R.id.btn_left);
        assertEquals("暂不同意", leave.getText().toString());
        // System.exit would end the test JVM, so this manager allows every permission but turns
        // checkExit into a SecurityException carrying the status; the test expects code 0 and
        // removes the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            leave.performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The splash finishes, and the privacy version stays 0 because nothing was agreed.
        assertTrue(splash.isFinishing());
        assertEquals(0, UserInfoHolder.getPrivacyVersion());
    }

    private static void clickLink(Dialog privacy, int position) {
        // The dialog text is a Spanned with clickable spans; the assertions below show index 0
        // opens the user agreement and index 1 the privacy policy.
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[position].onClick(content);
    }

    @Test
    public void privacyLinksOpenTheConfiguredPages() throws Exception {
        SplashActivity splash = launch(new Intent());
        Dialog privacy = shownDialog(PrivacyDialog.class);
        clickLink(privacy, 0);
        // The page URL comes from a configuration request, so the started activity appears only
        // after that request answers.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(assertStarted(splash, PrivacyWebViewActivity.class).getStringExtra("url").endsWith("/files/user_agreement.html"));
        clickLink(privacy, 1);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(assertStarted(splash, PrivacyWebViewActivity.class).getStringExtra("url").endsWith("/files/privacy_policy.html"));

        // Removing the key from the server's configuration makes the next lookup end in a toast
        // naming the missing key.
        StubServer.data.getAsJsonObject("configuration").remove("url_privacy_policy");
        clickLink(privacy, 1);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("配置项不存在: url_privacy_policy", ShadowToast.getTextOfLatestToast());

        // Port 1 on loopback refuses the request, so it fails with a toast naming the address; the
        // count of 2 includes the earlier missing-key toast, and no page is opened.
        ServerUrlManager.getInstance().setServerUrl("https://127.0.0.1:1/");
        clickLink(privacy, 0);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void returningUserSeesCachedAdUntilClickedThrice() throws Exception {
        // Privacy agreed at version 98 and the current version name already recorded mean neither
        // dialog nor guide.
        UserInfoHolder.setPrivacyVersion(98);
        UserInfoHolder.setLastVersionName("1.0.0");
        // The cached ad lists two image ids that have no downloaded file, so this first launch
        // goes straight home.
        UserInfoHolder.saveAdvertisementInfo(JsonHelper.getInstance()
                .fromJson("{image:[{img_id:'gone_1'},{img_id:'gone_2'}]}", AdvertisementInfo.class));
        SplashActivity splash = launch(new Intent());
        idleFor(1000);
        assertStarted(splash, MainActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity()); // once, though no cached ad has its image

        // Waiting for ad_1001 in AD_IMAGE_DIR after initServices() makes sure the ad image exists
        // before the launches that should show it.
        MainApplication.instance.initServices();
        waitUntil(() -> new File(AppFileConfig.AD_IMAGE_DIR, "ad_1001").exists());
        // Each pass opens the ad screen with its image set; pass 0 lets it time out with 3 s of
        // idling, later passes click the image. Both paths go home, and the count reads 0, 1, 2
        // after passes 0, 1, 2, so the timeout adds no click.
        for (int click = 0; click < 3; click++) {
            splash = launch(new Intent());
            idleFor(1000);
            Intent adIntent = assertStarted(splash, Advertisement.class);
            Advertisement ad = Robolectric.buildActivity(Advertisement.class, adIntent).setup().get();
            ImageView image = ad.findViewById(R.id.iv_ad);
            assertNotNull(image.getDrawable());
            if (click == 0) {
                idleFor(3000);
            } else {
                image.performClick();
            }
            assertStarted(ad, MainActivity.class);
            assertEquals(click, UserInfoHolder.getAdClickCount("ad_1001"));
        }
        // A third click brings the count to 3, and the next launch then skips the ad and goes
        // straight home.
        UserInfoHolder.addAdClickCount("ad_1001");
        splash = launch(new Intent());
        idleFor(1000);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void schemeDataOpensItsUrlAndServiceNotificationOpensChat() {
        // A schemeData extra holding JSON with a schemeUrl makes the splash fire ACTION_VIEW on
        // that URL and finish.
        SplashActivity splash = launch(new Intent().putExtra("schemeData", "{\"schemeUrl\":\"bfb://goods?id=7\"}"));
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("bfb://goods?id=7", view.getDataString());
        assertTrue(splash.isFinishing());

        // The notification-content extra opens ServiceMessageActivity titled with the app name,
        // and the splash finishes.
        splash = launch(new Intent().putExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT", "message"));
        assertEquals(app.getString(R.string.app_name), assertStarted(splash, ServiceMessageActivity.class).getStringExtra("title"));
        assertTrue(splash.isFinishing());
    }
}
