/*
 * Holds one shared OkHttp client and a lazily built Retrofit service for the server API, and
 * supplies an RxJava transformer that moves work to the io scheduler and results to the Android
 * main thread. Each request passes through the interceptors in the order they are added, and the
 * middle one, via addCommonParams, adds app info headers. The Retrofit instance is built on first
 * use of ServiceHolder and reuses the shared client.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import com.callalin.application.SneakerApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.helper.LoggingInterceptor;
import app.helper.SneakerUtils;

public abstract class ApiClient {
    private static final LoggingInterceptor loggingInterceptor = new LoggingInterceptor().setLevel(LoggingInterceptor.Level.NONE);
    private static final Interceptor headerInterceptor = chain -> addCommonParams(chain);
    /**
     * Connect and read timeouts are 300 seconds when SneakerUtils.isDebug() is true and 60
     * otherwise; the logging interceptor comes last, after the others have changed the request.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(SneakerUtils.isDebug() ? 300 : 60, TimeUnit.SECONDS)
            .readTimeout(SneakerUtils.isDebug() ? 300 : 60, TimeUnit.SECONDS)
            .addInterceptor(new CommonParamsInterceptor(SneakerApplication.getInstance()))
            .addInterceptor(headerInterceptor)
            .addInterceptor(loggingInterceptor)
            .build();

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static VaultApi getApiService() {
        return ServiceHolder.service;
    }

    /**
     * Its static fields initialise on first use of the class, such as a getApiService call, and
     * the JVM runs that only once even under concurrent callers; retrofit must stay above service
     * because static fields initialise in textual order.
     */
    public abstract static class ServiceHolder {
        static Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                // Callbacks on the main thread, as Retrofit does by itself on Android; the JVM
                // host (Robolectric) needs it said.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();

        static VaultApi service = retrofit.create(VaultApi.class);
    }

    // Adds the app info headers to the request and proceeds with it.
    private static Response addCommonParams(Interceptor.Chain chain) throws IOException {
        // The locale is read again on every call.
        Request original = chain.request();
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names would send it twice.
        Request request = original.newBuilder()
                .addHeader("appType", "10002")
                .addHeader("appVersion", "213001")
                .addHeader("locale", SneakerUtils.getLocaleString())
                .build();
        return chain.proceed(request);
    }

    private static ObservableSource applySchedulers(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For use with compose() on an Observable; each call returns a new transformer.
     */
    public static ObservableTransformer getSchedulerTransformer() {
        return upstream -> applySchedulers(upstream);
    }



}
