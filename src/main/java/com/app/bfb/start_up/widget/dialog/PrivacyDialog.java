/*
 * Builds a consent dialog that cannot be cancelled. The two policy names in its body text become
 * tappable spans that report index 0 or 1 to the Callback, and the agree and disagree buttons pass
 * the dialog itself back, so the caller decides when it closes.
 */
package com.app.bfb.start_up.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.bfb.R;

/**
 * The privacy consent dialog: its text links to the user agreement (position 0) and the privacy policy (1).
 */
public class PrivacyDialog extends Dialog {

    public interface Callback {
        void onLinkClick(int position);

        void onAgree(Dialog dialog);

        void onDisagree(Dialog dialog);
    }

    public PrivacyDialog(Activity activity, Callback callback) {
        super(activity);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps do nothing, so leaving goes through the button handlers.
        setCancelable(false);

        String text = activity.getString(R.string.privacy_content);
        String[] links = {activity.getString(R.string.user_agreement), activity.getString(R.string.privacy_policy)};
        SpannableString content = new SpannableString(text);
        for (int i = 0; i < links.length; i++) {
            final int position = i;
            // Only the first occurrence of each name becomes a link; the name must occur in
            // privacy_content, or start is -1 and setSpan throws.
            int start = text.indexOf(links[i]);
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    callback.onLinkClick(position);
                }
            }, start, start + links[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView contentView = findViewById(R.id.tv_content);
        contentView.setText(content);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_agree).setOnClickListener(v -> callback.onAgree(this));
        findViewById(R.id.btn_disagree).setOnClickListener(v -> callback.onDisagree(this));
    }
}
