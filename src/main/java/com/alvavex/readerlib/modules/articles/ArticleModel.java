/*
 * Sends the two article requests through the API service from ApiModel, passing each through
 * filterStatus and handing the resulting Observable and the caller's Subscriber to toSubscribe.
 * The list request carries its category in a JSON body.
 */
package com.alvavex.readerlib.modules.articles;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class ArticleModel extends ApiModel implements ArticleContract.IModel {

    @Override
    public void kindOfBookIndex(Subscriber<List<HotSaleBook>> subscriber) {
        Observable ob = filterStatus(providesApiService().kindOfBookIndex());
        toSubscribe(ob, subscriber);
    }

    @Override
    public void kindOfBookList(long categoryId, Subscriber<HotSaleListBean> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // Only positive ids are sent, and as a string: 12 gives {"categoryId":"12"}, while 0 or
        // less sends the empty object {}.
        if (categoryId > 0) {
            params.put("categoryId", String.valueOf(categoryId));
        }
        String parmStr = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parmStr);
        Observable ob = filterStatus(providesApiService().kindOfBookList(requestBody));
        toSubscribe(ob, subscriber);
    }
}
