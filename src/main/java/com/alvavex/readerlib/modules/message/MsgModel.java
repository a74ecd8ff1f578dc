/*
 * Builds the message requests for the API service and hands each observable, together with the
 * caller's callback, to toSubscribe. The list request and the batch request send their parameters
 * as a JSON object body, which toBody builds from a map. The unread-count request sends no body.
 */
package com.alvavex.readerlib.modules.message;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Message requests. The whole BaseResponse reaches each callback, which sorts the codes.
 */
public class MsgModel extends ApiModel implements MsgContract.IModel {

    @Override
    public void getMsgList(int pNo, int percent, int type, OnRequestCallback<MsgListBean> requestCallback) {
        // percent is the page size: {"pNo":1,"pSize":20,"type":2}.
        Map<String, Object> params = new HashMap<>();
        params.put("pNo", pNo);
        params.put("pSize", percent);
        params.put("type", type);
        Observable observable = providesApiService().getMsgList(toBody(params));
        toSubscribe(observable, requestCallback);
    }

    @Override
    public void getUnReadCount(OnRequestCallback<JsonObject> requestCallback) {
        Observable observable = providesApiService().getUnReadCount();
        toSubscribe(observable, requestCallback);
    }

    /**
     * status 1 marks the messages read, 2 deletes them.
     */
    @Override
    public void batchView(List<Long> msgIds, int status, OnRequestCallback<String> requestCallback) {
        Map<String, Object> params = new HashMap<>();
        // Gson writes the id list as a JSON array of numbers, e.g. "msgIds":[3,7].
        params.put("msgIds", msgIds);
        params.put("status", status);
        Observable observable = providesApiService().batchView(toBody(params));
        toSubscribe(observable, requestCallback);
    }

    private RequestBody toBody(Map<String, Object> params) {
        // mGson is inherited, and the body is sent with a UTF-8 JSON content type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
