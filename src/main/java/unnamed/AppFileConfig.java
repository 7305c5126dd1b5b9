package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its files directory, set when the application starts.
 */
public class AppFileConfig {
    public static String AD_IMAGE_DIR;

    public static void init(Context context) {
        AD_IMAGE_DIR = dir(context, "ad");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
