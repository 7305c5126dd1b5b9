/*
 * Builds a Retrofit service over one shared OkHttpClient and exposes its endpoints three ways:
 * callback methods through request(), Sync methods through requestSync(), and bare Observables
 * that the caller schedules. The service is rebuilt lazily whenever ServerUrlManager reports a new
 * base URL. Failures on the callback and Sync paths go to DynamicDomainManager before the caller
 * hears of them, while the bare Observables skip that step. download() bypasses Retrofit and uses
 * the client directly.
 */
package unnamed;

import androidx.paging.PagingSource;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicInfo;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.DouYinLinkInfo;
import com.app.bfb.goods.entities.JDTransferUrlInfo;
import com.app.bfb.goods.entities.KuaiShouLinkInfo;
import com.app.bfb.goods.entities.PTUrlInfo;
import com.app.bfb.goods.entities.TaoCommandInfo;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.entities.GoodsListInfo;
import com.app.bfb.goods.entities.MallClassifyInfo;
import com.app.bfb.marketing.entities.CommunityItemDataInfo2;
import com.app.bfb.start_up.entities.AdvertisementInfo;
import com.app.bfb.start_up.entities.SlidesInfoV2;
import com.app.bfb.user_setting.entities.ConfigurationInfo;
import com.app.bfb.user_setting.entities.TaoAuthInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's client of its server. Each callback method runs its request off the main thread and answers on it.
 */
public class CommunityApi {
    /**
     * Created eagerly, so every caller shares one client and one cached service.
     */
    private static final CommunityApi INSTANCE = new CommunityApi();

    /**
     * Shared by every Retrofit request and by download(), so all of them use one connection pool;
     * connecting and reading each give up after 10 seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * The URL the cached service was built for; it is null at first, so the first service() call
     * always builds.
     */
    private String serviceUrl;
    private Service service;

    public static CommunityApi getInstance() {
        return INSTANCE;
    }

    /** The service for the current server URL, made again when ServerUrlManager's URL changes. */
    private synchronized Service service() {
        // synchronized keeps the URL check and both field writes together, so no caller gets a
        // service paired with another URL; because the URL is read on every call, a switch applies
        // from the next request on.
        String url = ServerUrlManager.getInstance().getServerUrl();
        if (!url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            // Updated only after build() succeeds, so a URL that Retrofit rejects is tried again
            // on the next call instead of being remembered.
            serviceUrl = url;
        }
        return service;
    }

