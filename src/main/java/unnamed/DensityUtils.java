/*
 * Scales dp by the display density and adds 0.5 before truncating, so 10 dp at density 2.75 gives
 * 28 pixels.
 */
package unnamed;

import com.app.bfb.base.MainApplication;

public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * MainApplication.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(android.content.Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
