/*
 * Builds the three book-detail requests. Each method puts its single id into a string map and
 * turns the map into a request body with the inherited getRequestBody. It then picks the matching
 * endpoint from providesApiService and passes the resulting observable and the caller's callback
 * to toSubscribe.
 */
package com.alvavex.readerlib.httprequest.searchdetails;

import com.alvavex.readerlib.bean.BaseResponse;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.PagerBookInfo;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class SearchDetailsModel extends ApiModel implements SearchDetailsContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void getSearchDetails(OnRequestCallback <SearchDetails> subscriber, long bookId) {
        Map<String, String> params = new HashMap<>();
        // The long is sent as its decimal text, so a bookId of 1024 becomes the parameter value
        // "1024".
        params.put("bookId", bookId + "");
        RequestBody requestBody = getRequestBody(params);
        Observable<BaseResponse<SearchDetails>> observable = providesApiService().searchDetails(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getPaperBookInfo(OnRequestCallback <PagerBookInfo> subscriber, long skus) {
        Map<String, String> params = new HashMap<>();
        // The paper-book request uses the key "skus" rather than "bookId" and still carries a
        // single long value.
        params.put("skus", skus + "");
        RequestBody requestBody = getRequestBody(params);
        Observable<BaseResponse<PagerBookInfo>> observable = providesApiService().getPaperBookInfo(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getBookReadProgress(OnRequestCallback <BookRackProgress> subscriber, long bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        RequestBody requestBody = getRequestBody(params);
        // The body has the same shape as in getSearchDetails, and only the endpoint differs.
        Observable<BaseResponse<BookRackProgress>> observable = providesApiService().getBookReadProcess(requestBody);
        toSubscribe(observable, subscriber);

    }
}
