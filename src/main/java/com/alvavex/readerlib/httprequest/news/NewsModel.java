/*
 * Sends a paged news-list request as a JSON body and delivers the parsed NewsResult to the
 * caller's Subscriber.
 */
package com.alvavex.readerlib.httprequest.news;

import com.alvavex.readerlib.bean.NewsResult;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class NewsModel extends ApiModel implements NewsContract.IModel {

    @Override
    public void getNewsList(Subscriber<NewsResult> callBack, int pNo, int pSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        // For pNo 2 and pSize 20 the body holds the keys pNo and pSize with the numbers 2 and 20;
        // mGson is inherited, not declared in this class.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable mObservable = filterStatus(providesApiService().getNewsList(requestBody));
        toSubscribe(mObservable, callBack);
    }
}
