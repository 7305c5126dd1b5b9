package unnamed;

import com.app.bfb.base.MainApplication;

public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * MainApplication.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
