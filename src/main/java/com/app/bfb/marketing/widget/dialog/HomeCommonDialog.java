/*
 * Builds a dialog that adds one fixed-size ImageView per slide to the ll_slides container. Glide
 * loads each slide's image behind a placeholder. A tap hands the slide and this dialog to the
 * listener, which decides whether to dismiss it.
 */
package com.app.bfb.marketing.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.bfb.R;
import com.app.bfb.start_up.entities.SlidesInfoV2;
import com.bumptech.glide.Glide;

import java.util.List;

import unnamed.DensityUtils;

/** The home popup: its slides side by side; a click on one goes to the listener. */
public class HomeCommonDialog extends Dialog {

    public interface OnSlideClickListener {
        void onSlideClick(Dialog dialog, SlidesInfoV2.Slide slide);
    }

    public HomeCommonDialog(Context context, List<SlidesInfoV2.Slide> slides, OnSlideClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_home_common);
        LinearLayout container = findViewById(R.id.ll_slides);
        for (SlidesInfoV2.Slide slide : slides) {
            ImageView image = new ImageView(context);
            // Every slide gets the same width and height, converted by DensityUtils.dp2px from 270
            // and 360.
            container.addView(image, DensityUtils.dp2px(270f), DensityUtils.dp2px(360f));
            Glide.with(context).load(slide.img).placeholder(R.mipmap.img_holder_square).into(image);
            image.setOnClickListener(v -> listener.onSlideClick(this, slide));
        }
    }
}
