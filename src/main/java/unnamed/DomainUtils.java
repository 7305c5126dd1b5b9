package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DomainUtils {

    public static String domain2Url(String host) {
        return "https://" + host + "/";
    }

    /** An Observer that hands the item to onSuccess and an error's message to onFailure. */
    public abstract static class ResultObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T t) {
            onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            onFailure(e.getMessage());
        }

        @Override
        public void onComplete() {
        }

        public abstract void onSuccess(T t);

        public abstract void onFailure(String msg);
    }
}
