/*
 * Requests instant recommendations. The imei and key go into a string map, which getRequestBody
 * wraps. The API service's getRealTimePush builds the observable, and toSubscribe binds it to the
 * caller's callback.
 */
package com.alvavex.readerlib.httprequest.currentrecommend;

import com.alvavex.readerlib.bean.CurrentRecomBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 即时推荐Model层实现
 */

public class CurrentRecomModel extends ApiModel implements CurrentRecomContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void getCurrentRecom(OnRequestCallback<CurrentRecomBean> subscriber, String imei, String key) {
        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string means a null imei or key is sent as the text "null"
        // instead of failing here.
        params.put("imei", "" + imei);
        params.put("key", "" +key);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getRealTimePush(requestBody);
        toSubscribe(observable, subscriber);
    }
}
