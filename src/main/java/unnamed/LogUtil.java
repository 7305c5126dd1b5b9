/*
 * Writes messages to the Android log under the tag "bfb", at info or debug level.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "bfb";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
