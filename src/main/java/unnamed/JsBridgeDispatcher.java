package unnamed;

import com.app.bfb.base.BaseActivity;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.web_view.WebViewActivity;
import com.app.bfb.web_view.entities.JsBridgeMessage;

/** Carries out the web page's commands on the app's screens. */
public class JsBridgeDispatcher {
    private static final JsBridgeDispatcher INSTANCE = new JsBridgeDispatcher();

    public static JsBridgeDispatcher getInstance() {
        return INSTANCE;
    }

    /** openUrl {url} opens a page in the web screen, goodsDetail {the goods} its goods page, close closes the screen. */
    public void dispatch(BaseActivity activity, JsBridgeMessage message) {
        switch (message.command) {
            case "openUrl":
                WebViewActivity.start(activity, message.params.get("url").getAsString());
                break;
            case "goodsDetail":
                WeChatLauncher.openGoodsDetail(activity, GsonProvider.getGson().fromJson(message.params, GoodsInfo.class));
                break;
            case "close":
                activity.finish();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + message.command);
        }
    }
}
