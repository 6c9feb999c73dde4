/*
 * Base for typed HTTP calls: a subclass fills in a Request.Builder and turns a 200 response into
 * T, and getObservable runs the call on each subscribe. A GET with useCache set emits a cached
 * result first and then a network result only if the data is new, so zero, one or two items
 * arrive; other requests emit one result or an error. Non-200 responses become APIHttpException
 * and go to the static listener, which decides on a retry. initAPI must run before any request,
 * because the shared client and connectivity manager are set only there.
 */
package cn.net.evvotor.scu.contract;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 简单的接口基类
 */
public abstract class APIBase<T> {

    private static String cacheDirPath;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes; the int product fits before it is widened to long.
     */
    public static final long CACHE_SIZE = 200 * 1024 * 1024;//缓存文件大小 200M
    /**
     * Shared by every subclass instance and by clearCache; it stays null until initAPI runs.
     */
    private static OkHttpClient httpClient;
    private static ConnectivityManager connectivityManager;
    /**
     * API事件处理
     */
    private static IAPIEventListener APIlistener = null;

    public static void setAPIEventListener(IAPIEventListener listener) {
        APIlistener = listener;
    }

    /**
     * 由监听器决定是否重试请求，没有监听器时不重试
     */
    protected static boolean onAPIEvent(APIHttpException apiEx) {
        if (APIlistener != null) {
            return APIlistener.requestRetry(apiEx);
        } else {
            return false;
        }
    }

