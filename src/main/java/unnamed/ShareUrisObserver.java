/*
 * Turns a list of content URIs into a SUCCESS result whose pair holds an empty UMImage array and
 * those URIs, matching the QQ and WEIXIN branch of shareImages. A failure logs and reports a fixed
 * generation-failed message.
 */
package unnamed;

import android.net.Uri;
import android.util.Pair;

import com.orhanobut.logger.Logger;
import com.umeng.socialize.media.UMImage;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

class ShareUrisObserver extends RxTransformers.BaseObserver<ArrayList<Uri>> {
    final CommunityShareManager manager;
    final CommunityShareManager.ResultCallback callback;

    ShareUrisObserver(CommunityShareManager manager, CommunityShareManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull ArrayList<Uri> uris) {
        if (callback != null) {
            ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.SUCCESS;
            // uris is passed on as the same list object received from the Observable.
            apiResult.data = new Pair<>(new UMImage[0], uris);
            callback.onResult(apiResult);
        }
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Logger.e("生成分享图片失败，请稍后重试");
        if (callback != null) {
            ApiResult<Pair<UMImage[], ArrayList<Uri>>> apiResult = new ApiResult<>();
            apiResult.status = ApiResult.ResultStatus.FAILURE;
            apiResult.message = "生成分享图片失败，请稍后重试";
            callback.onResult(apiResult);
        }
    }
}
