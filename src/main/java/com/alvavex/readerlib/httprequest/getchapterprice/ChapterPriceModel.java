/*
 * Posts a price calculation request for one chapter, with the body built from a string map. The
 * raw observable and the callback are handed to toSubscribe.
 */
package com.alvavex.readerlib.httprequest.getchapterprice;

import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 功能：获取章节价格
 */

public class ChapterPriceModel extends ApiModel implements ChapterPriceContract.IModel {

    private Gson mGson = new Gson();

    @Override
    public void getChapterPriceInfo(OnRequestCallback<ChapterPriceBean> subscriber, long bookId, int chapterNum, long userId) {

        // The body carries only bookId, chapterNum and a fixed calculateReduce of "1". For
        // example, bookId 12 and chapter 3 send "12" and "3".
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        params.put("calculateReduce", "1");
        params.put("chapterNum", chapterNum + "");

        RequestBody body = getRequestBody(params);

        Observable mObservable = providesApiService().calculatePrice(body);

        toSubscribe(mObservable, subscriber);
    }
}
