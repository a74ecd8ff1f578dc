/*
 * Supplies badge data for the badge screen from two sources: a per-user serialized cache in shared
 * preferences and a remote API call. Each method wraps its work in an Observable and hands it,
 * with the caller's subscriber, to toSubscribe from ApiModel. Cache reads and writes both use the
 * badge key prefix plus the user id. A list written by setLocalBadgeInfos is therefore the one
 * that getLocalBadgeInfos reads back for the same user.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;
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

public class MeBadgeModel extends ApiModel implements MeBadgeContract.IModel{

    @Override
    public void getLocalBadgeInfos(Subscriber<List<BadgeInfo>> subscriber, final long userId) {
        Observable<List<BadgeInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BadgeInfo>>() {
            @Override
            public void     call(Subscriber<? super List<BadgeInfo>> subscriber) {
                // Null is emitted when the cache read throws either caught exception, so
                // subscribers see onNext(null) then onCompleted instead of onError.
                List<BadgeInfo> badgeInfos = null;
                try {
                    badgeInfos = (List<BadgeInfo>) SharedPreferencesHelper.getSharedSerializable(
                            RConstant.SHARE_KEY_BADGE_INFO + userId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(badgeInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalBadgeInfos(Subscriber<List<BadgeInfo>> subscriber, final List<BadgeInfo> badgeInfos, final long userId) {
        Observable<List<BadgeInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BadgeInfo>>() {
            @Override
            public void call(Subscriber<? super List<BadgeInfo>> subscriber) {
                try {
                    // Uses the same key as the read above; the cast requires a serializable list
                    // implementation.
                    SharedPreferencesHelper.setSharedSerializable(
                            RConstant.SHARE_KEY_BADGE_INFO + userId,(Serializable) badgeInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(badgeInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteBadgeInfos(Subscriber<List<BadgeInfo>> subscriber) {
        // The parameter map stays empty, so the body sent is the JSON of an empty object.
        Map<String, Object> params = new HashMap<String, Object>();
        String paramsJson = mGson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        // The raw Observable type lets the filtered result be passed to the typed subscriber
        // without a cast.
        Observable observable = filterStatus(providesApiService()
                .getBadgeInfos(body));
        toSubscribe(observable, subscriber);
    }
}
