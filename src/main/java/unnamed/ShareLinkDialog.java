/*
 * Wraps a ShareCommodityDialog that, once a channel is picked, shares a web link through Umeng's
 * ShareAction. The dialog is built and initialised in the constructor and shown by show. Each pick
 * closes the dialog, checks that the channel's app is installed, and either toasts that it is
 * missing or sends the link, toasting the share's success or failure.
 */
package unnamed;

import android.app.Activity;

import com.app.bfb.R;
import com.app.bfb.share.widget.dialog.ShareCommodityDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;

/** The share channels for a link (title, description, thumbnail picture and URL), shared through Umeng. */
public class ShareLinkDialog {
    private final ShareCommodityDialog dialog;

    public ShareLinkDialog(String title, String content, String pic, String url, Activity activity) {
        dialog = new ShareCommodityDialog(activity, new ArrayList<>(), new ShareCommodityDialog.OnShareListener() {
            @Override
            public void onShare(SHARE_MEDIA shareMedia, ShareCommodityDialog dialog) {
                dialog.dismiss();
                // Both WeChat chat and Moments count as WeChat; any other channel is checked
                // against QQ's package.
                boolean weChat = shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE;
                // Returning here shares nothing and starts no Umeng callback, leaving only the
                // not-installed toast.
                if (!AppInstallChecker.isInstalled(activity, weChat ? "com.tencent.mm" : "com.tencent.mobileqq")) {
                    ToastUtil.show(activity.getString(weChat ? R.string.not_install_wx : R.string.not_install_qq));
                    return;
                }
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(content);
                web.setThumb(new UMImage(activity, pic));
                new ShareAction(activity).setPlatform(shareMedia).withMedia(web).setCallback(new UMShareListener() {
                    // Start and cancel are ignored; only a result or an error toasts.
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtil.show(activity.getString(R.string.share_succeed));
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        ToastUtil.show(activity.getString(R.string.share_defeated));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).share();
            }

            @Override
            public void onDismiss(ShareCommodityDialog dialog) {
            }
        });
        // initView runs once at construction; show then only displays the dialog.
        dialog.initView();
    }

    public void show() {
        dialog.show();
    }
}
