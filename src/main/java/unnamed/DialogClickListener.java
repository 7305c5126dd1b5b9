/*
 * Confirm and cancel callbacks, each given the dialog that was clicked.
 */
package unnamed;

import android.app.Dialog;

public interface DialogClickListener {
    void onConfirm(Dialog dialog);

    void onCancel(Dialog dialog);
}
