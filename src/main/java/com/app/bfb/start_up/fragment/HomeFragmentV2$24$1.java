package com.app.bfb.start_up.fragment;

import android.app.Dialog;
import android.content.DialogInterface;

import com.app.bfb.base.MainApplication;
import com.app.bfb.marketing.widget.dialog.HomeCommonDialog;
import com.app.bfb.start_up.entities.SlidesInfoV2;

import java.util.List;

import unnamed.DialogTask;
import unnamed.EventTracker;

class HomeFragmentV2$24$1 implements DialogTask.Callback {
    final HomeFragmentV2$24 parent;
    final List slides;

    HomeFragmentV2$24$1(HomeFragmentV2$24 parent, List slides) {
        this.parent = parent;
        this.slides = slides;
    }

    @Override
    public void dismiss() {
        if (parent.fragment.homeCommonDialog != null) {
            parent.fragment.homeCommonDialog.dismiss();
        }
    }

    @Override
    public void run() {
        parent.fragment.homeCommonDialog = new HomeCommonDialog(parent.fragment.getContext(), slides, new HomeCommonDialog.OnSlideClickListener() {
            @Override
            public void onSlideClick(Dialog dialog, SlidesInfoV2.Slide popup) {
                EventTracker.onEvent("TanChuang", "sum", "count");
                parent.fragment.onPopupClick(popup);
            }
        });
        parent.fragment.homeCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainApplication.instance.getDialogHolder().dialogQueue.showNext();
            }
        });
        parent.fragment.homeCommonDialog.show();
    }
}
