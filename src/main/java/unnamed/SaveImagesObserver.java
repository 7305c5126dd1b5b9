/*
 * Reports the result of saving images to the album. On success it broadcasts a media-scan request
 * for each saved file and sends SUCCESS with a fixed confirmation text; on failure it logs a fixed
 * message and sends FAILURE with the same text. The outcome matches the inline subscriber in
 * saveImagesToAlbum.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.app.bfb.base.MainApplication;
import com.orhanobut.logger.Logger;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.List;

class SaveImagesObserver extends RxTransformers.BaseObserver<List<File>> {
    final CommunityShareManager manager;
    final CommunityShareManager.ResultCallback callback;

    SaveImagesObserver(CommunityShareManager manager, CommunityShareManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull List<File> files) {
        for (File item : files) {
            MainApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getPath())));
        }
        if (callback != null) {
            ApiResult<String> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.SUCCESS;
            apiResult.data = "保存成功";
            callback.onResult(apiResult);
        }
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        // Only the fixed text is logged; the Throwable t is not handed to the logger.
        Logger.e("保存图片出错，请稍后重试");
        if (callback != null) {
            ApiResult<String> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.FAILURE;
            apiResult.message = "保存图片出错，请稍后重试";
            callback.onResult(apiResult);
        }
    }
}
