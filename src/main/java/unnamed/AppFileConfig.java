/*
 * Creates four folders under the app's private files directory and keeps their paths in static
 * fields, which stay null until init() runs.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its files directory, set when the application starts.
 */
public class AppFileConfig {
    public static String AD_IMAGE_DIR;
    public static String IMAGE_DIR;
    public static String albumDir;
    public static String shareImageDir;

    public static void init(Context context) {
        AD_IMAGE_DIR = dir(context, "ad");
        IMAGE_DIR = dir(context, "image");
        albumDir = dir(context, "album");
        shareImageDir = dir(context, "share");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs() returns false when the folder already exists, so its result goes unchecked.
        dir.mkdirs();
        return dir.getPath();
    }
}
