/*
 * Storage-permission callback for the share dialog: a grant does nothing further, while a refusal
 * shows the denial toast.
 */
package unnamed;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.blankj.utilcode.util.PermissionUtils;

class StoragePermissionCallback implements PermissionUtils.SimpleCallback {

    @Override
    public void onGranted() {

    }

    @Override
    public void onDenied() {
        ToastUtil.show(MainApplication.appContext.getString(R.string.storage_permission_denied));
    }

}
