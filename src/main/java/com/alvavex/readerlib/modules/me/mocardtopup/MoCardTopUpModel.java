/*
 * Builds requests for four endpoints of the API service and passes each observable, with the
 * caller's callback, to toSubscribe. Parameters go into a request body built from a string map,
 * except in getExGifts, which sends none. getActivateDetail alone skips filterStatus and takes an
 * OnRequestCallback instead of an rx Subscriber. Because it implements both contract interfaces,
 * one instance serves both the recharge and the integral calls.
 */
package com.alvavex.readerlib.modules.me.mocardtopup;

import com.alvavex.readerlib.bean.AccInfo;
import com.alvavex.readerlib.bean.GiftResult;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class MoCardTopUpModel extends ApiModel implements MoCardTopUpContract.IModel, MoCardTopUpContract.IIntegralModel{


    @Override
    public void getActivateDetail(OnRequestCallback<String> subscriber, String secretKey, String verifyCode) {
        // Both keys are always sent; the fragment passes an empty verifyCode when no verification
        // is shown.
        Map<String, String> params = new HashMap<>();
        params.put("secretKey", secretKey);
        params.put("verifyCode", verifyCode);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getActivateDetail(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getExGifts(Subscriber<List<GiftResult>> subscriber) {
        Observable observable = filterStatus(providesApiService().getExGifts());
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getAccInfo(Subscriber<AccInfo> subscriber) {
        Map<String, String> params = new HashMap<>();
        // The account type is fixed at "1" for every request.
        params.put("accType", "1");
        RequestBody requestBody = getRequestBody(params);
        Observable observable = filterStatus(providesApiService().getAccInfo(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void exchangeIntegral(Subscriber<String> subscriber, long giftId) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        params.put("giftId", "" + giftId);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = filterStatus(providesApiService().exchangeIntegral(requestBody));
        toSubscribe(observable, subscriber);
    }
}
