/*
 * Base class that builds Retrofit services with RxJava call adapters and ResponseConvertFactory
 * conversion. Each service request constructs a fresh OkHttpClient with 30-second timeouts and a
 * BaseInterceptor carrying the without-token flag, plus body logging when YLLog is in debug mode.
 * The file variant uses another base URL and leaves out BaseInterceptor. Subclasses run calls
 * through toSubscribe, which subscribes on an io thread and observes on the main thread, unwrap
 * BaseResponse via filterStatus, and build JSON bodies with getRequestBody.
 */
package com.alvavex.readerlib.http;

import android.support.annotation.NonNull;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BaseResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class ApiModel {

    /**
     * Both are in seconds and are applied to every client this class builds.
     */
    private static final int READ_TIMEOUT = 30;
    private static final int CONNECT_TIMEOUT = 30;

    protected Gson mGson;

    public ApiModel() {
        mGson = new Gson();
    }


    /**
     * Same as providesApiService(false): the BaseInterceptor gets a without-token flag of false.
     */
    protected ApiService providesApiService() {
        return providesRetrofit(false).create(ApiService.class);
    }


    protected ApiService providesApiService(boolean isWithoutToken) {
        return providesRetrofit(isWithoutToken).create(ApiService.class);
    }

    protected ApiService providesApiServiceFile() {
        return providesRetrofitFile().create(ApiService.class);
    }

    /**
     * A new OkHttpClient and Retrofit are built on each call, so no client is shared between
     * services.
     */
    private Retrofit providesRetrofit(boolean isWithoutToken) {
        return new Retrofit.Builder()
                .client(providesOkHttpClient(isWithoutToken))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ResponseConvertFactory.create())
                .baseUrl(RApplication.BASE_URL)
                .build();
    }

    /**
     * Same timeouts as the API client but no BaseInterceptor; the base URL comes from the
     * readerlib.files_base_url system property, with a built-in default when it is unset.
     */
    private Retrofit providesRetrofitFile() {
        OkHttpClient client;
        if (YLLog.isDebug()) {
            client = new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(providesHttpLoggingInterceptor())
                    .build();
        } else {
            client = new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).build();
        }
        return new Retrofit.Builder().client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ResponseConvertFactory.create())
                .baseUrl(System.getProperty("readerlib.files_base_url", "http://files.example/"))
                .build();
    }


    /**
     * Application interceptors run in the order added, so in debug mode the logger sees each
     * request after BaseInterceptor has handled it.
     */
    private OkHttpClient providesOkHttpClient(boolean isWithoutToken) {

        if (YLLog.isDebug()) {
            return new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(providesInterceptor(isWithoutToken))
                    .addInterceptor(providesHttpLoggingInterceptor())
                    .build();
        } else {
            return new OkHttpClient.Builder().readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(providesInterceptor(isWithoutToken))
                    .build();
        }
    }


    private Interceptor providesInterceptor(boolean isWithoutToken) {
        BaseInterceptor interceptor = new BaseInterceptor();
        interceptor.setIsWithoutToken(isWithoutToken);
        return interceptor;
    }

    public HttpLoggingInterceptor providesHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    public Interceptor providesHttpCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (!CommonUtils.isNetworkAvailable(RApplication.getInstance())) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                    YLLog.d("Okhttp", "no network");
                }
                Response originalResponse = chain.proceed(request);
                Response response;
                // Connectivity is checked again after the call, so the header follows the state
                // when the response arrives, not when the request left.
                if (CommonUtils.isNetworkAvailable(RApplication.getInstance())) {
                    //有网络时 沿用请求的缓存设置
                    String cacheControl = request.cacheControl().toString();
                    response = originalResponse.newBuilder()
                            .header("Cache-Control", cacheControl)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    //无网络时，设置超时为4周
                    response = originalResponse.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                            .removeHeader("Pragma")
                            .build();
                }
                return response;
            }
        };
    }

    public Cache providesCache() {
        File cacheFile = new File(RApplication.getInstance().getCacheDir(), "cache");
        // 1024*1024*100 = 104,857,600 bytes, stored in a cache subfolder of the app cache
        // directory.
        return new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
    }


    protected <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * With only an onNext action, RxJava 1 raises any error as OnErrorNotImplementedException.
     */
    protected <T> void toSubscribe(Observable<T> o, Action1<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }


    /**
     * A response code of 0 yields the data, and any other code becomes an ApiException carrying
     * that code.
     */
    protected Observable filterStatus(Observable observable) {
        return observable.map(new ResultFilter<>());
    }

    private class ResultFilter<T> implements Func1<BaseResponse<T>, T> {
        @Override
        public T call(BaseResponse<T> response) {
            if (response.code != 0) {
                // A code of 1001 throws ApiException(1001), whose message ReturnCode supplies and
                // whose getCode returns 1001.
                throw new ApiException(response.code);
            }
            return response.data;
        }
    }


    @NonNull
    protected RequestBody getRequestBody(Map<String, String> params) {
        // The map becomes a flat JSON object, so {id=5} gives {"id":"5"}, sent with a UTF-8 JSON
        // media type.
        String json = mGson.toJson(params);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


}
