/*
 * Builds the two hot-ranking requests on the API service and subscribes the caller's Subscriber to
 * them through the inherited filterStatus and toSubscribe helpers.
 */
package com.alvavex.readerlib.modules.hotsale;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * 热销排行模块Model层（请求数据）
 */
public class HotSaleModel extends ApiModel implements HotSaleContract.IModel {

    @Override
    public void loadHotSaleIndex(Subscriber<List<HotSaleBook>> mSubscriber) {
        // The index request sends no parameters.
        Observable observable = filterStatus(providesApiService().hotRankIndex());
        toSubscribe(observable, mSubscriber);
    }

    @Override
    public void loadHotSaleData(long categoryId, Subscriber<HotSaleListBean> mSubscriber) {
        Map<String, Object> params = new HashMap<>();
        // Ids of 0 or below are left out, so the overall ranking with id 0 is requested with the
        // JSON body {}, while id 42 gives {"categoryId":"42"}, the id sent as a string.
        if (categoryId > 0) {
            params.put("categoryId", String.valueOf(categoryId));
        }
        String paramsJson = mGson.toJson(params);
        // The map goes out as a UTF-8 JSON request body rather than as form or query parameters.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().hotRankList(requestBody));
        toSubscribe(observable, mSubscriber);
    }
}
