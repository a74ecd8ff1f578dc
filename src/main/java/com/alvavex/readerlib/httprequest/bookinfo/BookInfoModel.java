/*
 * Sends a book-detail request for one bookId and forwards the response to the caller's
 * OnRequestCallback. The id becomes a string form parameter via getRequestBody. The getBookInfo
 * observable goes straight to toSubscribe without the filterStatus step that the bill request
 * uses.
 */
package com.alvavex.readerlib.httprequest.bookinfo;

import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * <p> 图书信息Model实体类
 */

public class BookInfoModel extends ApiModel implements BookInfoContract.IModel {

    private Gson mGson = new Gson();

    @Override
    public void getBookInfo(final OnRequestCallback<BookInfoBean> subscriber, long bookId) {
        Map<String,String> params = new HashMap<>();
        params.put("bookId",bookId+"");
        RequestBody requestBody = getRequestBody(params);

        Observable info = providesApiService().getBookInfo(requestBody);
        toSubscribe(info,subscriber);
    }
}
