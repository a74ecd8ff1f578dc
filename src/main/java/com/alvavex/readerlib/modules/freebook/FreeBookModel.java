/*
 * Supplies the free-book list from two sources, a copy serialized into SharedPreferences and the
 * remote API, and writes fetched lists back to that copy. Each method wraps its work in an
 * Observable and hands it, with the caller's Subscriber, to ApiModel.toSubscribe.
 */
package com.alvavex.readerlib.modules.freebook;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.util.RConstant;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class FreeBookModel extends ApiModel implements FreeBookContract.IModel {

    @Override
    public void getLocalFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber) {
        Observable<List<SearchResult.ListBean>> observable = Observable.create(new Observable.OnSubscribe<List<SearchResult.ListBean>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void call(Subscriber<? super List<SearchResult.ListBean>> subscriber) {
                List<SearchResult.ListBean> freeBooks = null;

                try {
                    // On an IOException or ClassNotFoundException the stack trace is printed and
                    // freeBooks stays null.
                    freeBooks = (List<SearchResult.ListBean>) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_FREE_BOOK_LIST);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // onNext runs even when nothing was read, so the subscriber can receive null; this
                // observable never calls onError itself.
                subscriber.onNext(freeBooks);
                subscriber.onCompleted();
            }
        });

        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber, final List<SearchResult.ListBean> freeBooks) {
        Observable<List<SearchResult.ListBean>> observable = Observable.create(new Observable.OnSubscribe<List<SearchResult.ListBean>>() {
            @Override
            public void call(Subscriber<? super List<SearchResult.ListBean>> subscriber) {

                try {
                    // Storing goes through a cast to Serializable, so the list passed in must be a
                    // Serializable implementation.
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_FREE_BOOK_LIST, (Serializable) freeBooks);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Emits the list it was given whether or not saving succeeded.
                subscriber.onNext(freeBooks);
                subscriber.onCompleted();
            }
        });

        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber) {
        // The API observable passes through filterStatus before it is subscribed.
        Observable<List<SearchResult.ListBean>> observable = filterStatus(providesApiService().getFreeBookList());
        toSubscribe(observable, subscriber);
    }
}
