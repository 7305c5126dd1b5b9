/*
 * Records the outcome of one community picture download-and-save on the shared
 * CommunityShareManager: a saved file is added to its tempFiles list and a failure raises its
 * failCount. Either way reportCommunityPicProgress is then asked to send the next progress
 * message, or the final result once every image is counted.
 */
package unnamed;

import com.app.bfb.marketing.entities.CommunityItemDataInfo2;
import com.orhanobut.logger.Logger;

import io.reactivex.annotations.NonNull;

import java.io.File;

class CommunityPicObserver extends RxTransformers.BaseObserver<File> {
    final CommunityShareManager manager;
    final CommunityItemDataInfo2 info;
    final CommunityShareManager.ResultCallback callback;

    CommunityPicObserver(CommunityShareManager manager, CommunityItemDataInfo2 info, CommunityShareManager.ResultCallback callback) {
        this.manager = manager;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@NonNull File saveFile) {
        manager.tempFiles.add(saveFile);
        manager.reportCommunityPicProgress(info, manager.tempFiles, manager.failCount, callback);
    }

    @Override
    public void onFailure(@NonNull Throwable t) {
        Logger.e("getCommunitySharePic");
        // A failure is counted toward the total so that saved plus failed can still reach the
        // image count and the run finishes.
        manager.failCount += 1;
        manager.reportCommunityPicProgress(info, manager.tempFiles, manager.failCount, callback);
    }
}
