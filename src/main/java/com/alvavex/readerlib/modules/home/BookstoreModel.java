package com.alvavex.readerlib.modules.home;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;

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
 * Banners (cached as serialized lists through SharedPreferencesHelper under the given key) and the
 * bookstore's tags and tagged book lists.
 */
public class BookstoreModel extends ApiModel implements BookstoreContract.IModel {

    @Override
    public void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, final String key) {
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                // A missing or unreadable cache emits null, then completes.
                List<BannerInfo> bannerInfos = null;
                try {
                    bannerInfos = (List<BannerInfo>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bannerInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String imei, int type) {
        Map<String, Object> params = new HashMap<>();
        // The body is {"imei": imei, "type": "5"}, with type sent as a string.
        params.put("imei", imei);
        params.put("type", String.valueOf(type));
        Observable observable = filterStatus(providesApiService().getBannerInfo(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, final List<BannerInfo> data, final String key) {
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getShopTagBookList(int pNo, int pSize, long tagCategory, long tagId, Subscriber<BookstoreTagBookList> subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("pNo", pNo);
        params.put("pSize", pSize);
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

    private RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
