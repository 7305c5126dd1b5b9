/*
 * Robolectric tests that launch WebViewActivity on a goods page of the base_domain origin and call
 * the object it registered as the JavaScript interface "android" directly. Each test checks the
 * effects through Robolectric shadows: started intents, toasts, dialogs, broadcasts and evaluated
 * JavaScript. Apps count as installed only through entries added to the shadow package manager.
 * The ShareAction stub sends WeChat channels to com.tencent.mm and every other channel to
 * com.tencent.mobileqq. The next() helper pops started intents one at a time, so each test reads
 * them in the order the bridge started them. Results that finish on other threads are awaited with
 * waitUntil, and calls that post to the main thread go through fromPage.
 */
package unnamed;

import static com.app.bfb.TestSupport.assertStarted;
import static com.app.bfb.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.goods.activity.SeekCommodityResultActivity;
import com.app.bfb.web_view.WebViewActivity;
import com.app.bfb.web_view.WebViewFragment;
import com.blankj.utilcode.util.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calls the bridge that the web screen registered, as its page would. */
@RunWith(RobolectricTestRunner.class)
public class ShareJsBridgeTest {
    /**
     * These are the packages the install checks look for. The ShareAction stub sends WEIXIN and
     * WEIXIN_CIRCLE to the first and every other channel to the second.
     */
    private static final String WX = "com.tencent.mm", QQ = "com.tencent.mobileqq";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The page, the images and the share links all sit under this HTTPS origin, so they are
     * fetched from the server that setUp starts.
     */
    private final String origin = "https://" + app.getString(R.string.base_domain);
    /**
     * img is expected to download; missing is used where a test expects the download to fail and a
     * failure toast to show.
     */
    private final String img = origin + "/files/goods.png", missing = origin + "/files/none.png";
    private WebViewActivity activity;
    private WebViewFragment page;
    private ShadowWebView web;
    private ShareJsBridge bridge;

