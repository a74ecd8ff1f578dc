/*
 * Sends a batch of user action logs to the server as a JSON body and hands the response stream to
 * the supplied callback.
 */
package com.alvavex.readerlib.httprequest.useractioninfo;

import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 *   网络请求类，提供网络请求相关方法
 */
public class UserActionInfoModel extends ApiModel implements UserActionInfoContract.IModel {
    @Override
    public void uploadActionList(OnRequestCallback subscriber,  List<LogRequest> logRequests) {
        Map<String, Object> paramsMap = new HashMap<>();
        // The list is nested under the single key actionLog, so an empty list is still sent, as an
        // empty actionLog array.
        paramsMap.put("actionLog", logRequests);
        String paramsJson = mGson.toJson(paramsMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson);
        // The service observable passes through filterStatus before toSubscribe connects it to the
        // callback; both come from ApiModel.
        Observable observable = filterStatus(providesApiService().uploadActionList(requestBody));
        toSubscribe(observable,subscriber);
    }
}
