/*
 * Keeps the user's settings and login in the private "user_info" SharedPreferences file. Simple
 * values are stored directly, and the advertisement and backup-domain records as Gson JSON strings
 * that read back as null when never saved. Every write uses apply, so it reaches disk
 * asynchronously but is seen at once by later reads in the process.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BackupDomainInfo;
import com.app.bfb.start_up.entities.AdvertisementInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app keeps about its user and its server between starts.
 */
public class UserInfoHolder {
    /**
     * Per-image counters: image id "42" is counted under "ad_click_count_42".
     */
    private static final String KEY_AD_CLICK_COUNT = "ad_click_count_";

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file is looked up on every call rather than held in a field.
        return MainApplication.appContext.getSharedPreferences("user_info", 0);
    }

    public static int getPrivacyVersion() {
        return prefs().getInt("privacy_version", 0);
    }

    public static void setPrivacyVersion(int version) {
        prefs().edit().putInt("privacy_version", version).apply();
    }

    public static String getLastVersionName() {
        return prefs().getString("last_version_name", "");
    }

    public static void setLastVersionName(String versionName) {
        prefs().edit().putString("last_version_name", versionName).apply();
    }

    public static AdvertisementInfo getAdvertisementInfo() {
        // With no stored string Gson gets null and returns null, so callers must handle a missing
        // record.
        return GsonProvider.getGson().fromJson(prefs().getString("advertisement_info", null), AdvertisementInfo.class);
    }

    public static void saveAdvertisementInfo(AdvertisementInfo info) {
        prefs().edit().putString("advertisement_info", GsonProvider.getGson().toJson(info)).apply();
    }

    public static int getAdClickCount(String imgId) {
        return prefs().getInt(KEY_AD_CLICK_COUNT + imgId, 0);
    }

    public static void addAdClickCount(String imgId) {
        // Reads the current count and stores one more, so the first click of an image stores 1.
        prefs().edit().putInt(KEY_AD_CLICK_COUNT + imgId, getAdClickCount(imgId) + 1).apply();
    }

    /** The server's host (and port); the default comes from the base_domain setting. */
    public static String getBaseDomain() {
        return prefs().getString("base_domain", MainApplication.appContext.getString(R.string.base_domain));
    }

    public static void setBaseDomain(String domain) {
        prefs().edit().putString("base_domain", domain).apply();
    }

    public static BackupDomainInfo getBackupDomainInfo() {
        return GsonProvider.getGson().fromJson(prefs().getString("backup_domain_info", null), BackupDomainInfo.class);
    }

    public static void saveBackupDomainInfo(BackupDomainInfo info) {
        prefs().edit().putString("backup_domain_info", GsonProvider.getGson().toJson(info)).apply();
    }

    /** The login token; none until the user logs in. */
    public static String getToken() {
        return prefs().getString("token", null);
    }

    public static void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public static boolean isLoggedIn() {
        // Both a missing and an empty token count as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    /** What JD's pages get to know of the user: a hash of the login token, empty before login. */
    public static String getCustomerInfo() throws JSONException {
        // Gives {"user":"<32 hex digits>"} when logged in, or {"user":""} otherwise.
        return new JSONObject().put("user", isLoggedIn() ? HashUtils.hash(getToken()) : "").toString();
    }
}
