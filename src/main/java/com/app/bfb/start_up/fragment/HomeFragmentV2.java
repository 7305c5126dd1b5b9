/*
 * Runs the home screen from separate requests started in onViewCreated and onResume. The category
 * list feeds a grid of the first category's goods, and the popup slides join the app-wide dialog
 * queue. The authorization answer updates taoAuthorized and taoAuthId on each resume. Three
 * recommendation tabs are child fragments, created once with this fragment and switched by show
 * and hide. The callbacks write the fragment's fields directly, and PopupCallback reaches the
 * fragment through the ClassifyCallback built in onViewCreated.
 */
package com.app.bfb.start_up.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicInfo;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.entities.MallClassifyInfo;
import com.app.bfb.goods.fragment.HomeRecommendFragmentV2;
import com.app.bfb.marketing.widget.dialog.HomeCommonDialog;
import com.app.bfb.start_up.entities.SlidesInfoV2;
import com.app.bfb.user_setting.entities.TaoAuthInfo;
import com.app.bfb.web_view.WebViewActivity;

import java.util.List;

import unnamed.CommunityApi;
import unnamed.DialogTask;
import unnamed.EventTracker;
import unnamed.LogUtil;
import unnamed.ResponseCallback;
import unnamed.ToastUtil;
import unnamed.WeChatLauncher;

/**
 * The home screen: the first mall category's goods (categories answered to ClassifyCallback), the Taobao
 * authorization (TaoAuthCallback), the popups (queued with PopupCallback) and the recommended goods tabs.
 */
public class HomeFragmentV2 extends Fragment {
    /**
     * Set by ClassifyCallback from a non-empty 200 answer, and null until then.
     */
    List<MallClassifyInfo> classifyList;
    /**
     * Holds the special id if there is one, otherwise the relation id. An answer with neither
     * keeps the earlier value.
     */
    String taoAuthId;
    /**
     * The popup last built by PopupCallback.run, kept so that PopupCallback.dismiss can close it.
     */
    HomeCommonDialog homeCommonDialog;
    boolean taoAuthorized;
    /**
     * Made once per fragment instance; indexes 0 to 2 match tabViews and the home_tabs names.
     */
    private final HomeRecommendFragmentV2[] tabs = {
            HomeRecommendFragmentV2.newInstance(0), HomeRecommendFragmentV2.newInstance(1), HomeRecommendFragmentV2.newInstance(2)};
    private final TextView[] tabViews = new TextView[tabs.length];
    private ClassifyCallback classifyCallback;
    private HomeRecommendFragmentV2.HomeRecommendAdapter categoryAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView categoryGoods = view.findViewById(R.id.rv_category_goods);
        categoryGoods.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Uses the same diff rules as the search results: items match by commodityID, and contents
        // compare with GoodsInfo.equals.
        categoryAdapter = new HomeRecommendFragmentV2.HomeRecommendAdapter(new SameGoods());
        categoryAdapter.setOnItemClickListener((position, goods) -> WeChatLauncher.openGoodsDetail((BaseActivity) requireActivity(), goods));
        categoryGoods.setAdapter(categoryAdapter);
        LinearLayout tabBar = view.findViewById(R.id.ll_tabs);
        String[] names = getResources().getStringArray(R.array.home_tabs);
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            tabViews[i] = new TextView(getContext());
            tabViews[i].setText(names[i]);
            tabViews[i].setGravity(Gravity.CENTER);
            // index is a per-pass copy because the lambda needs an effectively final value, which
            // i is not.
            tabViews[i].setOnClickListener(v -> selectTab(index));
            tabBar.addView(tabViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selecting tab 0 adds its fragment now; each other tab is added on its first selection.
        selectTab(0);
        // Assigned before the popup request starts, so queuePopups can always hand it to
        // PopupCallback.
        classifyCallback = new ClassifyCallback(this);
        CommunityApi.getInstance().getMallClassify(classifyCallback);
        CommunityApi.getInstance().getHomePopups(new Results<>(this::queuePopups));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked again on every resume, so the authorization state is re-read each time the screen
        // comes back.
        CommunityApi.getInstance().getTaoAuthInfo(new TaoAuthCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending dialogs so that none queued by this screen tries to show after it is
        // gone.
        MainApplication.instance.getDialogHolder().dialogQueue.clear();
    }

    private void selectTab(int index) {
        // Shows the chosen tab and hides the rest in one transaction; a tab not yet added is added
        // instead of shown. Example: choosing index 1 for the first time adds tabs[1] and hides
        // tabs[0], and leaves tabs[2] alone because it was never added.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabViews[i].setTextColor(i == index ? 0xFFE53935 : 0xFF333333);
            if (i == index) {
                if (tabs[i].isAdded()) {
                    transaction.show(tabs[i]);
                } else {
                    transaction.add(R.id.fl_recommend, tabs[i]);
                }
            } else if (tabs[i].isAdded()) {
                transaction.hide(tabs[i]);
            }
        }
        // commitNow applies the change at once, so the next selectTab sees current isAdded values.
        transaction.commitNow();
    }

    /** Loads the category's goods into the category list. */
    void loadCategoryGoods(String catid) {
        CommunityApi.getInstance().getCategoryGoods(catid,
                new Results<>(goods -> categoryAdapter.submitData(getLifecycle(), PagingData.from(goods))));
    }

