/*
 * Response handler for share-event reports that ignores both success and failure and only stores
 * the manager.
 */
package unnamed;

import com.app.bfb.base.entities.BasicResult;

class ShareEventCallback implements ResponseCallback<BasicResult<String>> {
    final CommunityShareManager manager;

    ShareEventCallback(CommunityShareManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(BasicResult<String> jsonObject) {

    }

    @Override
    public void onFailure(String errorMsg) {

    }
}
