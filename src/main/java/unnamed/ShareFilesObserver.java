/*
 * Handles the result of copying share files into the album, matching the WEIXIN_CIRCLE branch of
 * shareImages. Success broadcasts a media-scan request for each saved file, so the media store
 * indexes it, and then reports SUCCESS with an empty UMImage array and an empty URI list, so no
 * image data reaches the caller. Failure logs the share_defeated string and reports it as the
 * FAILURE message.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.media.UMImage;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ShareFilesObserver extends RxTransformers.BaseObserver<List<File>> {
    final CommunityShareManager manager;
    final CommunityShareManager.ResultCallback callback;

    ShareFilesObserver(CommunityShareManager manager, CommunityShareManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull List<File> files) {
        for (File item : files) {
            MainApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getPath())));
        }
        if (callback != null) {
            ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.SUCCESS;
            // Both halves of the pair are empty, since on this path the images are only placed in
            // the album.
            apiResult.data = new Pair<>(new UMImage[0], new ArrayList<>());
            callback.onResult(apiResult);
        }
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Logger.e(MainApplication.instance.getString(R.string.share_defeated));
        if (callback != null) {
            ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.FAILURE;
            apiResult.message = MainApplication.instance.getString(R.string.share_defeated);
            callback.onResult(apiResult);
        }
    }
}
