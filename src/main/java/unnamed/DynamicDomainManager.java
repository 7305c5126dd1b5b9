/*
 * Moves the app to a backup base domain after repeated socket timeouts. onFailure counts timeouts.
 * The first two start a health check of the current base domain. The third cancels those checks
 * and probes backup info, taken from the UserInfoHolder cache or else fetched and saved. Probing
 * first needs an enabled detection host to answer, then takes an enabled domain whose health-check
 * URL answers. DynamicDomainObserver applies the winning domain and resets the count, and the
 * holder singleton lets every caller share that count.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.app.bfb.base.entities.BackupDomainInfo;
import com.app.bfb.exception.ServerDataErrorException;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * 发现访问超时的时候，需要使用动态域名
 */
public class DynamicDomainManager {
    /**
     * Counts timeouts since the last reset; a non-timeout failure or a successful switch sets it
     * back to zero.
     */
    private int failureCount;
    /**
     * Subscription of the running switch attempt, kept so reset can dispose it.
     */
    private Disposable healthCheckDisposable;
    /**
     * Holds only the base-domain health checks; the third timeout clears them before switching.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private DynamicDomainManager() {
    }

    public static DynamicDomainManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Appends the fixed health path to domain2Url's result; the same URL shape checks both the
     * current base domain and each backup domain.
     */
    public static String buildHealthCheckUrl(String host) {
        return DomainUtils.domain2Url(host) + "app/health/confirm";
    }

