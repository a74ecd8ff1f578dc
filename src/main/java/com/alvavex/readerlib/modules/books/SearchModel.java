/*
 * Each local read or write is a lazily created Observable built by readList or writeList and
 * handed to toSubscribe. Each server call builds a map, turns it into a JSON body with toBody and
 * passes the service's response through filterStatus. Hot words are stored under a key ending in
 * the type number, so each type has its own cache, while the search history uses one fixed key.
 * Local reads emit null for a missing entry, and writes emit the copy that was stored.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Hot words (cached per type) and the search history are kept as serialized lists through
 * SharedPreferencesHelper; search and typing tips go to the server.
 */
public class SearchModel extends ApiModel implements SearchContract.IModel {

    /**
     * The type number is appended to this prefix; for example, type 2 gives SHARE_KEY_HOT_WORD_2.
     */
    private static final String SHARE_KEY_HOT_WORD = "SHARE_KEY_HOT_WORD_";
    private static final String SHARE_KEY_SEARCH_HISTORY = "SHARE_KEY_SEARCH_HISTORY";

    @Override
    public void getLocalHotWord(Subscriber<List<HotWordInfo>> subscriber, int type) {
        toSubscribe(readList(SHARE_KEY_HOT_WORD + type, HotWordInfo.class), subscriber);
    }

    @Override
    public void getRemoteHotWord(Subscriber<List<HotWordInfo>> subscriber, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        Observable observable = filterStatus(providesApiService().getHotWord(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalHotWord(Subscriber<List<HotWordInfo>> subscriber, int type, List<HotWordInfo> test) {
        // writeList stores and emits a copy, so later changes to test do not reach that copy.
        toSubscribe(writeList(SHARE_KEY_HOT_WORD + type, test), subscriber);
    }

    @Override
    public void getLocalHistory(Subscriber<List<String>> subscriber) {
        toSubscribe(readList(SHARE_KEY_SEARCH_HISTORY, String.class), subscriber);
    }

    @Override
    public void setLocalHistory(Subscriber<List<String>> subscriber, List<String> test) {
        toSubscribe(writeList(SHARE_KEY_SEARCH_HISTORY, test), subscriber);
    }

    @Override
    public void searchBook(Subscriber<SearchResult> subscriber, int pNo, int pSize, int searchId, int searchType, String searchKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        params.put("searchId", searchId);
        params.put("searchType", searchType);
        params.put("searchKey", searchKey);
        Observable observable = filterStatus(providesApiService().search(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void searchTip(Subscriber<List<AssociativeInfo>> subscriber, String word) {
        Map<String, Object> params = new HashMap<>();
        params.put("word", word);
        Observable observable = filterStatus(providesApiService().getSearchTipList(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    /**
     * Emits the stored list, or null when nothing (readable) is stored, then completes.
     */
    private <T> Observable<List<T>> readList(final String key, Class<T> cls) {
        return Observable.create(new Observable.OnSubscribe<List<T>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void call(Subscriber<? super List<T>> subscriber) {
                List<T> list = null;
                try {
                    // The cast is not checked against cls, which only fixes T for the caller, so
                    // the elements are not verified here.
                    list = (List<T>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Stores a copy of the list and emits the list as stored.
     */
    private <T> Observable<List<T>> writeList(final String key, final List<T> list) {
        return Observable.create(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void call(Subscriber<? super List<T>> subscriber) {
                // A null list is stored as an empty ArrayList. Copying into an ArrayList also
                // yields a Serializable object, which the cast below needs, since a List need not
                // be Serializable.
                ArrayList<T> stored = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) stored);
                } catch (IOException e) {
                    // A failed write is only printed, and the copy is still emitted.
                    e.printStackTrace();
                }
                subscriber.onNext(stored);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Sends the map as JSON with a UTF-8 content type.
     */
    private RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
