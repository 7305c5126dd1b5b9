/*
 * Puts plain text on the system clipboard, and starts another app's launcher activity by package
 * name.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

public class ClipboardUtil {

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Opens the app's launcher screen. */
    public static void launchApp(Context context, String packageName) {
        // NEW_TASK lets a non-activity Context start it; if that package has no launcher activity,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
