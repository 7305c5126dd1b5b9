/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package unnamed;

import android.widget.Toast;

import com.app.bfb.base.MainApplication;

public class ToastUtil {

    public static void show(String message) {
        Toast.makeText(MainApplication.appContext, message, Toast.LENGTH_SHORT).show();
    }
}
