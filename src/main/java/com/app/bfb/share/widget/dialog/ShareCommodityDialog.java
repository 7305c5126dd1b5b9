/*
 * Builds a row of equal-width text buttons, one per channel, each labelled from the share_channels
 * array by the channel's ordinal. A tap passes the channel and the dialog to the listener, and any
 * dismissal calls listener.onDismiss. initView must run before show, since the constructor sets no
 * content view.
 */
package com.app.bfb.share.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.bfb.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

/** The share channels in a row; a click on one goes to the listener, as does the dialog's dismissal. */
public class ShareCommodityDialog extends Dialog {
    private final List<SHARE_MEDIA> channels;
    private final OnShareListener listener;

    public interface OnShareListener {
        void onShare(SHARE_MEDIA shareMedia, ShareCommodityDialog dialog);

        void onDismiss(ShareCommodityDialog dialog);
    }

    /** Offers the given channels, or every channel when none is given. */
    public ShareCommodityDialog(Activity activity, List<SHARE_MEDIA> channels, OnShareListener listener) {
        super(activity);
        // An empty list means every SHARE_MEDIA value, in enum declaration order.
        this.channels = channels.isEmpty() ? Arrays.asList(SHARE_MEDIA.values()) : channels;
        this.listener = listener;
        setOnDismissListener(dialog -> listener.onDismiss(this));
    }

    public void initView() {
        LinearLayout row = new LinearLayout(getContext());
        String[] names = getContext().getResources().getStringArray(R.array.share_channels);
        for (SHARE_MEDIA channel : channels) {
            TextView button = new TextView(getContext());
            // share_channels needs an entry at each used ordinal, in SHARE_MEDIA's declared order,
            // or this lookup throws.
            button.setText(names[channel.ordinal()]);
            button.setPadding(24, 24, 24, 24);
            button.setOnClickListener(v -> listener.onShare(channel, this));
            // Width 0 with weight 1 splits the row evenly among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(row);
    }
}
