/*
 * Caches and fetches the lists shown on a selection channel: banners, VIP picks, recent new books,
 * hot sellers, topics, free books and articles. Each local getter or setter wraps a
 * SharedPreferencesHelper read or write in an Observable.create block, so the preference access is
 * deferred until the observable is subscribed. Remote methods post a Gson-built JSON body (or
 * none) to an endpoint from providesApiService(), pass the response through filterStatus and hand
 * the result to toSubscribe with the caller's Subscriber. The only shared state is what ApiModel
 * supplies, such as mGson. Cached values are found only by their key, so two kinds of data written
 * under the same key overwrite each other.
 */
package com.alvavex.readerlib.httprequest.selectionchannel;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.VipSelectionBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;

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
 * Model side of SelectionChannelContract; it holds no fields of its own and every method returns
 * void, delivering its result only through the given Subscriber.
 */
public class SelectionChannelModel extends ApiModel implements SelectionChannelContract.IModel  {

    @Override
    public void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, final String key) {
        // The key is read inside the OnSubscribe, so the preference lookup happens at subscription
        // time rather than when this method is called.
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                // Starts as null so that an IOException or ClassNotFoundException during the read
                // still ends in onNext(null) and onCompleted, never onError; callers must treat
                // null as having no cached banners.
                List<BannerInfo> bannerInfo = null;
                try {
                    // The cast checks only that the stored object is a List; because of erasure
                    // the element type is not checked, so a value written under this key with
                    // other elements fails later, where the elements are used.
                    bannerInfo = (List<BannerInfo>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Emits exactly one value, possibly null, then completes.
                subscriber.onNext(bannerInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, final List<BannerInfo> bannerInfos, final String key) {
        Observable<List<BannerInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                try {
                    // The list passed in must be Serializable at runtime (for example an
                    // ArrayList); otherwise this cast throws a ClassCastException that is not
                    // caught here.
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable)bannerInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Echoes the input list back even when the write threw an IOException, so
                // receiving onNext does not confirm that the value was stored.
                subscriber.onNext(bannerInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String imei, int type) {
        // Fields are put in a HashMap, so their order in the JSON body follows the map's iteration
        // order, not the order of the put calls.
        Map<String, Object> params = new HashMap<>();
        params.put("imei",imei);
        // Type is sent as a JSON string: with type 2 the body holds "type":"2", while orderNo and
        // pNo elsewhere are sent as numbers.
        params.put("type",String.valueOf(type));
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        // The raw Observable type means the compiler does not check that the response element type
        // matches the subscriber's List<BannerInfo>.
        Observable observable = filterStatus(providesApiService().getBannerInfo(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, String key) {
        // VIP books share the generic BookRackInfo cache helper with the recent new book list, so
        // the two are kept apart only by the key the caller passes.
        getLocalBookRackInfoData(subscriber, key);
    }

    @Override
    public void setLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, List<BookRackInfo> bookRackInfos, String key) {
        setLocalBookRackInfoData(subscriber, bookRackInfos, key);
    }

    @Override
    public void getRemoteVIPBooks(Subscriber<VipSelectionBean> subscriber, int orderNo) {
        Map<String, Object> params = new HashMap<>();
        // The Integer is kept boxed, so Gson writes it as a number: orderNo 3 gives the body
        // {"orderNo":3}.
        params.put("orderNo",orderNo);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getElaborateVip(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber, String key) {
        // Same storage path as getLocalVIPBooks; only the key differs.
        getLocalBookRackInfoData(subscriber, key);
    }

    @Override
    public void setLocalRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber, List<BookRackInfo> bookRackInfos, String key) {
        setLocalBookRackInfoData(subscriber, bookRackInfos, key);
    }

    @Override
    public void getRemoteRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // An empty map serializes to "{}", so this request still carries a JSON body even though
        // it has no parameters.
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getRecentNewBooks(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalHotSellList(Subscriber<List<HotSaleBook>> subscriber, final String key) {
        // Same deferred read as the banner cache; a failed read emits null and then completes.
        Observable<List<HotSaleBook>> observable = Observable.create(new Observable.OnSubscribe<List<HotSaleBook>>() {
            @Override
            public void call(Subscriber<? super List<HotSaleBook>> subscriber) {
                // Null is what the subscriber receives when the read throws.
                List<HotSaleBook> hotSaleBookList = null;
                try {
                    hotSaleBookList = (List<HotSaleBook>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(hotSaleBookList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalHotSellList(Subscriber<List<HotSaleBook>> subscriber, final List<HotSaleBook> hotSaleBookList, final String key) {
        Observable<List<HotSaleBook>> observable = Observable.create(new Observable.OnSubscribe<List<HotSaleBook>>() {
            @Override
            public void call(Subscriber<? super List<HotSaleBook>> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) hotSaleBookList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returns the list passed in, whether or not the write succeeded.
                subscriber.onNext(hotSaleBookList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Unlike the banner and book methods, the key comes first and the subscriber last; callers
     * must match this order.
     */
    @Override
    public void getLocalTopicList(String key, Subscriber<List<Topic>> subscriber) {
        Observable<List<Topic>> observable = Observable.create(new Observable.OnSubscribe<List<Topic>>() {
            @Override
            public void call(Subscriber<? super List<Topic>> subscriber) {
                // Null is emitted when the read throws, so a missing or unreadable topic cache
                // looks the same to the subscriber.
                List<Topic> topicList = null;
                try {
                    topicList = (List<Topic>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(topicList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    /**
     * The parameter order is list, key, then subscriber, which differs from setLocalHotSellList
     * and setLocalArticles.
     */
    @Override
    public void setLocalTopicList(final List<Topic> topicList, final String key, Subscriber<List<Topic>> subscriber) {
        Observable<List<Topic>> observable = Observable.create(new Observable.OnSubscribe<List<Topic>>() {
            @Override
            public void call(Subscriber<? super List<Topic>> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) topicList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(topicList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    @Override
    public void getRemoteHotSellList(Subscriber<List<HotSaleBook>> subscriber) {
        // The hot sale ranking call sends no request body.
        Observable observable = filterStatus(providesApiService().hotRankIndex());
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteTopicListData(int pNo, int pSize, Subscriber<TopicListBean> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // Page number and page size are sent as JSON numbers: pNo 1 and pSize 20 give
        // {"pNo":1,"pSize":20}, with field order set by the HashMap.
        params.put("pNo",pNo);
        params.put("pSize",pSize);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getTopicList(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getTopicInfo(long topicId, Subscriber<TopicInfoBean> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // The long id is boxed into a Long and written by Gson as a JSON number.
        params.put("topicId",topicId);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = filterStatus(providesApiService().getTopicInfo(requestBody));
        toSubscribe(observable, subscriber);
    }

    /**
     * Performs the same read as getLocalBookRackInfoData but inline, with the key-first parameter
     * order used by the topic methods.
     */
    @Override
    public void getLocalFreeBooks(final String key, Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> freeBooks = null;
                try {
                    freeBooks = (List<BookRackInfo>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(freeBooks);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    @Override
    public void setLocalFreeBooks(final List<BookRackInfo> bookRackInfos, final String key, Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) bookRackInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookRackInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    @Override
    public void getRemoteFreeBooks(Subscriber<List<BookRackInfo>> subscriber) {
        // The free book call sends no request body.
        Observable observable = filterStatus(providesApiService().getFreeBook());
        toSubscribe(observable, subscriber);
    }

    /**
     * Shared reader for the VIP and recent new book caches; on an IOException or
     * ClassNotFoundException it emits null and then completes.
     */
    private void getLocalBookRackInfoData(Subscriber<List<BookRackInfo>> subscriber, final String key) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> bookRackInfos = null;
                try {
                    bookRackInfos = (List<BookRackInfo>) SharedPreferencesHelper.getSharedSerializable(key);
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

    /**
     * Shared writer for the VIP and recent new book caches; it emits the list it was given after
     * attempting the write, so the subscriber sees the same list whether or not storage succeeded.
     */
    private void setLocalBookRackInfoData(Subscriber<List<BookRackInfo>> subscriber, final List<BookRackInfo> bookRackInfos, final String key) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                try {
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) bookRackInfos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bookRackInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Articles are cached as HotSaleBook lists, the same element type as the hot sell cache, so a
     * read with the other method's key would succeed without a type error.
     */
    @Override
    public void getLocalArticles(Subscriber<List<HotSaleBook>> subscriber, final String key) {
        Observable<List<HotSaleBook>> observable = Observable.create(new Observable.OnSubscribe<List<HotSaleBook>>() {
            @Override
            public void call(Subscriber<? super List<HotSaleBook>> subscriber) {
                List<HotSaleBook> articles = null;
                try {
                    articles = (List<HotSaleBook>) SharedPreferencesHelper.getSharedSerializable(key);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(articles);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setLocalArticles(Subscriber<List<HotSaleBook>> subscriber, final List<HotSaleBook> articles, final String key) {
        Observable<List<HotSaleBook>> observable = Observable.create(new Observable.OnSubscribe<List<HotSaleBook>>() {
            @Override
            public void call(Subscriber<? super List<HotSaleBook>> subscriber) {
                try {
                    // The cast to Serializable needs a list whose runtime class implements
                    // Serializable; this is checked only when the observable is subscribed.
                    SharedPreferencesHelper.setSharedSerializable(key, (Serializable) articles);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(articles);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getRemoteArticles(Subscriber<List<HotSaleBook>> subscriber) {
        // Articles come from the kindOfBookIndex endpoint with no request body; the result goes
        // through the same filterStatus step as every other remote call here.
        Observable observable = filterStatus(providesApiService().kindOfBookIndex());
        toSubscribe(observable, subscriber);
    }
}
