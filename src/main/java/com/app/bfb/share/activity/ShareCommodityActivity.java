/*
 * Chains image work as RxJava Observables. A url is downloaded to a hash-named cache file, which
 * can then be decoded to a Bitmap. A Bitmap can be compressed under a size limit and written out,
 * and files can be copied to a folder or turned into file Uris. The fromCallable steps do nothing
 * until subscribed, and they run on the subscriber's scheduler.
 */
package com.app.bfb.share.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import unnamed.AppFileConfig;
import unnamed.CommunityApi;
import unnamed.HashUtils;

/**
 * The image helpers of the goods share screen, used wherever the app saves or shares images.
 */
public class ShareCommodityActivity {

    /** Downloads the image at url into AppFileConfig.IMAGE_DIR, named by the hash of the url. */
    public static Observable<File> downloadImage(String url) {
        // One url always maps to the same file name, so repeated calls for it target the same
        // file.
        return CommunityApi.getInstance().download(url, new File(AppFileConfig.IMAGE_DIR, HashUtils.hash(url) + ".jpg"));
    }

    public static Observable<Bitmap> loadBitmap(String url) {
        return downloadImage(url).map(file -> {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // decodeFile returns null instead of throwing when the file cannot be decoded. The
            // IOException turns that into onError, because RxJava's map does not accept a null
            // result.
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        });
    }

    /** Saves the bitmap as a JPEG of at most maxKb kilobytes, lowering the quality as needed. */
    public static Observable<File> saveBitmap(Bitmap bitmap, String dir, String name, int maxKb) {
        return Observable.fromCallable(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality steps 100, 90 and so on down to 10. The loop stops at the first JPEG within
            // maxKb, or at 10 even if that is still too big. Example: maxKb 200 with 260 KB at
            // quality 100 and 190 KB at 90 keeps the output at 90.
            for (int quality = 100; ; quality -= 10) {
                // Each pass starts from an empty buffer, so the size check measures only this
                // quality's output.
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                if (bytes.size() <= maxKb * 1024 || quality <= 10) {
                    break;
                }
            }
            File file = new File(dir, name);
            try (OutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            return file;
        });
    }

    /** Copies the files into dir. */
    public static Observable<List<File>> saveFiles(List<File> files, String dir) {
        return Observable.fromCallable(() -> {
            List<File> saved = new ArrayList<>();
            for (File file : files) {
                File copy = new File(dir, file.getName());
                // A file of the same name already in dir is overwritten, and two inputs with the
                // same name leave only the last copy.
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                saved.add(copy);
            }
            return saved;
        });
    }

    public static Observable<ArrayList<Uri>> filesToUris(List<File> files) {
        return Observable.fromCallable(() -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : files) {
                uris.add(Uri.fromFile(file));
            }
            return uris;
        });
    }

    public static Observable<ArrayList<Uri>> toUris(List<File> files) {
        return filesToUris(files);
    }
}
