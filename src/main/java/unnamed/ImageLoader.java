/*
 * Produces the bitmaps behind a share poster as deferred Observables. Loading and saving go
 * straight to ShareCommodityActivity; createQrCode renders a ZXing bit matrix into pixels, and
 * createPoster inflates share_poster_v2, fills it from ShareInfo and the two given bitmaps, then
 * draws it through ViewUtils.toBitmap. Nothing runs until subscription, and no scheduler is chosen
 * here, so the caller decides the thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.bfb.R;
import com.app.bfb.share.activity.ShareCommodityActivity;
import com.app.bfb.share.entities.ShareInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Collections;

import io.reactivex.Observable;

/** Loads, makes and saves the images of share posters. */
public class ImageLoader {

    public static Observable<Bitmap> loadBitmap(String url) {
        return ShareCommodityActivity.loadBitmap(url);
    }

    public static Observable<File> saveBitmap(Bitmap bitmap, String dir, String name, int maxKb) {
        return ShareCommodityActivity.saveBitmap(bitmap, dir, name, maxKb);
    }

    /** A black on white QR code of the text, size pixels square. */
    public static Observable<Bitmap> createQrCode(String text, int size) {
        // The encode runs only on subscription, and an exception thrown by ZXing reaches the
        // subscriber's onError.
        return Observable.fromCallable(() -> {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
            // Row-major buffer: pixel (x, y) sits at y * size + x, so with size 300 the point (2,
            // 1) lands at index 302.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            // RGB_565 has no alpha, which pure black and white never need, and uses half the bytes
            // of ARGB_8888.
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);
        });
    }

    /** The share_poster_v2 poster: the goods image, its title and prices, and the QR code. */
    public static Observable<Bitmap> createPoster(LayoutInflater inflater, Bitmap background, Bitmap qr, ShareInfo info) {
        return Observable.fromCallable(() -> {
            View poster = inflater.inflate(R.layout.share_poster_v2, null);
            ((ImageView) poster.findViewById(R.id.iv_share_pic)).setImageBitmap(background);
            ((ImageView) poster.findViewById(R.id.iv_share_qrcode)).setImageBitmap(qr);
            ((TextView) poster.findViewById(R.id.tv_share_title)).setText(info.title);
            // Only an exact zero couponPrice counts as no coupon; then the coupon box and the
            // struck-through original price go INVISIBLE, keeping their space.
            boolean coupon = !StringUtils.isZero(info.couponPrice);
            poster.findViewById(R.id.ll_share_coupon).setVisibility(coupon ? View.VISIBLE : View.INVISIBLE);
            ((TextView) poster.findViewById(R.id.tv_share_coupon)).setText(String.format(
                    inflater.getContext().getString(R.string.Rmb), StringUtils.formatPrice(String.valueOf(info.couponPrice))));
            ((TextView) poster.findViewById(R.id.tv_share_quanhoujia)).setText((coupon ? "券后价 ¥" : "特价 ¥")
                    + StringUtils.formatPrice(String.valueOf(info.price)));
            TextView original = poster.findViewById(R.id.tv_share_original_price);
            original.setVisibility(coupon ? View.VISIBLE : View.INVISIBLE);
            // setFlags replaces every paint flag, so anti-aliasing is set again together with the
            // strike-through.
            original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            original.setText("原价¥" + StringUtils.formatPrice(String.valueOf(info.originalPrice)));
            return ViewUtils.toBitmap(poster);
        });
    }
}
