package unnamed;

import androidx.paging.PagingSource;

import com.app.bfb.base.entities.BasicInfo;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.goods.entities.GoodsInfo;
import com.app.bfb.goods.entities.GoodsListInfo;
import com.app.bfb.goods.entities.MallClassifyInfo;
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
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's client of its server. Each callback method runs its request off the main thread and answers on it.
 */
public class CommunityApi {
    private static final CommunityApi INSTANCE = new CommunityApi();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private String serviceUrl;
    private Service service;

    public static CommunityApi getInstance() {
        return INSTANCE;
    }

    /** The service for the current server URL, made again when ServerUrlManager's URL changes. */
    private synchronized Service service() {
        String url = ServerUrlManager.getInstance().getServerUrl();
        if (!url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            serviceUrl = url;
        }
        return service;
    }

    private <T> void request(Observable<T> observable, ResponseCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, throwable -> callback.onFailure(String.valueOf(throwable.getMessage())));
    }

    public void getConfiguration(Map<String, String> args, ResponseCallback<BasicResult<ConfigurationInfo>> callback) {
        request(service().getConfiguration(args), callback);
    }

    public void getAdvertisement(ResponseCallback<BasicResult<AdvertisementInfo>> callback) {
        request(service().getAdvertisement(), callback);
    }

    public void getMallClassify(ResponseCallback<BasicResult<List<MallClassifyInfo>>> callback) {
        request(service().getMallClassify(), callback);
    }

    public void getCategoryGoods(String catid, ResponseCallback<BasicResult<List<GoodsInfo>>> callback) {
        request(service().getCategoryGoods(catid), callback);
    }

    /** The logged-in user's Taobao authorization. */
    public void getTaoAuthInfo(ResponseCallback<BasicInfo<TaoAuthInfo>> callback) {
        request(service().getTaoAuthInfo(UserInfoHolder.getToken()), callback);
    }

    public void getHomePopups(ResponseCallback<BasicResult<SlidesInfoV2>> callback) {
        request(service().getHomePopups(), callback);
    }

    public Observable<BasicResult<GoodsListInfo>> getRecommendGoods(int page, int pageSize, int type) {
        return service().getRecommendGoods(page, pageSize, type);
    }

    /** Pages the recommended goods of the tab type kept in GoodsRepository's store. */
    public PagingSource<Integer, GoodsInfo> getPagingSource(int type) {
        return new GoodsRepository.StoreSource(type);
    }

    /** Downloads url into file on an io thread; the file appears only once it is complete. */
    public Observable<File> download(String url, File file) {
        return Observable.fromCallable(() -> {
            File part = new File(file.getPath() + ".part");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        }).subscribeOn(Schedulers.io());
    }

    interface Service {
        @GET("app/configuration")
        Observable<BasicResult<ConfigurationInfo>> getConfiguration(@QueryMap Map<String, String> args);

        @GET("app/advertisement/splash")
        Observable<BasicResult<AdvertisementInfo>> getAdvertisement();

        @GET("goods/classify")
        Observable<BasicResult<List<MallClassifyInfo>>> getMallClassify();

        @GET("goods/category")
        Observable<BasicResult<List<GoodsInfo>>> getCategoryGoods(@Query("catid") String catid);

        @GET("user/tao_auth")
        Observable<BasicInfo<TaoAuthInfo>> getTaoAuthInfo(@Query("token") String token);

        @GET("app/popups")
        Observable<BasicResult<SlidesInfoV2>> getHomePopups();

        @GET("goods/recommend")
        Observable<BasicResult<GoodsListInfo>> getRecommendGoods(@Query("page") int page, @Query("page_size") int pageSize, @Query("type") int type);
    }
}