    private <T> void request(Observable<T> observable, ResponseCallback<T> callback) {
        // The network call runs on the io pool and both callbacks run on the main thread, so
        // callback code may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, throwable -> {
                    DynamicDomainManager.getInstance().onFailure(throwable);
                    // After DynamicDomainManager has seen the error, a null message, which some
                    // exceptions carry, becomes the text "null", so onFailure never gets null.
                    callback.onFailure(String.valueOf(throwable.getMessage()));
                });
    }

    public void getConfiguration(Map<String, String> args, ResponseCallback<BasicResult<ConfigurationInfo>> callback) {
        request(service().getConfiguration(args), callback);
    }

    public void getAdvertisement(ResponseCallback<BasicResult<AdvertisementInfo>> callback) {
        request(service().getAdvertisement(), callback);
    }

    /** The answer of a blocking request, or null when it fails. */
    private <T> T requestSync(Observable<T> observable) {
        try {
            // A Retrofit body Observable emits one parsed body or an error (HttpException for a
            // non-2xx answer), so its first item is the whole answer; the calling thread blocks
            // until then.
            return observable.blockingFirst();
        } catch (RuntimeException e) {
            // blockingFirst wraps checked errors such as IOException in a RuntimeException, so the
            // cause is unwrapped to pass on the network error itself; only RuntimeException is
            // caught, so an Error still propagates.
            DynamicDomainManager.getInstance().onFailure(e.getCause() != null ? e.getCause() : e);
            return null;
        }
    }

    public void getCommunityList(Map<String, String> args, ResponseCallback<BasicResult<List<CommunityItemDataInfo2>>> callback) {
        request(service().getCommunityList(args), callback);
    }

    public void searchCommunity(Map<String, String> args, ResponseCallback<BasicResult<List<CommunityItemDataInfo2>>> callback) {
        request(service().searchCommunity(args), callback);
    }

    public void getTaoCommand(Map<String, String> args, ResponseCallback<BasicResult<TaoCommandInfo>> callback) {
        request(service().getTaoCommand(args), callback);
    }

    /**
     * Each Sync method returns null instead of throwing, so callers must check for null; unlike
     * the callback forms, the answer arrives on the calling thread.
     */
    public BasicResult<TaoCommandInfo> getTaoCommandSync(Map<String, String> args) {
        return requestSync(service().getTaoCommand(args));
    }

    public void getJdTransferUrl(Map<String, String> args, ResponseCallback<BasicResult<JDTransferUrlInfo>> callback) {
        request(service().getJdTransferUrl(args), callback);
    }

    public BasicResult<JDTransferUrlInfo> getJdTransferUrlSync(Map<String, String> args) {
        return requestSync(service().getJdTransferUrl(args));
    }

    public void getPddUrl(Map<String, String> args, ResponseCallback<BasicResult<PTUrlInfo>> callback) {
        request(service().getPddUrl(args), callback);
    }

    public BasicResult<PTUrlInfo> getPddUrlSync(Map<String, String> args) {
        return requestSync(service().getPddUrl(args));
    }

    public void getDouYinLink(Map<String, String> args, ResponseCallback<BasicInfo<DouYinLinkInfo>> callback) {
        request(service().getDouYinLink(args), callback);
    }

    public BasicInfo<DouYinLinkInfo> getDouYinLinkSync(Map<String, String> args) {
        return requestSync(service().getDouYinLink(args));
    }

    public void getKuaiShouLink(Map<String, String> args, ResponseCallback<BasicInfo<KuaiShouLinkInfo>> callback) {
        request(service().getKuaiShouLink(args), callback);
    }

    public BasicInfo<KuaiShouLinkInfo> getKuaiShouLinkSync(Map<String, String> args) {
        return requestSync(service().getKuaiShouLink(args));
    }

    public void reportShare(Map<String, String> args, ResponseCallback<BasicResult<String>> callback) {
        request(service().reportShare(args), callback);
    }

    /** Fetches url; emits the body when the host answers with a success. */
    public Observable<String> testUrlValid(String url) {
        // Asking for a raw ResponseBody skips the Gson converter, and string() reads the whole
        // body and closes it. The result is unscheduled, and its errors do not reach
        // DynamicDomainManager.
        return service().testUrlValid(url).map(ResponseBody::string);
    }

    /**
     * The backup-domain info, Base64 for transport (see ResponseDecoder). It is asked of the built-in domain, as the
     * current base domain may be the one that stopped answering.
     */
    public Observable<String> getBackupDomainInfo() {
        String domain = MainApplication.appContext.getString(R.string.base_domain);
        return service().getBackupDomainInfo(DomainUtils.domain2Url(domain) + "app/domain/backup");
    }

    public void getMallClassify(ResponseCallback<BasicResult<List<MallClassifyInfo>>> callback) {
        request(service().getMallClassify(), callback);
    }

    public void getCategoryGoods(String catid, ResponseCallback<BasicResult<List<GoodsInfo>>> callback) {
        request(service().getCategoryGoods(catid), callback);
    }

    /** The logged-in user's Taobao authorization. */
    public void getTaoAuthInfo(ResponseCallback<BasicInfo<TaoAuthInfo>> callback) {
        // The token goes in the query string; Retrofit leaves out a null @Query value.
        request(service().getTaoAuthInfo(UserInfoHolder.getToken()), callback);
    }

    public void getHomePopups(ResponseCallback<BasicResult<SlidesInfoV2>> callback) {
        request(service().getHomePopups(), callback);
    }

    public Observable<BasicResult<GoodsListInfo>> getRecommendGoods(int page, int pageSize, int type) {
        // Returned unscheduled like testUrlValid, so the caller picks the threads and failures
        // skip DynamicDomainManager.
        return service().getRecommendGoods(page, pageSize, type);
    }

    /** The goods of the type whose names hold the keyword. */
    public void searchGoods(String keyword, int type, ResponseCallback<BasicResult<List<GoodsInfo>>> callback) {
        request(service().searchGoods(keyword, type), callback);
    }

    /** Pages the recommended goods of the tab type kept in GoodsRepository's store. */
    public PagingSource<Integer, GoodsInfo> getPagingSource(int type) {
        // Each call makes a new source and registers it with GoodsRepository, which invalidates it
        // whenever the store changes; an invalidated PagingSource cannot load again, so each
        // refresh needs a fresh one.
        return new GoodsRepository.StoreSource(type);
    }

    /** Downloads url into file on an io thread; the file appears only once it is complete. */
    public Observable<File> download(String url, File file) {
        // fromCallable defers everything to subscription, so nothing downloads until something
        // subscribes, and any exception thrown inside becomes onError.
        return Observable.fromCallable(() -> {
            // For a.jpg the bytes go to a.jpg.part; a .part file left by an earlier failure is
            // truncated by FileOutputStream and written again.
            File part = new File(file.getPath() + ".part");
            // try-with-resources closes the Response and releases its connection, whether the copy
            // succeeds or throws.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx answer fails, for example with "HTTP 404 <url>", instead of saving an
                // error page as the file.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                // Copies in 8 KB chunks so a large file is never held in memory; the output stream
                // is closed before the rename below.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end and may fill less than the buffer, so only n
                    // bytes are written each time.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the failure is
            // turned into an IOException; the .part file then stays behind.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Paths are relative to the base URL and must not start with "/", which would drop any path
     * part of the base URL.
     */
    interface Service {
        @GET("app/configuration")
        Observable<BasicResult<ConfigurationInfo>> getConfiguration(@QueryMap Map<String, String> args);

        @GET("app/advertisement/splash")
        Observable<BasicResult<AdvertisementInfo>> getAdvertisement();

        @GET
        Observable<ResponseBody> testUrlValid(@Url String url);

        @GET
        Observable<String> getBackupDomainInfo(@Url String url);

        @GET("app/community/list")
        Observable<BasicResult<List<CommunityItemDataInfo2>>> getCommunityList(@QueryMap Map<String, String> args);

        @GET("app/community/search")
        Observable<BasicResult<List<CommunityItemDataInfo2>>> searchCommunity(@QueryMap Map<String, String> args);

        @GET("app/goods/taobao/command")
        Observable<BasicResult<TaoCommandInfo>> getTaoCommand(@QueryMap Map<String, String> args);

        @GET("app/goods/jd/url")
        Observable<BasicResult<JDTransferUrlInfo>> getJdTransferUrl(@QueryMap Map<String, String> args);

        @GET("app/goods/pdd/url")
        Observable<BasicResult<PTUrlInfo>> getPddUrl(@QueryMap Map<String, String> args);

        @GET("app/goods/douyin/link")
        Observable<BasicInfo<DouYinLinkInfo>> getDouYinLink(@QueryMap Map<String, String> args);

        @GET("app/goods/kuaishou/link")
        Observable<BasicInfo<KuaiShouLinkInfo>> getKuaiShouLink(@QueryMap Map<String, String> args);

        /**
         * Sends the map as a form-encoded POST body rather than as a query string.
         */
        @FormUrlEncoded
        @POST("app/community/share")
        Observable<BasicResult<String>> reportShare(@FieldMap Map<String, String> args);
        @GET("goods/classify")
        Observable<BasicResult<List<MallClassifyInfo>>> getMallClassify();

        @GET("goods/category")
        Observable<BasicResult<List<GoodsInfo>>> getCategoryGoods(@Query("catid") String catid);

        @GET("user/tao_auth")
        Observable<BasicInfo<TaoAuthInfo>> getTaoAuthInfo(@Query("token") String token);

        @GET("app/popups")
        Observable<BasicResult<SlidesInfoV2>> getHomePopups();

        @GET("goods/search")
        Observable<BasicResult<List<GoodsInfo>>> searchGoods(@Query("keyword") String keyword, @Query("type") int type);

        @GET("goods/recommend")
        Observable<BasicResult<GoodsListInfo>> getRecommendGoods(@Query("page") int page, @Query("page_size") int pageSize, @Query("type") int type);
    }
}
