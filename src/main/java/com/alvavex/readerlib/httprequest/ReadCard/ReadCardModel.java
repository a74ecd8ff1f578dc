/*
 * Fetches the reading-card list by building a request body from an empty parameter map and calling
 * the API's getReadCard endpoint. It then hands the resulting Observable and the caller's callback
 * to the inherited toSubscribe.
 */
package com.alvavex.readerlib.httprequest.ReadCard;

import com.alvavex.readerlib.bean.ReadCard;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class ReadCardModel extends ApiModel implements ReadCardContract.IModel {

    public ReadCardModel() {
    }


    @Override
    public void getReadCard(final OnRequestCallback<List<ReadCard>> subscriber) {
        // No request fields are set, but the empty map still goes through getRequestBody to
        // produce the body.
        Map<String,String> params = new HashMap<>();
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getReadCard(requestBody);
        toSubscribe(observable,subscriber);
    }
}
