package unnamed;

import com.app.bfb.R;
import com.app.bfb.base.MainApplication;
import com.app.bfb.base.entities.BasicResult;
import com.app.bfb.start_up.entities.AdvertisementInfo;
import com.app.bfb.user_setting.entities.ConfigurationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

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
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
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
                .subscribe(callback::onSuccess, throwable -> {
                    DynamicDomainManager.getInstance().onFailure(throwable);
                    callback.onFailure(String.valueOf(throwable.getMessage()));
                });
    }

    public void getConfiguration(Map<String, String> args, ResponseCallback<BasicResult<ConfigurationInfo>> callback) {
        request(service().getConfiguration(args), callback);
    }

    public void getAdvertisement(ResponseCallback<BasicResult<AdvertisementInfo>> callback) {
        request(service().getAdvertisement(), callback);
    }

    /** Fetches url; emits the body when the host answers with a success. */
    public Observable<String> testUrlValid(String url) {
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

        @GET
        Observable<ResponseBody> testUrlValid(@Url String url);

        @GET
        Observable<String> getBackupDomainInfo(@Url String url);
    }
}