    /**
     * Builds the shared client with 10-second connect, write and read timeouts and an HTTP cache
     * in "caches" under the app cache directory. It also keeps the connectivity service for
     * netIsConnected. A second call replaces the client.
     */
    public static void initAPI(Context context) {
        cacheDirPath = context.getCacheDir().getPath();
        Cache apiCache = new Cache(new File(cacheDirPath, "caches"), CACHE_SIZE);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .cache(apiCache);
        httpClient = httpClientBuilder.build();

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * An IOException from eviction is only printed, not rethrown.
     */
    public static void clearCache() {
        try {
            Cache apiCache = httpClient.cache();
            apiCache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes any object with a new Gson per call; the String overload below sends its text
     * unchanged.
     */
    public static RequestBody getJsonBody(Object json) {
        Gson gson = new Gson();
        return RequestBody.create(MediaType.parse("application/json"), gson.toJson(json));
    }

    public static RequestBody getJsonBody(String jsonStr) {
        return  RequestBody.create(MediaType.parse("application/json"), jsonStr);
    }


    public static boolean netIsConnected() {
        // Returns true only when an active network exists and reports itself available; with no
        // active network it returns false.
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        } else {
            return false;
        }
    }

    public static final String headerAuth = "Authorization";
    /**
     * Use cache 使用缓存
     */
    protected boolean useCache = true;

    protected abstract void getReqBuilder(Request.Builder builder);

    public Request getRequest() {
        Request.Builder builder = new Request.Builder();
        getReqBuilder(builder);

        Request request = builder.build();
        return request;
    }

    /**
     * Blocking call: onResponse parses a 200, and any other code becomes an APIHttpException
     * carrying the body text. That exception is thrown unless the listener asks for a retry. With
     * retries the request runs at most three times: this attempt, then requestRetry with counts 1
     * and 2.
     */
    public T request(Request req) throws Exception {
        Call call = httpClient.newCall(req);
        Response response = call.execute();
        T result;
        if (response.code() == 200) {
            result = onResponse(response);
        } else {
            APIHttpException apiEx = new APIHttpException(response.code(), response.body().string());
            if (!onAPIEvent(apiEx)) {
                throw apiEx;
            } else {
                result = requestRetry(req, 1);
            }
        }
        return result;
    }

    private T requestRetry(Request req, int retryCount) throws Exception {
        Call call = httpClient.newCall(req);
        Response response = call.execute();
        T result;
        if (response.code() == 200) {
            result = onResponse(response);
        } else {
            APIHttpException apiEx = new APIHttpException(response.code(), response.body().string());
            // The listener is asked before the count is checked, so it hears of every failure, the
            // last one included. Trace: count 1 fails and the listener agrees, so the count
            // becomes 2; count 2 fails and the exception is thrown whatever the listener says.
            if (!onAPIEvent(apiEx) || retryCount >= 2) {
                throw apiEx;
            } else {
                result = requestRetry(req, ++retryCount);
            }
        }
        return result;
    }

    /**
     * noCachedResult tells whether nothing came from the cache, which decides whether a network
     * IOException is emitted as an error or only printed.
     */
    private void requestUseCacheRetry(Request request, int retryCount, boolean noCachedResult, ObservableEmitter<T> e) throws Exception{
        // An empty CacheControl drops the forced-cache directive, so the call goes to the network
        // and may validate against the cache.
        Request noCacheRequest = request.newBuilder()
                .cacheControl(new CacheControl.Builder().build())
                .build();
        try {
            Call call = httpClient.newCall(noCacheRequest);
            Response response = call.execute();
            if (response.code() == 200) {
                // A 304 or a purely cached answer means the data is unchanged, so nothing new is
                // emitted.
                if (response.networkResponse() != null && response.networkResponse().code() != 304) {
                    //有新数据
                    e.onNext(onResponse(response));
                }
            } else {
                APIHttpException apiEx = new APIHttpException(response.code(), response.body().string());
                if (!onAPIEvent(apiEx) || retryCount >= 2) {
                    e.onError(apiEx);
                }else{
                    requestUseCacheRetry(noCacheRequest, ++retryCount, noCachedResult, e);
                }
            }
        } catch (IOException ioEx) {
            //没有取到数据，并且之前也没有取到依赖缓存的数据
            if (noCachedResult) {
                e.onError(ioEx);
            } else {
                ioEx.printStackTrace();
            }

        }
    }

    /**
     * Emits the cached copy if there is one, then, when online, fetches from the network and emits
     * again only for new data. An IOException becomes an error only if no cached item was emitted.
     * A non-200 response the listener declines is emitted as an error either way.
     */
    private void requestUseCache(final Request request, ObservableEmitter<T> e) throws Exception{
        T responseResult = null;
        //1.取缓存
        Request cacheRequest = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build();
        try {
            Call call = httpClient.newCall(cacheRequest);
            Response response = call.execute();
            // With FORCE_CACHE, OkHttp answers 504 when nothing is cached, so only a 200 gives a
            // usable copy. Any exception here is printed and treated as no cache.
            if (response.code() == 200) {
                responseResult = onResponse(response);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(responseResult!=null){
            e.onNext(responseResult);
        }
        //网络
        if(netIsConnected()){
        //2.取新数据
            Request networkRequest = cacheRequest.newBuilder()
                    .cacheControl(new CacheControl.Builder().build())
                    .build();
            try {
                Call call = httpClient.newCall(networkRequest);
                Response response = call.execute();
                if (response.code() == 200) {
                    if (response.networkResponse() != null && response.networkResponse().code() != 304) {
                        //有新数据
                        e.onNext(onResponse(response));
                    }
                } else {
                    APIHttpException apiEx = new APIHttpException(response.code(), response.body().string());
                    if (onAPIEvent(apiEx)) {
                        // The retry starts at count 1, so with this attempt the network is tried
                        // at most three times.
                        requestUseCacheRetry(networkRequest, 1, responseResult == null, e);
                    }else {
                        e.onError(apiEx);
                    }

                }
            } catch (IOException ioEx) {
                //没有取到数据，并且之前也没有取到依赖缓存的数据
                if (responseResult==null) {
                    e.onError(ioEx);
                } else {
                    ioEx.printStackTrace();
                }
            }
        } else if (responseResult == null) {
            //没有网络，也没有缓存
            e.onError(new IOException("网络不可用"));
        }
    }

    /**
     * Nothing runs until a subscription, and each subscription sends the request again. If onError
     * was already emitted, the emitter ignores the later onComplete.
     */
    public Observable<T> getObservable() {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                if (!e.isDisposed()) {
                    Request request = getRequest();
                    // Only a GET with useCache takes the cache-then-network path; any other
                    // request emits one result from the blocking call, and an exception thrown
                    // there reaches the subscriber as an error.
                    if(request.method().equals("GET")&&useCache){
                        //使用缓存
                        requestUseCache(request, e);

                    }else{
                        e.onNext(request(request));
                    }
                    e.onComplete();
                }
            }

        });
    }

    /**
     * Called only for 200 responses; its return value is what subscribers receive.
     */
    protected abstract T onResponse(Response response) throws Exception;

}
