package unnamed;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxBase {

    /** Subscribes on an io thread and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** An Observer that hands each item to onResult and an error to onFailed. */
    public abstract static class RxObserverBase implements Observer<Object> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object o) {
            onResult(o);
        }

        @Override
        public void onError(Throwable e) {
            onFailed(e);
        }

        @Override
        public void onComplete() {
        }

        public abstract void onResult(Object data);

        public abstract void onFailed(Throwable throwable);
    }
}
