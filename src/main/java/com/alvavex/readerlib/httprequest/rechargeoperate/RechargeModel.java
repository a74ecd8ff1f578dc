/*
 * Builds JSON request bodies for the recharge-list and balance endpoints and subscribes the given
 * callback to the resulting Observable. Unlike NewsModel, responses are not passed through
 * filterStatus first.
 */
package com.alvavex.readerlib.httprequest.rechargeoperate;

import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.RechargeBean;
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
 * Desc:           充值业务的接口
 */
public class RechargeModel extends ApiModel implements RechargeContract.IModel {

    /**
     * This field hides the inherited mGson, so these methods serialize with their own Gson
     * instance.
     */
    private Gson mGson = new Gson();

    @Override
    public void getRechargeInfo(OnRequestCallback<List<RechargeBean>> subscriber) {
        Map<Object, Object> params = new HashMap<>();
        // An empty map serializes to {}, so the recharge-list request carries no parameters.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable mObservable = providesApiService().getActivitys(requestBody);
        toSubscribe(mObservable, subscriber);
    }

    @Override
    public void getBalanceInfo(OnRequestCallback<BalanceInfoBean> subscriber,
                               int subAccType,long userId) {
        Map<Object, Object> params = new HashMap<>();
        // Both values are sent as strings: subAccType 1 and userId 42 become "1" and "42" in the
        // JSON.
        params.put("subAccType", ""+subAccType);
        params.put("userId", ""+userId);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable mObservable = providesApiService().getBalanceInfo(requestBody);
        toSubscribe(mObservable, subscriber);
    }
}
