/*
 * Builds the share-info request for one book. The id goes into a single-entry string map, which
 * getRequestBody wraps. The API service's getShareInfo call turns the body into an observable, and
 * toSubscribe binds that observable to the caller's callback.
 */
package com.alvavex.readerlib.httprequest.bookshare;

import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 *
 * 获取书籍分享信息Model层实现
 */

public class ShareModel extends ApiModel implements ShareContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void getShareInfo(OnRequestCallback<BookShareBean> subscriber, long bookId) {
        Map<String, String> params = new HashMap<>();
        // Concatenation with an empty string renders the long in decimal, so book 42 is sent as
        // "42".
        params.put("bookId", "" +bookId);

        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getShareInfo(requestBody);
        toSubscribe(observable, subscriber);
    }
}
