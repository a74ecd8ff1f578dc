package com.alvavex.readerlib.httprequest.searchFeedback;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class SearchFeedbackModel extends ApiModel implements SearchFeedbackContract.IModel {

    /**
     * Sends {"bookName": ..., "bookAuthor": ...}. The whole BaseResponse goes to the callback,
     * which sorts success from failure by its code.
     */
    @Override
    public void commitFeedback(OnRequestCallback subscriber, String bookName, String bookAuthor) {
        Map<String, String> params = new HashMap<>();
        params.put("bookName", bookName);
        params.put("bookAuthor", bookAuthor);
        Observable observable = providesApiService().searchFeedback(getRequestBody(params));
        toSubscribe(observable, subscriber);
    }
}
