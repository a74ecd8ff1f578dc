/*
 * Posts one paged search within a kind of book to getKindSearchList. The name, page number, page
 * size and type go into a JSON map, and the response, passed through filterStatus, reaches the
 * caller's subscriber as a SearchResult.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class SearchBookTypeModel extends ApiModel implements SearchBookTypeContract.IModel {

    @Override
    public void searchKindSearchList(Subscriber<SearchResult> subscriber, String name, int pNo, int pSize, int type) {
        // The body is {"name": ..., "pNo": 1, "pSize": 20, "type": 3}.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        params.put("type", type);
        // HashMap does not keep insertion order, so the JSON keys may come out in any order.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getKindSearchList(requestBody));
        toSubscribe(observable, subscriber);
    }
}
