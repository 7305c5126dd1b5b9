package com.app.bfb.start_up.fragment;

import android.text.TextUtils;

import com.app.bfb.base.entities.BasicInfo;
import com.app.bfb.user_setting.entities.TaoAuthInfo;

import unnamed.ResponseCallback;

class HomeFragmentV2$29 implements ResponseCallback<BasicInfo<TaoAuthInfo>> {
    final HomeFragmentV2 fragment;

    @Override
    public void onSuccess(BasicInfo<TaoAuthInfo> response) {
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

    HomeFragmentV2$29(HomeFragmentV2 this$0) {
        this.fragment = this$0;
    }
}
