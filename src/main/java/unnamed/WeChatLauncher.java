package unnamed;

import android.app.Activity;
import android.content.Context;

import com.app.bfb.R;
import com.app.bfb.base.BaseActivity;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.web_view.WebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLauncher {

    /** Opens the goods page (on the app's server) in the web screen. */
    public static void openGoodsDetail(BaseActivity activity, GoodsInfo goods) {
        WebViewActivity.start(activity, ServerUrlManager.getInstance().getServerUrl() + "files/goods.html?id=" + goods.commodityID);
    }

    /** Opens the released mini program (by its original id) at path in WeChat. */
    public static void openMiniProgram(Context context, String appId, String path) {
        openWeiPinHuiPage(context, appId, path, null);
    }

    /** Opens Weipinhui's mini program at path, handing it the referer as its extra data. */
    public static void openWeiPinHuiPage(Context context, String appId, String path, String referer) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        req.extData = referer;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        send(context, req);
    }

    /** Opens WeChat's customer-service chat of the enterprise (corp id) at its chat URL. */
    public static void openWeChatService(Context context, String corpId, String url) {
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        send(context, req);
    }

    /** Logs in with WeChat: asks WeChat for the user's authorization. */
    public static void startLogin(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        send(activity, req);
    }

    private static void send(Context context, BaseReq req) {
        WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), false).sendReq(req);
    }
}
