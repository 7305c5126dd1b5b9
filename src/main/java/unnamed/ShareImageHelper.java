/*
 * Starts other apps with images or opens WeChat; the two share methods differ only in the target
 * package they pass to share.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Hands pictures to WeChat or QQ to share, and opens WeChat. */
public class ShareImageHelper {

    public static void shareToWeChat(Activity activity, ArrayList<Uri> uris) {
        share(activity, "com.tencent.mm", uris);
    }

    public static void shareToQq(Activity activity, ArrayList<Uri> uris) {
        share(activity, "com.tencent.mobileqq", uris);
    }

    public static void openWeChat(Activity activity) {
        ClipboardUtil.launchApp(activity, "com.tencent.mm");
    }

    private static void share(Activity activity, String packageName, ArrayList<Uri> uris) {
        // setPackage sends the intent only to that app, and the read-permission flag lets it open
        // the content URIs in EXTRA_STREAM.
        activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").setPackage(packageName)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
