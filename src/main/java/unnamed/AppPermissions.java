package unnamed;

import android.Manifest;

/** The permissions the app asks for, by purpose. */
public class AppPermissions {

    public static class Storage {
        public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
