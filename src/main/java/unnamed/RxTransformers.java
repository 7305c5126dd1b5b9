package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxTransformers {

    /** An Observer that hands each item to onSuccess and an error to onFailure. */
    public abstract static class BaseObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T t) {
            onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            onFailure(e);
        }

        @Override
        public void onComplete() {
        }

        public abstract void onSuccess(T t);

        public abstract void onFailure(Throwable t);
    }
}
