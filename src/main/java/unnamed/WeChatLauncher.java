package unnamed;

import com.app.bfb.base.BaseActivity;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.web_view.WebViewActivity;

public class WeChatLauncher {

    /** Opens the goods page (on the app's server) in the web screen. */
    public static void openGoodsDetail(BaseActivity activity, GoodsInfo goods) {
        WebViewActivity.start(activity, ServerUrlManager.getInstance().getServerUrl() + "files/goods.html?id=" + goods.commodityID);
    }
}