    void setTaoAuthorized(boolean authorized) {
        taoAuthorized = authorized;
    }

    /** Opens the slide's page in the web screen. */
    void onPopupClick(SlidesInfoV2.Slide slide) {
        WebViewActivity.start(requireActivity(), slide.url);
    }

    private void queuePopups(SlidesInfoV2 info) {
        // Queues nothing once the fragment is detached or when there are no slides; all the slides
        // share one dialog task.
        if (isAdded() && info.slides != null && !info.slides.isEmpty()) {
            MainApplication.instance.getDialogHolder().dialogQueue.add(new DialogTask(new PopupCallback(classifyCallback, info.slides)));
        }
    }

    /** Hands a 200 answer's results on; another answer toasts its message. */
    private static class Results<T> implements ResponseCallback<BasicResult<T>> {
        private final Consumer<T> consumer;

        Results(Consumer<T> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void onSuccess(BasicResult<T> response) {
            if (response.meta.code == 200) {
                consumer.accept(response.results);
            } else {
                ToastUtil.show(response.meta.msg);
            }
        }

        @Override
        public void onFailure(String error) {
            // Failures are only logged and never shown to the user.
            LogUtil.log(error);
        }
    }

    public static class SameGoods extends DiffUtil.ItemCallback<GoodsInfo> {
        @Override
        public boolean areItemsTheSame(@NonNull GoodsInfo oldItem, @NonNull GoodsInfo newItem) {
            // Matches items by commodityID alone, so two items with null ids count as the same
            // item.
            return TextUtils.equals(oldItem.commodityID, newItem.commodityID);
        }

        @Override
        public boolean areContentsTheSame(@NonNull GoodsInfo oldItem, @NonNull GoodsInfo newItem) {
            // GoodsInfo.equals compares every field, page and type included, so a change in any of
            // them redraws the item.
            return oldItem.equals(newItem);
        }
    }

    static class ClassifyCallback implements ResponseCallback<BasicResult<List<MallClassifyInfo>>> {
        final HomeFragmentV2 fragment;

        @Override
        public void onSuccess(BasicResult<List<MallClassifyInfo>> response) {
            if (response.meta.code == 200) {
                // A null or empty list leaves classifyList and the grid as they were; otherwise
                // the first category's goods load.
                if (response.results != null && !response.results.isEmpty()) {
                    fragment.classifyList = response.results;
                    fragment.loadCategoryGoods(fragment.classifyList.get(0).catid);
                }
            } else {
                ToastUtil.show(response.meta.msg);
            }
        }

        @Override
        public void onFailure(String error) {
        }

        ClassifyCallback(HomeFragmentV2 fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The dialog-queue task for the home popup. run builds and shows the dialog, dismiss closes
     * it, and closing the dialog asks the queue for its next task.
     */
    static class PopupCallback implements DialogTask.Callback {
        final ClassifyCallback parent;
        final List<SlidesInfoV2.Slide> slides;

        PopupCallback(ClassifyCallback parent, List<SlidesInfoV2.Slide> slides) {
            this.parent = parent;
            this.slides = slides;
        }

        @Override
        public void dismiss() {
            // Null when run has not happened yet, in which case there is nothing to close.
            if (parent.fragment.homeCommonDialog != null) {
                parent.fragment.homeCommonDialog.dismiss();
            }
        }

        @Override
        public void run() {
            // Replaces any earlier popup reference, so dismiss reaches only the latest one.
            parent.fragment.homeCommonDialog = new HomeCommonDialog(parent.fragment.getContext(), slides, new HomeCommonDialog.OnSlideClickListener() {
                @Override
                public void onSlideClick(Dialog dialog, SlidesInfoV2.Slide popup) {
                    // Counts the click, then opens the slide's page, leaving the dialog open.
                    EventTracker.onEvent("TanChuang", "sum", "count");
                    parent.fragment.onPopupClick(popup);
                }
            });
            parent.fragment.homeCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal, by the user or through dismiss(), calls showNext, which
                    // keeps the queued dialogs one after another.
                    MainApplication.instance.getDialogHolder().dialogQueue.showNext();
                }
            });
            // Built with the fragment's current context, so run must happen while the fragment is
            // attached.
            parent.fragment.homeCommonDialog.show();
        }
    }

    static class TaoAuthCallback implements ResponseCallback<BasicInfo<TaoAuthInfo>> {
        final HomeFragmentV2 fragment;

        @Override
        public void onSuccess(BasicInfo<TaoAuthInfo> response) {
            // A non-200 answer changes nothing, and special takes precedence over relation when
            // both are set.
            if (response.code == 200) {
                if (!TextUtils.isEmpty(response.data.special)) {
                    fragment.setTaoAuthorized(true);
                    fragment.taoAuthId = response.data.special;
                } else if (!TextUtils.isEmpty(response.data.relation)) {
                    fragment.setTaoAuthorized(true);
                    fragment.taoAuthId = response.data.relation;

                } else {
                    fragment.setTaoAuthorized(false);
                }
            }
        }

        @Override
        public void onFailure(String error) {
        }

        TaoAuthCallback(HomeFragmentV2 fragment) {
            this.fragment = fragment;
        }
    }
}
