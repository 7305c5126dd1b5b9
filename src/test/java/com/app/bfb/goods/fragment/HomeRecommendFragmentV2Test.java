/*
 * Robolectric tests for the first tab of the home screen, against the goods server started by
 * TestSupport, whose JSON the tests edit through StubServer.data. Each test opens MainActivity
 * through open or launch, which close any earlier screen first, finds the tab fragment and records
 * the paging adapter's latest load states. Tests then wait on the main looper, either with hear,
 * which idles without sleeping, or with waitUntil, which sleeps between idles, and check bound
 * rows, started intents, toasts and logs. The last test checks the generated view binding on its
 * own.
 */
package com.app.bfb.goods.fragment;

import static com.app.bfb.TestSupport.assertStarted;
import static com.app.bfb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.paging.CombinedLoadStates;

import com.app.bfb.R;
import com.app.bfb.TestSupport;
import com.app.bfb.start_up.activity.MainActivity;
import com.app.bfb.web_view.WebViewActivity;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import stub.server.StubServer;
import unnamed.GoodsRepository;
import unnamed.UserInfoHolder;

@RunWith(RobolectricTestRunner.class)
public class HomeRecommendFragmentV2Test {
    private ActivityController<MainActivity> controller;
    private HomeRecommendFragmentV2 tab;
    /**
     * The most recent load states the adapter reported, read by the pagination-end waits.
     */
    private CombinedLoadStates states;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        new GoodsRepository().replaceGoods(1, Collections.emptyList()); // the store outlives a test's application
    }

    /** Closes the screen shown before. */
    @After
    public void close() {
        if (controller != null) {
            // Runs pause, stop and destroy in order; clearing the field makes a second close do
            // nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Shows the home screen's first tab, heard from before it loads (on resume), until its first goods show. */
    private void launch() {
        open();
        // Position 1 having a holder means at least two rows are bound, not just the first.
        hear(() -> tab.recyclerView.findViewHolderForAdapterPosition(1) != null);
    }

    private void open() {
        close();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The home fragment's first child fragment is taken to be this tab; the cast fails if that
        // order changes.
        tab = (HomeRecommendFragmentV2) home.getChildFragmentManager().getFragments().get(0);
        tab.adapter.addLoadStateListener(states -> {
            this.states = states;
            return Unit.INSTANCE;
        });
        controller.resume().visible();
    }

    /** Idles without pause: the list's listeners act on a load's end only if they heard its start. */
    private static void hear(BooleanSupplier condition) {
        // A real-time bound of 15 seconds; with no sleep, each round idles the looper as soon as
        // the previous one ends.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the list up, through a footer to drag: the layout has none. */
    private void pullUp() {
        View footer = new View(controller.get());
        // A 60-pixel-high footer gives the refresh layout something to drag.
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        tab.refreshLayout.setRefreshFooter(new RefreshFooterWrapper(footer));
        tab.refreshLayout.autoLoadMore();
        // Advances the looper's clock by a second, running any work posted with a delay up to
        // then.
        TestSupport.idleFor(1000);
    }

    private TextView view(int position, int id) {
        return tab.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Waits until the list holds the name first. */
    private void waitForName(String name) throws Exception {
        // peek reads a row without making the paging adapter load more, unlike getItem.
        waitUntil(() -> tab.adapter.getItemCount() > 0 && tab.adapter.peek(0) != null
                && name.equals(tab.adapter.peek(0).commodityName));
    }

    private void assertShown(String text, int position, int id) {
        assertEquals(View.VISIBLE, view(position, id).getVisibility());
        assertEquals(text, view(position, id).getText().toString());
    }

    @Test
    public void firstPageShowsThenNextPagesAndClickOpensGoods() {
        UserInfoHolder.setToken("t1");
        launch();
        assertShown("【天猫】纯棉短袖T恤", 0, R.id.tv_name);
        // Worked numbers: a price of 12.5 with a 5 coupon gives 17.5 before the coupon, and 12.5 /
        // 17.5 = 0.714 shows as 7.1 in tenths.
        assertShown("¥12.5", 0, R.id.tv_price);
        assertShown("5元券", 0, R.id.tv_coupon_price);
        assertShown("¥17.5", 0, R.id.tv_original_price);
        assertShown("7.1折", 0, R.id.tv_discount);
        assertShown("已售1.2万", 0, R.id.statistics_tv);
        assertShown("分享赚¥2.5", 0, R.id.tv_share_gain);
        assertShown("¥159", 1, R.id.tv_price);
        // Row 1's coupon, original price and discount views take no space (GONE), whereas its
        // sales line is INVISIBLE and keeps its space.
        for (int id : new int[]{R.id.tv_coupon_price, R.id.tv_original_price, R.id.tv_discount}) {
            assertEquals(View.GONE, view(1, id).getVisibility());
        }
        assertEquals(View.INVISIBLE, view(1, R.id.statistics_tv).getVisibility());
        assertShown("分享赚¥3", 1, R.id.tv_share_gain);

        tab.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(assertStarted(controller.get(), WebViewActivity.class).getStringExtra("url").endsWith("files/goods.html?id=1002"));
        // The click event is logged under tag bfb; row position 1 is reported as Index=2.
        assertTrue(ShadowLog.getLogsForTag("bfb").stream().anyMatch(log -> log.msg.equals("event GoodsList-Home {Index=2, Tab=TaoBao}")));

        // The next pages follow on their own, up to the last. The list sets no-more-data if its listener heard the last
        // page start; a fast answer can hide that start, and pulling up at the end sets it then.
        hear(() -> states.getAppend().getEndOfPaginationReached() && tab.adapter.getItemCount() == 21);
        pullUp();
        // autoLoadMore returns false once the layout has no more data.
        assertFalse(tab.refreshLayout.autoLoadMore()); // no-more-data is set
    }

    @Test
    public void commissionNeedsIfSeeForTaobaoAndLoginForAll() {
        UserInfoHolder.setToken("t1");
        // With if_see 0, row 0, whose title carries the 天猫 mark, hides its commission while row 1
        // still shows it.
        StubServer.data.addProperty("if_see", 0);
        launch();
        assertEquals(View.GONE, view(0, R.id.tv_share_gain).getVisibility());
        assertEquals(View.VISIBLE, view(1, R.id.tv_share_gain).getVisibility());

        // Logging out: no token hides every commission even with if_see 1.
        UserInfoHolder.setToken(null);
        StubServer.data.addProperty("if_see", 1);
        launch();
        assertEquals(View.GONE, view(0, R.id.tv_share_gain).getVisibility());
        assertEquals(View.GONE, view(1, R.id.tv_share_gain).getVisibility());
    }

    @Test
    public void failedAnswerToastsAndRefreshLoadsAgain() throws Exception {
        // Keeps the original goods to restore after the empty answer.
        JsonArray goods = StubServer.data.getAsJsonArray("goods");
        StubServer.data.add("goods", new JsonArray());
        open();
        // An empty goods array makes the tab toast instead of showing rows.
        waitUntil(() -> "暂无更多商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tab.adapter.getItemCount());

        goods.get(0).getAsJsonObject().addProperty("commodityName", "新款T恤");
        StubServer.data.add("goods", goods);
        tab.refreshData(true);
        waitForName("新款T恤");
    }

    @Test
    public void reloadEmptiesListAndShowingTabLoadsAgain() throws Exception {
        launch();
        // All 21 rows and the pagination end must be reached before reloading.
        waitUntil(() -> states.getAppend().getEndOfPaginationReached() && tab.adapter.getItemCount() == 21);
        StubServer.data.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("commodityName", "夏季T恤");
        // reload only empties the list; loading again waits for the screen to resume.
        tab.reload();
        waitUntil(() -> tab.adapter.getItemCount() == 0);
        controller.pause().resume();
        waitForName("夏季T恤");
    }

    @Test
    public void closedTabLoadsNoMore() throws Exception {
        launch();
        hear(() -> states.getAppend().getEndOfPaginationReached() && tab.adapter.getItemCount() == 21);
        close();
        new GoodsRepository().replaceGoods(1, Collections.emptyList());
        // Two real seconds with the looper running, giving a live tab time to reload from the
        // emptied store.
        TestSupport.quietFor(2000);
        assertEquals(21, tab.adapter.getItemCount());
    }

    @Test
    public void viewBindingBindsLayoutAndUnbindsOnce() {
        // Wraps the application in an AppCompat theme so the layout can be inflated without an
        // activity.
        View view = View.inflate(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar),
                R.layout.fragment_home_recommend, null);
        HomeRecommendFragmentV2 fragment = new HomeRecommendFragmentV2();
        // Constructing the binding assigns the fragment's fields from the view.
        HomeRecommendFragmentV2_ViewBinding binding = new HomeRecommendFragmentV2_ViewBinding(fragment, view);
        assertSame(view.findViewById(R.id.refreshLayout), fragment.refreshLayout);
        assertSame(view.findViewById(R.id.recyclerView), fragment.recyclerView);
        binding.unbind();
        assertNull(fragment.refreshLayout);
        assertNull(fragment.recyclerView);
        // A second unbind throws instead of clearing again.
        assertThrows(IllegalStateException.class, binding::unbind);
    }
}
