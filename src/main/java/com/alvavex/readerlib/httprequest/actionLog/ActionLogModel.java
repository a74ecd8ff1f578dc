/*
 * Uploads action-log entries. It wraps the LogRequest list under the key actionLog, serializes
 * that map to JSON with Gson and sends it as a UTF-8 JSON body to the API's putLog endpoint. The
 * response passes through the inherited filterStatus before toSubscribe attaches the caller's
 * Subscriber.
 */
package com.alvavex.readerlib.httprequest.actionLog;

import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.http.ApiModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class ActionLogModel extends ApiModel implements ActionLogContract.IModel {

    /**
     * One Gson instance, created in the constructor and reused by every postLog call.
     */
    private Gson mGson;

    public ActionLogModel() {
        mGson = new Gson();
    }

    @Override
    public void postLog(final Subscriber<String> subscriber, List<LogRequest> params) {
        Map<String,Object> map = new HashMap<>();
        map.put("actionLog",params);
        String paramsJson = mGson.toJson(map);
        // The body is built directly from the JSON, such as {"actionLog":[...]}, instead of
        // through getRequestBody as the other models do.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                paramsJson);
        Observable<String> observable = filterStatus(providesApiService().putLog(requestBody));
        toSubscribe(observable,subscriber);
    }
}
