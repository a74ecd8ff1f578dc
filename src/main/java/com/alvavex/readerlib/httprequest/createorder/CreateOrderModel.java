/*
 * Submits a new order as a JSON body instead of going through getRequestBody. The arguments are
 * gathered into a map and serialised with Gson. The result is wrapped as an application/json
 * request body, sent through getCreateOrderInfo and subscribed with the caller's callback.
 */
package com.alvavex.readerlib.httprequest.createorder;

import com.alvavex.readerlib.bean.Coupons;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 *
 * 创建订单信息Model层实现
 */

public class CreateOrderModel extends ApiModel implements CreateOrderContract.IModel {
    private Gson mGson = new Gson();


    @Override
    public void getCreateOrderResult(OnRequestCallback<CreateOrder> subscriber, List<OrderRequest> items, List<Coupons> coupons,
                                     long receiverAddressId, String remark, int source) {
        RequestBody requestBody;

        Map<String, Object> params = new HashMap<>();
        params.put("items", items);
        // The coupons key is added only when a list is given, so a null list leaves it out of the
        // map.
        if (coupons != null) {
            params.put("coupons", coupons);
        }
        // This value is stored as a Long, so Gson writes it as a JSON number. The remark and
        // source below are turned into strings first: source 2 becomes "2", and a null remark
        // becomes "null".
        params.put("receiverAddressId", receiverAddressId);
        params.put("remark", "" + remark);
        params.put("source", "" + source);

        String paramsJson;
        paramsJson = mGson.toJson(params);

        //以json字符串形式传输
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramsJson);

        Observable observable = providesApiService().getCreateOrderInfo(requestBody);
        toSubscribe(observable, subscriber);
    }

}
