/*
 * Sends the pay-info check for one order. The order number goes into a single-entry string map,
 * which getRequestBody wraps. The API service's getCheckInfoByUser builds the observable, and
 * toSubscribe binds it to the caller's callback.
 */
package com.alvavex.readerlib.httprequest.checkpayinfo;

import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 *  检查支付信息Model层
 */

public class CheckPayInfoModel extends ApiModel implements CheckPayInfoContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void checkPayInfo(OnRequestCallback<PayInfo> subscriber, long orderNo) {
        Map<String, String> params = new HashMap<>();
        // For example, order 1001 is sent as the string "1001".
        params.put("orderNo", "" +orderNo);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getCheckInfoByUser(requestBody);
        toSubscribe(observable, subscriber);
    }

}
