/*
 * Assigns the fragment's refreshLayout and recyclerView from views found by ID under the source
 * view, and fails if either is missing or has the wrong type. unbind nulls both fields and its own
 * target, so a second call throws IllegalStateException.
 */
package com.app.bfb.goods.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.bfb.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class HomeRecommendFragmentV2_ViewBinding implements Unbinder {

    private HomeRecommendFragmentV2 target;

    @UiThread
    public HomeRecommendFragmentV2_ViewBinding(HomeRecommendFragmentV2 target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeRecommendFragmentV2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
    }
}
