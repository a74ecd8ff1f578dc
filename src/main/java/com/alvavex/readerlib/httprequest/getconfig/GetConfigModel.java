/*
 * Requests the network configuration, sending the last fetch time as a decimal string. The
 * response is filtered through filterStatus, and the caller's subscriber is subscribed to it.
 */
package com.alvavex.readerlib.httprequest.getconfig;

import com.alvavex.readerlib.bean.NetworkConfig;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * 功能：获取配置
 */

public class GetConfigModel extends ApiModel implements GetConfigContract.IModel{

    @Override
    public void getConfig(Subscriber<NetworkConfig> mSubscriber,long lastGetTime) {
        Map<String,String> params = new HashMap<>();
        // For a first fetch the presenter passes 0, so the body holds "0".
        params.put("lastGetTime", lastGetTime + "");

        RequestBody body = getRequestBody(params);

        Observable mObservable = filterStatus(providesApiService().getConfig(body));

        toSubscribe(mObservable, mSubscriber);
    }
}
