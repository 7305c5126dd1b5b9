package unnamed;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxBase {

    /** Subscribes on an io thread and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** An Observer that hands each item to onResult and an error to onFailed. */
    public abstract static class RxObserverBase extends RxTransformers.BaseObserver<Object> {
        @Override
        public void onSuccess(Object o) {
            onResult(o);
        }

        @Override
        public void onFailure(Throwable t) {
            onFailed(t);
        }

        public abstract void onResult(Object data);

        public abstract void onFailed(Throwable throwable);
    }
}
