/*
 * Supplies the VIP area's banners, VIP card info and book list, either from serialized
 * SharedPreferences entries or from the API service. Each local read and write method wraps its
 * work in an Observable.create that emits one value and completes. The remote methods post a JSON
 * body built with mGson and run the service call through filterStatus. Every method hands its
 * Observable and the caller's Subscriber to toSubscribe. Storage errors are printed and swallowed,
 * so a failed read emits null and a failed write still emits the value it was given.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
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

public class VIPAreaModel extends ApiModel implements VIPAreaContract.IModel {

    @Override
    public void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber) {
        // The work runs inside call, so nothing is read until toSubscribe subscribes.
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                List<BannerInfo> bannerInfo = null;
                try {
                    // The stored object is cast unchecked to a list. An IOException or
                    // ClassNotFoundException leaves bannerInfo null, which is then emitted like
                    // any cached result.
                    bannerInfo = (List<BannerInfo>) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_VIP_AREA_BANNER);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bannerInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, final List<BannerInfo> bannerInfos) {
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                try {
                    // bannerInfos is cast to Serializable, so the list passed in must be of a
                    // serializable type. A write failure is printed, and the list is still
                    // emitted.
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_VIP_AREA_BANNER, (Serializable) bannerInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bannerInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String imei) {
        Map<String, Object> params = new HashMap<>();
        // The body carries the IMEI and a type sent as the string "4" rather than a number, so
        // Gson writes it in quotes.
        params.put("imei", imei);
        params.put("type", String.valueOf(4));
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        // This Observable is raw, so its element type is not checked against the subscriber's
        // List<BannerInfo>.
        Observable observable = filterStatus(providesApiService().getBannerInfo(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalVIPInfo(Subscriber<UserAboutInfo> subscriber) {
        Observable<UserAboutInfo> observable = Observable.create(new Observable.OnSubscribe<UserAboutInfo>() {
            @Override
            public void call(Subscriber<? super UserAboutInfo> subscriber) {
                UserAboutInfo userAboutInfo = null;
                try {
                    // The key ends with the current userID, so each user gets a separate cached
                    // entry, unlike the shared banner and book keys. The userID used is the one in
                    // place when the Observable is subscribed.
                    userAboutInfo = (UserAboutInfo) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_VIP_INFO + RApplication.userID);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(userAboutInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalVIPInfo(Subscriber<UserAboutInfo> subscriber, final UserAboutInfo userAboutInfo) {
        Observable<UserAboutInfo> observable = Observable.create(new Observable.OnSubscribe<UserAboutInfo>() {
            @Override
            public void call(Subscriber<? super UserAboutInfo> subscriber) {
                try {
                    // Written under the same per-user key that getLocalVIPInfo reads, using userID
                    // at the moment of subscription.
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_VIP_INFO + RApplication.userID, userAboutInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(userAboutInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteVIPInfo(Subscriber<UserAboutInfo> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // An empty map serializes to {}, so this request sends an empty JSON object with no user
        // named in the body.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().judgeReadCard(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> bookRackInfos = null;
                try {
                    // Books use one key for all users, and an unreadable entry yields null.
                    bookRackInfos = (List<BookRackInfo>) SharedPreferencesHelper.getSharedSerializable(RConstant.SHARE_KEY_VIP_AREA_BOOKS);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookRackInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, final List<BookRackInfo> bookRackInfos) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                try {
                    // Same Serializable requirement as the banner write, and a failed write still
                    // emits the list.
                    SharedPreferencesHelper.setSharedSerializable(RConstant.SHARE_KEY_VIP_AREA_BOOKS, (Serializable) bookRackInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookRackInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteVIPBooks(Subscriber<List<BookRackInfo>> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // This request also posts an empty {} body.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getVIPAreaBooks(requestBody));
        toSubscribe(observable, subscriber);
    }
}
