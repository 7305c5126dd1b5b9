/*
 * Umeng share listener that drives the bridge's loading dialog, showing it when a share starts and
 * dismissing it on result, error or cancel, with a failure toast on error. It reaches the dialog
 * through the bridge's package-private webViewFragment field.
 */
package unnamed;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

class ShareResultListener implements UMShareListener {

    final ShareJsBridge bridge;

    ShareResultListener(ShareJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        bridge.webViewFragment.loadingDialog.show();
        LogUtil.log("--------开始分享-------");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        bridge.webViewFragment.loadingDialog.dismiss();
        LogUtil.log("------分享成功-----");
        // Success is announced only for QQ and QZONE; any other platform, such as WEIXIN from
        // shareImg, succeeds silently.
        if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
            ToastUtil.show(MainApplication.appContext.getString(R.string.share_succeed));
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        bridge.webViewFragment.loadingDialog.dismiss();
        ToastUtil.show(MainApplication.appContext.getString(R.string.share_defeated));
        LogUtil.log("------分享失败-----" + throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        bridge.webViewFragment.loadingDialog.dismiss();
    }

}
