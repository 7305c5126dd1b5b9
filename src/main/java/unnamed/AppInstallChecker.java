package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;

public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Which shopping apps are installed, as the JSON the web page gets, e.g. {"taobao":true,"jd":false,"pdd":false}. */
    public static String getInstalledAppInfo(Context context) {
        JsonObject info = new JsonObject();
        info.addProperty("taobao", isInstalled(context, "com.taobao.taobao"));
        info.addProperty("jd", isInstalled(context, "com.jingdong.app.mall"));
        info.addProperty("pdd", isInstalled(context, "com.xunmeng.pinduoduo"));
        return info.toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted version names part by part: 1 when a is newer than b, -1 when it is older, 0 when equal.
     */
    public static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return l > r ? 1 : -1;
            }
        }
        return 0;
    }
}
