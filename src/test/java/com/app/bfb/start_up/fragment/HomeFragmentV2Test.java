/*
 * Runs MainActivity with Robolectric and checks its home fragment: category goods loaded from the
 * server, the authorization state it refreshes on resume, and the home popup. The popup's slide
 * opens a web page, and dismissing the popup lets the next queued dialog run. Tests read the
 * fragment's fields directly and change StubServer.data between steps to steer later requests.
 */
package com.app.bfb.start_up.fragment;

import static com.app.bfb.TestSupport.assertStarted;
import static com.app.bfb.TestSupport.idleFor;
import static com.app.bfb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.base.MainApplication;
import com.app.bfb.start_up.activity.MainActivity;
import com.app.bfb.web_view.WebViewActivity;
import com.app.bfb.web_view.WebViewFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import unnamed.DialogTask;
import unnamed.UserInfoHolder;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentV2Test {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static HomeFragmentV2 home(ActivityController<MainActivity> controller) {
        // The home fragment sits in fl_container of MainActivity; the cast fails if another
        // fragment is there.
        return (HomeFragmentV2) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void classifyShowsFirstCategoryGoodsAndTaoAuthSetsState() throws Exception {
        // Token t1 is the key of this user's entry in the server's tao_auth data, which is edited
        // below.
        UserInfoHolder.setToken("t1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragmentV2 home = home(controller);
        RecyclerView goods = controller.get().findViewById(R.id.rv_category_goods);
        // Two rows in the goods list mean the first category's goods have arrived; that category's
        // catid is 11.
        waitUntil(() -> goods.getChildCount() == 2);
        assertEquals("11", home.classifyList.get(0).catid);
        assertEquals("【淘宝】帆布鞋", ((TextView) goods.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        waitUntil(() -> home.taoAuthorized);
        assertEquals("sp2088", home.taoAuthId);
        JsonObject user = StubServer.data.getAsJsonObject("tao_auth").getAsJsonObject("t1");
        // Without the special entry, a pause and resume leave the fragment unauthorized but keep
        // the previous taoAuthId; adding relation makes it authorized with rel7. So each resume
        // fetches the state anew.
        user.remove("special");
        controller.pause().resume();
        waitUntil(() -> !home.taoAuthorized);
        assertEquals("sp2088", home.taoAuthId);
        user.addProperty("relation", "rel7");
        controller.pause().resume();
        waitUntil(() -> home.taoAuthorized && "rel7".equals(home.taoAuthId));

        // An empty category list makes a new MainActivity show the no-category toast.
        StubServer.data.add("classify", new JsonArray());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowToast.showedToast("暂无分类"));
    }

    @Test
    public void popupClickOpensSlidePageAndDismissShowsNextDialog() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragmentV2 home = home(controller);
        // Clicking the first slide logs the TanChuang event under tag bfb and starts
        // WebViewActivity with the goods page URL; the page's WebView is then shown to have loaded
        // exactly that URL.
        waitUntil(() -> home.homeCommonDialog != null && home.homeCommonDialog.isShowing());
        ((ViewGroup) home.homeCommonDialog.findViewById(R.id.ll_slides)).getChildAt(0).performClick();
        assertTrue(ShadowLog.getLogsForTag("bfb").stream().anyMatch(log -> log.msg.equals("event TanChuang {sum=count}")));
        Intent page = assertStarted(controller.get(), WebViewActivity.class);
        String url = page.getStringExtra("url");
        assertTrue(url.endsWith("/files/goods.html?id=1001"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebViewFragment fragment = (WebViewFragment) web.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(url, shadowOf((android.webkit.WebView) fragment.webView.getView()).getLastLoadedUrl());

        // An array element lets the anonymous callback set the flag. The task is queued while the
        // popup still shows, and run() is called only after the popup is dismissed and the looper
        // idles.
        boolean[] next = {false};
        MainApplication.instance.getDialogHolder().dialogQueue.add(new DialogTask(new DialogTask.Callback() {
            @Override
            public void run() {
                next[0] = true;
            }

            @Override
            public void dismiss() {
            }
        }));
        assertFalse(next[0]);
        home.homeCommonDialog.dismiss();
        idleFor(0);
        assertTrue(next[0]);
    }
}
