/*
 * Sends the recommendation and soul-sentence requests and keeps per-list bookkeeping in shared
 * preferences. Each network method puts its arguments into a string map and turns it into a body
 * with getRequestBody. It then wraps the API observable with filterStatus and subscribes the
 * caller through toSubscribe. Six preference keys hold a last request time and a last index for
 * the lock screen, bookshelf and soul-sentence lists. A separate path loads cached resources from
 * the ORM database and patches built-in cover addresses before an Action1 receives them.
 */
package com.alvavex.readerlib.httprequest.startRecommender;

import android.text.TextUtils;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class StartRecommenderModel extends ApiModel implements StartRecommenderContract.IAddModel, StartRecommenderContract.IGetModel {
    /**
     * Last request time keys; the getters read them with default 0, so 0 means the key was never
     * stored.
     */
    private static final String GET_LOCKSCREEN_RECOMMAND_REQUEST_TIME = "GET_LOCKSCREEN_RECOMMAND_REQUEST_TIME"; //锁屏
    private static final String GET_BOOK_RECOMMAND_REQUEST_TIME = "GET_BOOK_RECOMMAND_REQUEST_TIME"; //书架
    private static final String GET_SOUL_SENTENCE_RESULT_REQUEST_TIME = "GET_SOUL_SENTENCE_RESULT_REQUEST_TIME";

    /**
     * Last index keys; the getters read them with default -1, so -1 means no index was stored yet.
     */
    private static final String GET_LOCKSCREEN_RECOMMAND_LAST_INDEX = "GET_LOCKSCREEN_RECOMMAND_LAST_INDEX";//锁屏
    private static final String GET_BOOK_RECOMMAND_LAST_INDEX = "GET_BOOK_RECOMMAND_LAST_INDEX"; //书架
    private static final String GET_SOUL_SENTENCE_RESULT_LAST_INDEX = "GET_SOUL_SENTENCE_RESULT_LAST_INDEX";


    @Override
    public void addUserActionInfo(UserActionInfo userActionInfo) {
    }

    @Override
    public void getUseResourceResult(Subscriber<List<GetUserResourceInfo>> subscriber, int appType, String imei, int isStartup) {
        // Numbers become strings by concatenation with an empty string, so appType 2 is sent as
        // "2". A null imei is put into the HashMap as a null value.
        Map<String, String> params = new HashMap<>();
        params.put("appType", "" + appType);
        params.put("imei", imei);
        params.put("isStartup", "" + isStartup);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = filterStatus(providesApiService().getUserResourceInfo(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getSoulSentenceResult(Subscriber<List<SoulSentence>> subscriber, String imei) {
        // Soul-sentence images are requested from the ad navigation endpoint, selected by the
        // fixed type "3".
        Map<String, String> params = new HashMap<>();
        params.put("imei", imei);
        params.put("type","3");
        RequestBody requestBody = getRequestBody(params);
        Observable observable = filterStatus(providesApiService().getAdNavigation(requestBody));
        toSubscribe(observable, subscriber);
    }

    public long getLockScreenRecommandRequestTime() {
        long time = SharedPreferencesHelper.getSharedLong(GET_LOCKSCREEN_RECOMMAND_REQUEST_TIME, 0l);
        return time;
    }

    /**
     * The value is stored exactly as passed; nothing checks or converts it, so its unit is
     * whatever the caller uses.
     */
    public void setLockScreenRecommandRequestTime(long requestTime) {
        SharedPreferencesHelper.setSharedLong(GET_LOCKSCREEN_RECOMMAND_REQUEST_TIME, requestTime);
    }

    public long getBookRecommandRequestTime() {
        long time = SharedPreferencesHelper.getSharedLong(GET_BOOK_RECOMMAND_REQUEST_TIME, 0l);
        return time;
    }

    public void setBookRecommandRequestTime(long requestTime) {
        SharedPreferencesHelper.setSharedLong(GET_BOOK_RECOMMAND_REQUEST_TIME, requestTime);
    }

    public long getSoulSentenceResultRequestTime() {
        long time = SharedPreferencesHelper.getSharedLong(GET_SOUL_SENTENCE_RESULT_REQUEST_TIME, 0l);
        return time;
    }

    public void setSoulSentenceResultRequestTime(long requestTime) {
        SharedPreferencesHelper.setSharedLong(GET_SOUL_SENTENCE_RESULT_REQUEST_TIME, requestTime);
    }

    public int getLockScreenRecommandLastIndex() {
        int time = SharedPreferencesHelper.getSharedInt(GET_LOCKSCREEN_RECOMMAND_LAST_INDEX, -1);
        return time;
    }

    public void setLockScreenRecommandLastIndex(int lastIndex) {
        SharedPreferencesHelper.setSharedInt(GET_LOCKSCREEN_RECOMMAND_LAST_INDEX, lastIndex);
    }

    public int getBookRecommandLastIndex() {
        int time = SharedPreferencesHelper.getSharedInt(GET_BOOK_RECOMMAND_LAST_INDEX, -1);
        return time;
    }

    public void setBookRecommandLastIndex(int lastIndex) {
        SharedPreferencesHelper.setSharedInt(GET_BOOK_RECOMMAND_LAST_INDEX, lastIndex);
    }

    public int getSoulSentenceResultLastIndex() {
        int time = SharedPreferencesHelper.getSharedInt(GET_SOUL_SENTENCE_RESULT_LAST_INDEX, -1);
        return time;
    }

    public void setSoulSentenceResultLastIndex(int lastIndex) {
        SharedPreferencesHelper.setSharedInt(GET_SOUL_SENTENCE_RESULT_LAST_INDEX, lastIndex);
    }

    /**
     * 读取本地缓存的推荐资源，内置书籍的本地封面地址与当前资源 id 不一致时更新
     */
    private ArrayList<GetUserResourceInfo> getLocalResourceInfos() {
        // Only rows stored with requestType 2 are read. The cover fixes below change these same
        // objects, so the returned list already carries the new addresses.
        ArrayList<GetUserResourceInfo> getUserResourceInfos = RApplication.getLiteOrm().query(new QueryBuilder<>(GetUserResourceInfo.class).whereEquals("requestType", 2));
        for (GetUserResourceInfo getUserResourceInfo : getUserResourceInfos) {
            if (getUserResourceInfo.bookId == 20170727090390L) {
                if (!TextUtils.isEmpty(getUserResourceInfo.coverUrl) && !getUserResourceInfo.coverUrl.startsWith("http://")) {
                    String coverUrl = "res:///" + R.mipmap.built_in_one;
                    // Writing only on a mismatch keeps repeated loads from updating an unchanged
                    // row.
                    if (!getUserResourceInfo.coverUrl.equals(coverUrl)) {
                        getUserResourceInfo.coverUrl = coverUrl;
                        RApplication.getLiteOrm().update(getUserResourceInfo);
                    }
                }
            } else if (getUserResourceInfo.bookId == 20170727150079L) {
                // Same rule as above, using the second bundled cover.
                if (!TextUtils.isEmpty(getUserResourceInfo.coverUrl) && !getUserResourceInfo.coverUrl.startsWith("http://")) {
                    String coverUrl = "res:///" + R.mipmap.built_in_two;
                    if (!getUserResourceInfo.coverUrl.equals(coverUrl)) {
                        getUserResourceInfo.coverUrl = coverUrl;
                        RApplication.getLiteOrm().update(getUserResourceInfo);
                    }
                }
            } else if (getUserResourceInfo.bookId == 20170622110725L) {
                if (!TextUtils.isEmpty(getUserResourceInfo.coverUrl) && !getUserResourceInfo.coverUrl.startsWith("http://")) {
                    String coverUrl = "res:///" + R.mipmap.built_in_three;
                    if (!getUserResourceInfo.coverUrl.equals(coverUrl)) {
                        getUserResourceInfo.coverUrl = coverUrl;
                        RApplication.getLiteOrm().update(getUserResourceInfo);
                    }
                }
            }
        }

        return getUserResourceInfos;
    }

    /**
     * The database read and cover updates run only when toSubscribe subscribes to the created
     * Observable, on whatever scheduler it applies.
     */
    public void getLocalResourceInfos(Action1<List<GetUserResourceInfo>> action1) {
        Observable<List<GetUserResourceInfo>> observable = Observable.create(new Observable.OnSubscribe<List<GetUserResourceInfo>>() {
            @Override
            public void call(Subscriber<? super List<GetUserResourceInfo>> subscriber) {
                // RxJava routes an exception thrown from this query to the subscriber's onError
                // instead of letting it escape call.
                ArrayList<GetUserResourceInfo> getUserResourceInfos = getLocalResourceInfos();
                // Exactly one list is emitted, followed by completion.
                subscriber.onNext(getUserResourceInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action1);
    }
}
