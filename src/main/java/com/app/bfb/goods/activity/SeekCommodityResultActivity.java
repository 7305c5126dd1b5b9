/*
 * Shows search results in a two-column grid. The keyword and type travel in the launch Intent, and
 * onCreate passes them to CommunityApi.searchGoods while BaseActivity's loading dialog is up. A
 * 200 answer's list goes to the paging adapter as one fixed page; any other code, or a failure,
 * toasts the message instead.
 */
package com.app.bfb.goods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bfb.base.BaseActivity;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.fragment.HomeRecommendFragmentV2;
import com.app.bfb.start_up.fragment.HomeFragmentV2;

import java.util.List;

import unnamed.CommunityApi;
import unnamed.ResponseCallback;
import unnamed.ToastUtil;
import unnamed.WeChatLauncher;

/** The search results: the goods of a type (1 Taobao, 2 JD, 3 Pinduoduo) whose names hold the keyword. */
public class SeekCommodityResultActivity extends BaseActivity {
    RecyclerView recyclerView;

    /** Shows the results; finishCaller closes the screen that asked. */
    public static void start(Activity activity, int type, String keyword, boolean finishCaller) {
        // onCreate reads the extras back under the same keys, and type falls back to 1 when it is
        // missing.
        activity.startActivity(new Intent(activity, SeekCommodityResultActivity.class).putExtra("type", type).putExtra("keyword", keyword));
        if (finishCaller) {
            // Finishing after startActivity takes the caller off the back stack, so Back from the
            // results skips it.
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // SameGoods makes the adapter match items by commodityID and compare their contents with
        // GoodsInfo.equals.
        HomeRecommendFragmentV2.HomeRecommendAdapter adapter = new HomeRecommendFragmentV2.HomeRecommendAdapter(new HomeFragmentV2.SameGoods());
        adapter.setOnItemClickListener((position, goods) -> WeChatLauncher.openGoodsDetail(this, goods));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // The dialog is shown before the request and dismissed in both callbacks, so every outcome
        // closes it; the user cannot cancel it in between.
        loadingDialog.show();
        CommunityApi.getInstance().searchGoods(getIntent().getStringExtra("keyword"), getIntent().getIntExtra("type", 1),
                new ResponseCallback<BasicResult<List<GoodsInfo>>>() {
                    @Override
                    public void onSuccess(BasicResult<List<GoodsInfo>> response) {
                        loadingDialog.dismiss();
                        if (response.meta.code == 200) {
                            // PagingData.from wraps the whole list as one static page with no
                            // further loading, and submitData ties it to this activity's
                            // lifecycle.
                            adapter.submitData(getLifecycle(), PagingData.from(response.results));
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
}
