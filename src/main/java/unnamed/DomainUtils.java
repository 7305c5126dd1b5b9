package unnamed;

public class DomainUtils {

    public static String domain2Url(String host) {
        return "https://" + host + "/";
    }

    /** An Observer that hands the item to onSuccess and an error's message to onFailure. */
    public abstract static class ResultObserver<T> extends RxTransformers.BaseObserver<T> {
        @Override
        public void onFailure(Throwable t) {
            onFailure(t.getMessage());
        }

        public abstract void onFailure(String msg);
    }
}
