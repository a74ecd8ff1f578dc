/*
 * Builds JSON bodies for three bookstore requests and sends them through the API service: a paged
 * book list for a tag, the tags of a tag category, and the chosen tags. The first two responses
 * pass through filterStatus before reaching the subscriber. chooseTags does not use filterStatus
 * and reports to an OnRequestCallback.
 */
package com.alvavex.readerlib.modules.home;

import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.httprequest.selectionchannel.SelectionChannelModel;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * The bookstore's tags and tagged book lists; the banners come from SelectionChannelModel.
 */
public class BookstoreModel extends SelectionChannelModel implements BookstoreContract.IModel {

    @Override
    public void getShopTagBookList(int pNo, int pSize, long tagCategory, long tagId, Subscriber<BookstoreTagBookList> subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        // The parameter tagCategory is sent under the key tagCategoryId.
        params.put("tagCategoryId", tagCategory);
        params.put("tagId", tagId);
        Observable observable = filterStatus(providesApiService().getShopTagBookList(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getChooseTagList(long tagCategory, Subscriber<BookstoreTagList> subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("tagCategoryId", tagCategory);
        Observable observable = filterStatus(providesApiService().getChooseTagList(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void chooseTags(long tagCategoryId, List<Long> tagIds, OnRequestCallback<String> onRequestCallback) {
        Map<String, Object> params = new HashMap<>();
        // tagIds goes as a JSON array: {"tagCategoryId":1,"tagIds":[2,3]}.
        params.put("tagCategoryId", tagCategoryId);
        params.put("tagIds", tagIds);
        Observable observable = providesApiService().chooseTags(toBody(params));
        toSubscribe(observable, onRequestCallback);
    }

    /**
     * This is private, so it is not shared with SearchModel's method of the same name; both send
     * the map as UTF-8 JSON.
     */
    private RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
