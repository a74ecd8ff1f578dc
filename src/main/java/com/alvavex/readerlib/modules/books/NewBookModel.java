/*
 * Keeps the new-book list in two places: on the server, reached with an empty JSON body through
 * getNewBook, and as a serialized SearchResult cached under one preference key. getLocalNewBook
 * and setLocalNewBook wrap the cache read and write in Observables, and each emits exactly one
 * value before completing. Both are handed to toSubscribe like the remote call.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.http.ApiModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * The new-book list: a cached copy through SharedPreferencesHelper and the server's list.
 */
public class NewBookModel extends ApiModel implements NewBookContract.IModel {

    /**
     * There is one fixed key, so each write replaces the previously cached list.
     */
    private static final String SHARE_KEY_NEW_BOOK_LIST = "SHARE_KEY_NEW_BOOK_LIST";

    @Override
    public void getLocalNewBook(Subscriber<SearchResult> subscriber) {
        // Observable.create defers the preference read until the Observable is subscribed.
        Observable<SearchResult> observable = Observable.create(new Observable.OnSubscribe<SearchResult>() {
            @Override
            public void call(Subscriber<? super SearchResult> subscriber) {
                // A missing or unreadable cache emits null, then completes.
                SearchResult result = null;
                try {
                    result = (SearchResult) SharedPreferencesHelper.getSharedSerializable(SHARE_KEY_NEW_BOOK_LIST);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteNewBook(Subscriber<SearchResult> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // An empty map serializes to {}, so the request carries no parameters.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getNewBook(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalNewBook(Subscriber<SearchResult> subscriber, final SearchResult result) {
        Observable<SearchResult> observable = Observable.create(new Observable.OnSubscribe<SearchResult>() {
            @Override
            public void call(Subscriber<? super SearchResult> subscriber) {
                try {
                    // A failed write is only printed and the result is still emitted, so the
                    // subscriber cannot tell whether the cache was updated.
                    SharedPreferencesHelper.setSharedSerializable(SHARE_KEY_NEW_BOOK_LIST, result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }
}
