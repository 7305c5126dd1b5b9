/*
 * Builds a hint dialog that the user cannot cancel, from a Config. The KEY_CONTENT entry of the
 * content map becomes the message, and the button texts come from the config. Each button click
 * passes this dialog to the Callback, and nothing else closes it, so the callback must dismiss it.
 */
package com.app.bfb.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.app.bfb.R;

import java.util.Map;

/**
 * A hint with one button (TYPE_ONE, the right one) or two (TYPE_TWO).
 */
public class HintDialogV2 extends Dialog {
    public static final String KEY_CONTENT = "content";

    public interface Callback {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    public static class Config {
        public enum Type {TYPE_ONE, TYPE_TWO}

        /**
         * Only the KEY_CONTENT entry is read, and the map must be set before the dialog is built,
         * since the constructor looks it up directly.
         */
        Map<String, String> content;
        /**
         * Defaults to one button, so the left button stays hidden unless TYPE_TWO is set.
         */
        Type type = Type.TYPE_ONE;
        String leftButtonText;
        String rightButtonText;

        public void setContent(Map<String, String> content) {
            this.content = content;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
        }

        public void setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
        }
    }

    public HintDialogV2(Activity activity, Config config, Callback callback) {
        super(activity);
        setContentView(R.layout.dialog_hint);
        setCancelable(false);

        ((TextView) findViewById(R.id.tv_content)).setText(config.content.get(KEY_CONTENT));
        TextView left = findViewById(R.id.btn_left);
        TextView right = findViewById(R.id.btn_right);
        // Under TYPE_ONE the left button is GONE but still gets its text and listener, so
        // switching the type alone is enough to bring it back.
        left.setVisibility(config.type == Config.Type.TYPE_TWO ? View.VISIBLE : View.GONE);
        left.setText(config.leftButtonText);
        right.setText(config.rightButtonText);
        left.setOnClickListener(v -> callback.onLeftClick(this));
        right.setOnClickListener(v -> callback.onRightClick(this));
    }
}
