package com.app.bfb.start_up.fragment;

import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.MallClassifyInfo;

import java.util.List;

import unnamed.ToastUtil;
import unnamed.ResponseCallback;

class HomeFragmentV2$24 implements ResponseCallback<BasicResult<List<MallClassifyInfo>>> {
    final HomeFragmentV2 fragment;

    @Override
    public void onSuccess(BasicResult<List<MallClassifyInfo>> response) {
        if (response.meta.code == 200) {
            if (response.results != null && !response.results.isEmpty()) {
                fragment.classifyList = response.results;
                fragment.loadCategoryGoods(((MallClassifyInfo) fragment.classifyList.get(0)).catid);
            }
        } else {
            ToastUtil.show(response.meta.msg);
        }
    }

    @Override
    public void onFailure(String error) {
    }

    HomeFragmentV2$24(HomeFragmentV2 this$0) {
        this.fragment = this$0;
    }
}