    public void onFailure(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            failureCount++;
            // Equality rather than at-least: timeouts four, five and so on start nothing, so only
            // one switch runs until reset brings the count back to zero.
            if (failureCount == 3) {
                clearDisposables();
                BackupDomainInfo backupDomainInfo = UserInfoHolder.getBackupDomainInfo();
                if (backupDomainInfo == null) {
                    fetchBackupDomainInfo()
                            .compose(RxBase.applySchedulers())
                            .subscribe(new DynamicDomainObserver());
                } else {
                    probeDetections(backupDomainInfo)
                            .flatMap(this::probeDomains)
                            .compose(RxBase.applySchedulers())
                            .subscribe(new DynamicDomainObserver());
                }
            } else if (failureCount < 3) {
                checkBaseDomain();
            }
        } else {
            // Any error that is not a timeout restarts the count and cancels a switch in progress.
            reset();
        }
    }

    /**
     * Both result callbacks are empty, so the check's outcome changes no state here; only its
     * disposable is tracked.
     */
    private void checkBaseDomain() {
        CommunityApi.getInstance().testUrlValid(buildHealthCheckUrl(UserInfoHolder.getBaseDomain()))
                .compose(RxBase.applySchedulers())
                .subscribe(new DomainUtils.ResultObserver<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(@NonNull String s) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    private Observable<String> fetchBackupDomainInfo() {
        return CommunityApi.getInstance().getBackupDomainInfo()
                .flatMap(this::parseBackupDomainInfo)
                .flatMap(this::probeDomains);
    }

    /**
     * Saving before probing lets a later third timeout use the cached info without another server
     * request.
     */
    private ObservableSource<BackupDomainInfo> parseBackupDomainInfo(String raw) throws Exception {
        BackupDomainInfo backupDomainInfo = JsonHelper.getInstance()
                .fromJson(ResponseDecoder.decode(raw), BackupDomainInfo.class);
        if (backupDomainInfo != null) {
            UserInfoHolder.saveBackupDomainInfo(backupDomainInfo);
            return probeDetections(backupDomainInfo);
        } else {
            return Observable.error(new ServerDataErrorException("BackupDomainInfo为null"));
        }
    }

    public void reset() {
        failureCount = 0;
        if (healthCheckDisposable != null) {
            healthCheckDisposable.dispose();
            healthCheckDisposable = null;
        }
    }

    public void clearDisposables() {
        disposables.clear();
    }

    /**
     * flatMap runs the probes concurrently on the io scheduler, so the first detection to answer
     * wins, not the first in list order. With no enabled detections, or none answering,
     * firstOrError emits NoSuchElementException, which stops the attempt in the observer.
     */
    private Observable<BackupDomainInfo> probeDetections(BackupDomainInfo backupDomainInfo) {
        return Observable.fromIterable(backupDomainInfo.detections)
                .filter(BackupDomainInfo.BackupDomainItem::isEnable)
                .flatMap(detection -> probeDetection(backupDomainInfo, detection))
                .filter(info -> info.first)
                .map(info -> info.second)
                .firstOrError()
                .toObservable();
    }

    private static ObservableSource<Pair<Boolean, BackupDomainInfo>> probeDetection(BackupDomainInfo backupDomainInfo,
                                            BackupDomainInfo.BackupDomainItem domainItem) throws Exception {
        // Detection hosts are probed at their bare https root, not at the health-check path.
        return CommunityApi.getInstance().testUrlValid(String.format("https://%s", domainItem.addr))
                .map(ignore -> new Pair<>(true, backupDomainInfo))
                .onErrorReturnItem(new Pair<>(false, backupDomainInfo))
                .subscribeOn(Schedulers.io());
    }

    /**
     * With no answering domain, first("") yields an empty string that is turned into
     * NullPointerException. Unlike the detection case, that error makes the observer refetch
     * backup info after 5000 ms.
     */
    private Observable<String> probeDomains(BackupDomainInfo backupDomainInfo) {
        return Observable.fromIterable(backupDomainInfo.domains)
                .filter(BackupDomainInfo.BackupDomainItem::isEnable)
                .flatMap(item -> probeDomain(item))
                .filter(info -> info.first)
                .map(info -> info.second.addr)
                .first("")
                .map(url -> {
                    if (TextUtils.isEmpty(url))
                        throw new NullPointerException();
                    return url;
                })
                .toObservable();
    }

    private static ObservableSource<Pair<Boolean, BackupDomainInfo.BackupDomainItem>> probeDomain(
            BackupDomainInfo.BackupDomainItem domainItem) throws Exception {
        return CommunityApi.getInstance().testUrlValid(buildHealthCheckUrl(domainItem.addr))
                .map(ignore -> new Pair<>(true, domainItem))
                .onErrorReturnItem(new Pair<>(false, null))
                .subscribeOn(Schedulers.io());
    }

    static class InstanceHolder {
        private static final DynamicDomainManager INSTANCE = new DynamicDomainManager();

        private InstanceHolder() {
        }
    }

    /**
     * Meant for a retry-when error stream: each error waits 5000 ms and then resubscribes, except
     * NoSuchElementException, which passes through and ends the retries.
     */
    static class RetryWithDelay implements Function {
        @Override
        public Object apply(@NonNull Object o) throws Exception {
            // Unchecked cast; the incoming object must be the Observable of errors.
            return handleErrors((Observable<Throwable>) o);
        }

        public ObservableSource<?> handleErrors(@NonNull Observable<Throwable> errorObservable) throws Exception {
            return errorObservable.flatMap(DynamicDomainManager.RetryWithDelay::delayOrFail);
        }

        private static ObservableSource delayOrFail(Throwable throwable) throws Exception {
            if (throwable instanceof NoSuchElementException) {
                return Observable.error(throwable);
            }
            return Observable.timer(5000, TimeUnit.MILLISECONDS);
        }
    }

    class DynamicDomainObserver extends RxBase.RxObserverBase {
        @Override
        public void onResult(@NonNull Object data) {
            onDomainReceived((String) data);
        }

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            // Keeping this reference lets reset, including the one at the end of onDomainReceived,
            // dispose the chain.
            healthCheckDisposable = disposable;
        }

        public void onDomainReceived(@NonNull String data) {
            Logger.i(data, "DynamicDomainObserver onNext");
            // The domain is stored first because the server URL on the next line is built by
            // reading it back from UserInfoHolder.
            UserInfoHolder.setBaseDomain(data);
            ServerUrlManager.getInstance().setServerUrl(DomainUtils.domain2Url(UserInfoHolder.getBaseDomain()));
            DynamicDomainManager.this.reset();
        }

        @Override
        public void onFailed(@NonNull Throwable throwable) {
            // NoSuchElementException means no detection host answered, so retrying stops and the
            // timeout count restarts, letting later timeouts try a switch again; any other error
            // refetches backup info from the server after 5000 ms, even when the cached info was
            // used first.
            if (!(throwable instanceof NoSuchElementException)) {
                Observable.timer(5000, TimeUnit.MILLISECONDS)
                        .flatMap(this::retryAfterDelay)
                        .compose(RxBase.applySchedulers())
                        .subscribe(new DynamicDomainObserver());
            } else {
                DynamicDomainManager.this.reset();
            }
        }

        /**
         * The timer's tick value is ignored, and the retry always fetches fresh backup info from
         * the server.
         */
        private ObservableSource<String> retryAfterDelay(Long value) throws Exception {
            return fetchBackupDomainInfo();
        }
    }
}
