/*
 * Each method puts its arguments into a map under the server's field names, and toBody turns the
 * map into a JSON request body with the inherited mGson. The matching call from providesApiService
 * is wrapped by filterStatus and subscribed to the caller's subscriber through toSubscribe. The
 * methods share no state and may be called in any order.
 */
package com.alvavex.readerlib.httprequest.bookmarks;

import com.alvavex.readerlib.bean.BookMarkBean;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.bean.GetBookMark;
import com.alvavex.readerlib.bean.RequestSynMark;
import com.alvavex.readerlib.bean.ResponseSynMark;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Bookmark requests: add one, delete several, fetch a page, and sync a batch.
 */
public class BookMarkModel extends ApiModel implements BookMarkContract.IAddModel
        , BookMarkContract.IDelModel
        , BookMarkContract.IGetModel
        , BookMarkContract.ISynModel {

    @Override
    public void getAddBookMarkResult(Subscriber<BookMarkBean> subscriber, long bookId, long chapterId, long modifyTime, String markContent, int location) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("createTime", modifyTime);
        params.put("markContent", markContent);
        params.put("markLocation", location);
        // The raw Observable type means the subscriber's type is not checked against the reply
        // here.
        Observable observable = filterStatus(providesApiService().addMarkSingle(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getDelResult(Subscriber<DelBookMark> subscriber, List<Long> bookmarkId) {
        Map<String, Object> params = new HashMap<>();
        // The ids go as a JSON array: {"bookmarkIds":[3,5]}.
        params.put("bookmarkIds", bookmarkId);
        Observable observable = filterStatus(providesApiService().delMarkBatch(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getBookMarkResult(Subscriber<GetBookMark> subscriber, long bookId, long chapterId, int pNo, int pSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        Observable observable = filterStatus(providesApiService().getMarkBatch(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getSynResult(Subscriber<List<ResponseSynMark>> subscriber, List<RequestSynMark> requestSynMarks) {
        Map<String, Object> params = new HashMap<>();
        // {"list":[...]}: the server answers one entry per request entry, in the same order.
        params.put("list", requestSynMarks);
        Observable observable = filterStatus(providesApiService().synMarkBatch(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    /**
     * Serialises the map to JSON with UTF-8 content type, for example
     * {"bookId":12,"chapterId":3,...}. The key order comes from the HashMap and is not fixed.
     */
    private RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