    /**
     * The server is started and Utils initialized before the activity is built, so that the
     * screen's first page load and its Utils calls find both ready.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Utils.init(app);
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", origin + "/files/goods.html")).setup().get();
        // The fragment is looked up in the activity's content container; the cast fails if the
        // screen puts a different fragment there.
        page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        web = shadowOf((WebView) page.webView.getView());
        // The interface is fetched by the name the page calls it under; a null or differently
        // typed object here fails every test at setup.
        bridge = (ShareJsBridge) web.getJavascriptInterface("android");
    }

    /**
     * Only a bare PackageInfo carrying the name is added, which is enough for installed-package
     * checks but has no activities behind it.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one start; when
     * none is left it returns null and getAction throws. A null target asserts an intent with no
     * explicit package.
     */
    private Intent next(String action, String target) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(target, intent.getPackage());
        return intent;
    }

    /**
     * Returns the text of the most recent toast, or null when none has been shown since the last
     * ShadowToast.reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), toast());
    }

    /**
     * Polls because these toasts come from callbacks that finish on other threads.
     */
    private void awaitToast(int id) throws InterruptedException {
        waitUntil(() -> app.getString(id).equals(toast()));
    }

    /**
     * Assumes the dialog's content holds one ViewGroup whose children are the channel buttons in
     * SHARE_MEDIA order (QQ, QZONE, WEIXIN, WEIXIN_CIRCLE). For example, WEIXIN_CIRCLE has ordinal
     * 3 and so clicks the fourth child.
     */
    private static void choose(Dialog dialog, SHARE_MEDIA channel) {
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(channel.ordinal()).performClick();
    }

    /** Calls the bridge on a thread of its own, as the page does, then runs what it handed to the main thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        // join lets the bridge call return before idle() runs the main-thread messages it posted,
        // so any dialog it shows exists when the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareDialogSharesLinkToInstalledApp() throws Exception {
        String link = origin + "/share/1";
        install(WX);
        // With only WeChat installed, choosing moments makes the ShareAction stub send the
        // description, a newline and the URL as text to com.tencent.mm, then report success. The
        // title goes to EXTRA_SUBJECT and is not checked.
        fromPage(() -> bridge.shouShareDialog("标题", "内容", img, link));
        choose(ShadowDialog.getLatestDialog(), SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals("内容\n" + link, next(Intent.ACTION_SEND, WX).getStringExtra(Intent.EXTRA_TEXT));
        assertToast(R.string.share_succeed);
    }

    @Test
    public void openAppOpensTaobaoJdOrPinduoduoElseToastsOrLoadsPage() {
        String url = origin + "/share/1", pdd = "pinduoduo://goods?id=3001";
        // The returned JSON flags which of the three apps are installed; with none installed, type
        // "1" also shows an install prompt.
        assertEquals("{\"taobao\":false,\"jd\":false,\"pdd\":false}", bridge.openApp("1", url, "", "￥AB12￥"));
        assertTrue(toast().startsWith("请安装淘宝"));
        // An unrecognized type only loads the URL in this WebView and starts nothing, so next()
        // below still sees the JD intent first.
        bridge.openApp("x", url, "", "");
        assertEquals(url, web.getLastLoadedUrl());
        // With JD missing, type "2" starts a view intent with no package, as the Kepler stub does
        // when com.jingdong.app.mall is absent.
        bridge.openApp("2", url + "/jd", "", "");
        assertEquals(url + "/jd", next(Intent.ACTION_VIEW, null).getDataString());
        // Pinduoduo is not yet installed, so the pinduoduo: scheme is not opened and the plain URL
        // loads in the WebView.
        bridge.openApp("3", url + "/pdd", pdd, "");
        assertEquals(url + "/pdd", web.getLastLoadedUrl());
        install("com.taobao.taobao", "com.xunmeng.pinduoduo");
        // With Taobao installed and a command given, type "1" puts the command on the clipboard
        // and launches Taobao's main entry. With a null command it opens the URL in Taobao
        // instead.
        assertEquals("{\"taobao\":true,\"jd\":false,\"pdd\":true}", bridge.openApp("1", url, "", "￥AB12￥"));
        assertEquals("￥AB12￥", bridge.getClipboardContent());
        next(Intent.ACTION_MAIN, "com.taobao.taobao");
        bridge.openApp("1", url, "", null);
        assertEquals(url, next(Intent.ACTION_VIEW, "com.taobao.taobao").getDataString());
        // With Pinduoduo installed, the scheme URL is started without a package.
        bridge.openApp("3", url, pdd, "");
        assertEquals(pdd, next(Intent.ACTION_VIEW, null).getDataString());
    }

    @Test
    public void shareImgSharesThroughUmengOrToastsMissingApp() throws Exception {
        // Without WeChat installed the call only toasts. Once WeChat is installed, the loading
        // dialog stays up while the image URL downloads and hides before the send intent starts.
        bridge.shareImg("wechat", img);
        assertToast(R.string.not_install_wx);
        install(WX, QQ);
        bridge.shareImg("wechat", img);
        assertTrue(page.loadingDialog.isShowing());
        waitUntil(() -> !page.loadingDialog.isShowing());
        next(Intent.ACTION_SEND, WX);
        // The latest toast is still the one from the first call; a toast reset earlier in this
        // test would make this check fail.
        assertToast(R.string.not_install_wx); // no toast for WeChat
        bridge.shareImg("QQ", img);
        awaitToast(R.string.share_succeed);
        next(Intent.ACTION_SEND, QQ);
        // A failed download goes to the error callback, which toasts share_defeated and also hides
        // the loading dialog.
        bridge.shareImg("wechat", missing);
        awaitToast(R.string.share_defeated);
        assertFalse(page.loadingDialog.isShowing());
    }

    @Test
    public void saveImgAsksPermissionThenSavesAndScansOrToastsFailure() throws Exception {
        // Without storage permission, the call starts blankj's permission request activity instead
        // of saving.
        bridge.saveImg(img);
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("UtilsTransActivity"));
        shadowOf(app).grantPermissions(AppPermissions.Storage.PERMISSIONS);
        bridge.saveImg(img);
        assertTrue(page.loadingDialog.isShowing());
        awaitToast(R.string.picture_save_to);
        // get(0) relies on the save's media-scan request being the first broadcast of the test.
        // The file named in that request must exist in IMAGE_DIR.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(AppFileConfig.IMAGE_DIR, scan.getData().getLastPathSegment()).isFile());
        bridge.saveImg(missing);
        awaitToast(R.string.picture_save_fail);
        assertFalse(page.loadingDialog.isShowing());
    }

    @Test
    public void nativeShareDialogHandsImageToAppsOrSavesForMoments() throws Exception {
        // Permission is granted up front because the moments choice saves the image before
        // anything else.
        shadowOf(app).grantPermissions(AppPermissions.Storage.PERMISSIONS);
        fromPage(() -> bridge.openNativeShareImgDialog(img));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing installed, every channel only toasts: QQ and QZONE, whose names start with
        // Q, ask for QQ, and the WeChat channels ask for WeChat.
        for (SHARE_MEDIA channel : SHARE_MEDIA.values()) {
            choose(dialog, channel);
            assertEquals(app.getString(channel.name().startsWith("Q") ? R.string.not_install_qq : R.string.not_install_wx), toast());
        }
        install(WX, QQ);
        // Friends and QQ receive the downloaded image as a local file in an ACTION_SEND_MULTIPLE
        // stream; only the first URI is checked.
        choose(dialog, SHARE_MEDIA.WEIXIN);
        waitUntil(() -> !page.loadingDialog.isShowing());
        Uri uri = next(Intent.ACTION_SEND_MULTIPLE, WX).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertTrue(new File(uri.getPath()).isFile());
        choose(dialog, SHARE_MEDIA.QQ);
        waitUntil(() -> !page.loadingDialog.isShowing());
        next(Intent.ACTION_SEND_MULTIPLE, QQ);
        // QZONE instead goes through the ShareAction stub, so it sends a single ACTION_SEND to QQ
        // and toasts success.
        choose(dialog, SHARE_MEDIA.QZONE);
        awaitToast(R.string.share_succeed);
        next(Intent.ACTION_SEND, QQ);
        // Moments saves the image, asks the media scanner to index it, then shows
        // ShareChannelDialog, whose right button opens WeChat.
        choose(dialog, SHARE_MEDIA.WEIXIN_CIRCLE);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareChannelDialog);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        next(Intent.ACTION_MAIN, WX);
    }

    @Test
    public void alipayPassesPayTaskResultToPage() throws Exception {
        // The pay result comes back asynchronously as a script calling alipayResult with the
        // result as JSON. The test waits for any script, then checks its prefix and a resultStatus
        // of "5000".
        bridge.alipay("app_id=1&biz_content={}");
        waitUntil(() -> web.getLastEvaluatedJavascript() != null);
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript: alipayResult({") && script.contains("\"resultStatus\":\"5000\""));
    }

    /** WeChat's provider: records each request the OpenSDK sends it. */
    public static class WeChat extends ContentProvider {
        /**
         * Each query is logged as the last URI segment followed by the argument array, for example
         * launchWXMiniprogram[<app id>, gh_1, pages/index, 0, null]. The cursor returned is null,
         * and the other methods do nothing.
         */
        final List<String> calls = new ArrayList<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            calls.add(uri.getLastPathSegment() + Arrays.toString(args));
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void clipboardAndWeChatMiniProgramsAndService() {
        bridge.setClipboardContent("口令");
        assertEquals("口令", bridge.getClipboardContent());
        // The provider is registered under the authority the OpenSDK queries, so the SDK's calls
        // land in weChat.calls.
        WeChat weChat = Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        // Each logged argument list opens with the app's WeChat app id, and the expected strings
        // below append to it.
        String id = "[" + app.getString(R.string.wechat_app_id);
        bridge.openWXMicroProgram("gh_1", "pages/index");
        bridge.openWeiPinHui("gh_vip", "pages/goods?id=1", "web");
        bridge.openWeChatService("corp1", "https://w.cn/k1");
        bridge.setWeChatReferer("home");
        // Only the three launching calls reach the provider, in call order; setWeChatReferer only
        // stores its value in the field. The third argument of openWeiPinHui ends up last in the
        // query arguments, where openWXMicroProgram leaves null.
        assertEquals(asList("launchWXMiniprogram" + id + ", gh_1, pages/index, 0, null]",
                "launchWXMiniprogram" + id + ", gh_vip, pages/goods?id=1, 0, web]",
                "openCustomerServiceChat" + id + ", corp1, https://w.cn/k1]"), weChat.calls);
        assertEquals("home", bridge.weChatReferer);
    }

    @Test
    public void sendCommandKeepsCallbackAndDispatchesElseToastsDataError() {
        // The callback name is kept on the fragment, and goodsDetail opens another WebViewActivity
        // on the goods page of the given commodityID.
        bridge.sendCommand("{\"bridgeCallback\":\"cb1\",\"command\":\"goodsDetail\",\"params\":{\"commodityID\":\"1002\"}}");
        assertEquals("cb1", page.bridgeCallback);
        assertTrue(assertStarted(activity, WebViewActivity.class).getStringExtra("url").endsWith("files/goods.html?id=1002"));
        for (String bad : new String[]{"", "{bad", "{\"command\":\"pay\"}"}) {
            // Toasts are reset before each input, so a toast left by the previous input cannot
            // satisfy the check. Empty text, broken JSON and an unhandled command each toast
            // data_error.
            ShadowToast.reset();
            bridge.sendCommand(bad);
            assertToast(R.string.data_error);
        }
    }

    @Test
    public void searchShowsResultsWhenLoggedInElseStartsLoginAndCloseFinishes() throws Exception {
        // Without a login token, the search starts an activity in WeChat's package instead of
        // showing results.
        bridge.search("鞋");
        assertEquals(WX, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        UserInfoHolder.setToken("t1");
        bridge.search("鞋");
        // The started intent is replayed into a real activity so its list loads from the server.
        // The two rows and the first row's name come from the server's goods data for this
        // keyword.
        SeekCommodityResultActivity results = Robolectric.buildActivity(SeekCommodityResultActivity.class,
                assertStarted(activity, SeekCommodityResultActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("【淘宝】帆布鞋", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // closeWebView finishes the hosting activity.
        bridge.closeWebView();
        assertTrue(activity.isFinishing());
    }
}
