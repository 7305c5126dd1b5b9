/*
 * A two-button HintDialogV2 built from string resources, whose left button reports to the
 * listener's onCancel and right button to onConfirm.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.app.bfb.base.widget.dialog.HintDialogV2;
import com.app.bfb.R;

import java.util.Collections;

/** Tells that the pictures are saved and offers to open WeChat to share them (confirm) or not (cancel). */
public class ShareChannelDialog extends HintDialogV2 {

    public ShareChannelDialog(Activity activity, boolean cancelable, DialogClickListener listener) {
        // config is static because it runs inside the super call, before this object exists.
        super(activity, config(activity), new Callback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                listener.onCancel(dialog);
            }

            @Override
            public void onRightClick(Dialog dialog) {
                listener.onConfirm(dialog);
            }
        });
        setCancelable(cancelable);
    }

    private static Config config(Activity activity) {
        Config config = new Config();
        // The text goes into a one-entry map under the base class's KEY_CONTENT key.
        config.setContent(Collections.singletonMap(KEY_CONTENT, activity.getString(R.string.share_to_moments_hint)));
        config.setType(Config.Type.TYPE_TWO);
        config.setLeftButtonText(activity.getString(R.string.cancel));
        config.setRightButtonText(activity.getString(R.string.open_wechat));
        return config;
    }
}
