/*
 * Reads and writes per-user VIP info and per-category book-city lists in shared-preferences
 * storage, and requests both from the remote API with a JSON body. Local keys join a constant
 * prefix with RApplication.userID, and for book-city lists also RConstant.SEPARATOR and the tag
 * category id, so each user and category gets its own slot. Storage failures are printed and
 * swallowed: reads then emit null and writes still emit the value passed in, so each local
 * operation emits one value and then completes. The remote calls pass the API response through
 * filterStatus before handing it to toSubscribe.
 */
package com.alvavex.readerlib.modules.home.fragment;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.util.RConstant;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * 书城页用户业务层
 */
public class BookCityModel extends ApiModel implements BookCityContract.IModel {

    /**
     * Unlike the other methods this one calls the subscriber directly on the calling thread rather
     * than through toSubscribe, so onNext and onCompleted have both run when it returns; the value
     * is null when nothing is stored or reading fails.
     */
    @Override
    public void getLocalVIPInfo(Subscriber<UserAboutInfo> subscriber) {
        UserAboutInfo info = null;
        try {
            info = (UserAboutInfo) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_VIP_INFO + RApplication.userID);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        subscriber.onNext(info);
        subscriber.onCompleted();
    }

    @Override
    public void setLocalVIPInfo(Subscriber<UserAboutInfo> subscriber, final UserAboutInfo userAboutInfo) {
        Observable<UserAboutInfo> result = Observable.create(new Observable.OnSubscribe<UserAboutInfo>() {
            @Override
            public void call(Subscriber<? super UserAboutInfo> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_VIP_INFO + RApplication.userID, userAboutInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The value passed in is emitted even when the write threw, so the caller cannot
                // tell a failed save from a successful one.
                subscriber.onNext(userAboutInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(result, subscriber);
    }

    @Override
    public void getRemoteVIPInfo(Subscriber<UserAboutInfo> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // An empty map serialises to "{}", so the VIP check sends an empty JSON object.
        String paramsJson = mGson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable result = filterStatus(providesApiService().judgeReadCard(body));
        toSubscribe(result, subscriber);
    }

    @Override
    public void getLocalBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, final long tagCategoryId) {
        Observable<List<BookCityInfo>> result = Observable.create(new Observable.OnSubscribe<List<BookCityInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookCityInfo>> subscriber) {
                List<BookCityInfo> bookCityInfos = null;
                try {
                    // Unchecked cast: whatever was stored under this key is returned as a list,
                    // and a missing entry yields null.
                    bookCityInfos = (List<BookCityInfo>) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_BOOK_CITY + RApplication.userID + RConstant.SEPARATOR + tagCategoryId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookCityInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(result, subscriber);
    }

    @Override
    public void setLocalBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, final long tagCategoryId, final List<BookCityInfo> bookCityInfos) {
        Observable<List<BookCityInfo>> result = Observable.create(new Observable.OnSubscribe<List<BookCityInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookCityInfo>> subscriber) {
                try {
                    // The cast requires the list object itself to be Serializable; that same list
                    // is then emitted back to the subscriber.
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_BOOK_CITY + RApplication.userID + RConstant.SEPARATOR + tagCategoryId, (Serializable) bookCityInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookCityInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(result, subscriber);
    }

    @Override
    public void getRemoteBookCityInfos(Subscriber<List<BookCityInfo>> subscriber, long tagCategoryId) {
        Map<String, Object> params = new HashMap<>();
        // For category 7 the body becomes {"tagCategoryId":7}, the same id that selects the local
        // cache slot.
        params.put("tagCategoryId", tagCategoryId);
        String paramsJson = mGson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable result = filterStatus(providesApiService().getBookCityInfos(body));
        toSubscribe(result, subscriber);
    }
}
