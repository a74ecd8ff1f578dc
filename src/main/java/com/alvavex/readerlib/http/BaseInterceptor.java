/*
 * OkHttp interceptor that adds shared, signed query parameters to every request passing through
 * it. It takes the common parameters from UrlUtils, sorted by key, and signs them with or without
 * the locally stored token depending on isWithoutToken. It then adds token, appToken (the
 * signature) and imei, appends every entry to the URL, and forwards the request.
 */
package com.alvavex.readerlib.http;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.user.UserModel;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public class BaseInterceptor implements Interceptor {
    /**
     * Defaults to false, so the token is signed and sent unless the setter is called first; it
     * applies to every later request through this instance.
     */
    private boolean isWithoutToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        UrlUtils urlUtils = UrlUtils.getInstance();
        String sign;
        Map<String, String> treeMap = urlUtils.sortMapByKey(urlUtils.getCommonParams());
        if (isWithoutToken) {
            sign = UrlUtils.getInstance().getSign(treeMap, null);
        } else {
            String token = UserModel.getInstance().getLocalToken();
            sign = UrlUtils.getInstance().getSign(treeMap, token);
            // String concatenation turns a null token into the text "null".
            treeMap.put("token", "" + token);
        }
        // These are added after getSign runs, so they are not among the entries passed to it.
        treeMap.put("appToken", sign);
        treeMap.put("imei", UIUtils.getImei());

        // 公共参数追加到请求地址上
        HttpUrl.Builder builder = originalRequest.url().newBuilder();
        for (Map.Entry<String, String> entity : treeMap.entrySet()) {
            builder.addQueryParameter(entity.getKey(), entity.getValue());
        }
        HttpUrl url = builder.build();

        Request request = originalRequest.newBuilder()
                .addHeader("Content-Type", "application/json")
                .method(originalRequest.method(), originalRequest.body())
                .url(url)
                .build();
        return chain.proceed(request);
    }

    public void setIsWithoutToken(boolean isWithoutToken) {
        this.isWithoutToken = isWithoutToken;
    }
}
