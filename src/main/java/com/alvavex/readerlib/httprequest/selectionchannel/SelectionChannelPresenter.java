/*
 * Loads each section of a selection channel screen (banner, VIP books, recent new books, hot
 * sellers, topics, free books, net articles) with the same cache-then-network sequence. Each
 * public method first reads a locally cached list from the model under a preferences key and shows
 * it if it is non-empty. It then always makes the remote request. On success it shows the remote
 * data and writes it back under the same key. On failure it calls view.onError with that section's
 * API_TYPE constant, but only when nothing cached was shown. The sections share only the view and
 * the model created in the constructor, so they can be requested in any order.
 */
package com.alvavex.readerlib.httprequest.selectionchannel;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.VipSelectionBean;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;
import com.alvavex.readerlib.util.RConstant;

import java.util.List;

import rx.Subscriber;

/**
 * 实现SelectionChannelContract.IPresenter接口
 */
public class SelectionChannelPresenter extends BasePresenter implements SelectionChannelContract.IPresenter {
    /**
     * Used only as the log tag when the remote free-books request fails.
     */
    private String TAG = SelectionChannelPresenter.class.getName();
    /**
     * Receives every show and error callback from all seven loaders; set once in the constructor.
     */
    private SelectionChannelContract.IView view;
    /**
     * Serves both the local cache reads and writes and the remote requests for every section.
     */
    private SelectionChannelModel model;
    /**
     * These strings are the only thing passed to view.onError, so the view can tell which section
     * failed; each value is identical to its constant name.
     */
    public static final String API_TYPE_BANNER = "API_TYPE_BANNER";
    public static final String API_TYPE_VIP_SELECTION = "API_TYPE_VIP_SELECTION";
    public static final String API_TYPE_RECENT_NEW_BOOK = "API_TYPE_RECENT_NEW_BOOK";
    public static final String API_TYPE_HOT_SELL = "API_TYPE_HOT_SELL";
    public static final String API_TYPE_NET_ARTICLE = "API_TYPE_NET_ARTICLE";
    public static final String API_TYPE_FREE_BOOK = "API_TYPE_FREE_BOOK";
    public static final String API_TYPE_TOPIC = "API_TYPE_TOPIC";

    /**
     * The presenter builds its own model, so no model is injected and one model instance serves
     * every request.
     */
    public SelectionChannelPresenter(SelectionChannelContract.IView view) {
        this.view = view;
        model = new SelectionChannelModel();
    }

    /**
     * 获取Banner滚动条
     */
    @Override
    public void getBannerInfos(final String imei, final int type) {
        // The same preferences key is used for the later write-back, so the next call starts from
        // the banners of the last successful remote load.
        model.getLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed cache read is treated as an empty cache: forwarding null to onNext
                // still triggers the remote request and lets a remote failure be reported.
                onNext(null);
            }

            @Override
            public void onNext(final List<BannerInfo> bannerInfos) {
                // A null or empty cache shows nothing here, leaving the screen to the remote
                // result or to the error path.
                if (bannerInfos != null && !bannerInfos.isEmpty())
                    view.showBannerInfos(bannerInfos);

                // 请求远程数据
                model.getRemoteBannerInfos(new Subscriber<List<BannerInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // This bannerInfos is the cached list captured from the enclosing onNext.
                        // For example, with 3 cached banners and a network failure, the view keeps
                        // the 3 banners and gets no error; with an empty cache it gets
                        // onError(API_TYPE_BANNER).
                        if (bannerInfos == null || bannerInfos.isEmpty())
                            view.onError(API_TYPE_BANNER);
                    }

                    @Override
                    public void onNext(List<BannerInfo> bannerInfos) {
                        // Unlike the cache path, the remote list is shown without a null or empty
                        // check, so an empty remote result also reaches the view.
                        view.showBannerInfos(bannerInfos);
                        // 更新数据
                        model.setLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BannerInfo> bannerInfos) {

                            }
                        }, bannerInfos, RConstant.SHARE_KEY_VIP_SELECTION_BANNER);
                    }
                }, imei, type);
            }
        }, RConstant.SHARE_KEY_VIP_SELECTION_BANNER);
    }

    /**
     * 获取VIP推荐的图书列表
     */
    @Override
    public void getVIPBooks(int orderNo) {
        // Same sequence as the banners, with the VIP books cache key.
        model.getLocalVIPBooks(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Turns a cache-read error into an empty cache so the remote fetch still happens.
                onNext(null);
            }

            @Override
            public void onNext(final List<BookRackInfo> bookRackInfos) {
                if (bookRackInfos != null && !bookRackInfos.isEmpty())
                    view.showVIPBooks(bookRackInfos);

                // 请求远程数据
                model.getRemoteVIPBooks(new Subscriber<VipSelectionBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Refers to the cached list, so the error surfaces only when no cached
                        // books were displayed.
                        if (bookRackInfos == null || bookRackInfos.isEmpty())
                            view.onError(API_TYPE_VIP_SELECTION);
                    }

                    @Override
                    public void onNext(VipSelectionBean vipSelectionBean) {
                        // The remote bean wraps the list, and only its list field goes to the view
                        // and the cache.
                        view.showVIPBooks(vipSelectionBean.list);
                        // maxOrderNo is stored as a separate int before the list write-back
                        // starts, so it is saved even if caching the list fails.
                        SharedPreferencesHelper.setSharedInt(RConstant.SHARE_KEY_ORDERNO_BOOKS,
                                vipSelectionBean.maxOrderNo);
                        // 更新数据
                        model.setLocalVIPBooks(new Subscriber<List<BookRackInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BookRackInfo> bookRackInfos) {

                            }
                        }, vipSelectionBean.list, RConstant.SHARE_KEY_VIP_SELECTION_BOOKS);
                    }
                }, orderNo);
            }
        }, RConstant.SHARE_KEY_VIP_SELECTION_BOOKS);
    }

    /**
     * 获取最近更新的图书列表
     */
    @Override
    public void getRecentNewBook() {
        // Same sequence; the remote request takes no arguments here.
        model.getLocalRecentNewBookList(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error reading the cache falls through to the remote request as an empty
                // cache.
                onNext(null);
            }

            @Override
            public void onNext(final List<BookRackInfo> bookRackInfos) {
                if (bookRackInfos != null && !bookRackInfos.isEmpty())
                    view.showRecentNewBookList(bookRackInfos);
                // 请求远程数据
                model.getRemoteRecentNewBookList(new Subscriber<List<BookRackInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only reports failure when the cache gave nothing to show.
                        if (bookRackInfos == null || bookRackInfos.isEmpty())
                            view.onError(API_TYPE_RECENT_NEW_BOOK);
                    }

                    @Override
                    public void onNext(List<BookRackInfo> bookRackInfos) {
                        // This parameter shadows the cached list, so the remote list is what gets
                        // shown and saved.
                        view.showRecentNewBookList(bookRackInfos);
                        // 更新数据
                        model.setLocalRecentNewBookList(new Subscriber<List<BookRackInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BookRackInfo> bookRackInfos) {

                            }
                        }, bookRackInfos, RConstant.SHARE_KEY_RECENT_NEW_BOOKS);
                    }
                });
            }
        }, RConstant.SHARE_KEY_RECENT_NEW_BOOKS);
    }

    /**
     * 获取热销榜的图书列表
     */
    @Override
    public void getHotSell() {
        // Same sequence for hot sellers, with results typed as HotSaleBook.
        model.getLocalHotSellList(new Subscriber<List<HotSaleBook>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A cache-read error becomes an empty cache so the network is still tried.
                onNext(null);
            }

            @Override
            public void onNext(final List<HotSaleBook> hotSellBeans) {
                if (hotSellBeans != null && !hotSellBeans.isEmpty())
                    view.showHotSellList(hotSellBeans);
                // 请求远程数据
                model.getRemoteHotSellList(new Subscriber<List<HotSaleBook>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is suppressed when cached hot sellers are already on screen.
                        if (hotSellBeans == null || hotSellBeans.isEmpty())
                            view.onError(API_TYPE_HOT_SELL);
                    }

                    @Override
                    public void onNext(List<HotSaleBook> hotSaleBooks) {
                        // Shown unconditionally, replacing whatever the cache displayed.
                        view.showHotSellList(hotSaleBooks);
                        // 更新数据
                        model.setLocalHotSellList(new Subscriber<List<HotSaleBook>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<HotSaleBook> topicList) {

                            }
                        }, hotSaleBooks, RConstant.SHARE_KEY_HOT_SELL_BOOKS);
                    }
                });
            }
        }, RConstant.SHARE_KEY_HOT_SELL_BOOKS);
    }

    /**
     * 获取专题列表
     */
    @Override
    public void getTopicListData(final int pNo, final int pSize) {
        // In this method and the free-books one, the cache key comes before the subscriber, the
        // reverse of the banner, VIP, recent and hot-seller calls.
        model.getLocalTopicList(RConstant.SHARE_KEY_TOPIC, new Subscriber<List<Topic>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The cache-read error path reuses onNext with null to continue to the remote
                // request.
                onNext(null);
            }

            @Override
            public void onNext(final List<Topic> topics) {
                if (topics != null && !topics.isEmpty())
                    view.showTopicList(topics);
                // 请求远程数据
                model.getRemoteTopicListData(pNo, pSize, new Subscriber<TopicListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports failure only if no cached topics were shown.
                        if (topics == null || topics.isEmpty())
                            view.onError(API_TYPE_TOPIC);
                    }

                    @Override
                    public void onNext(TopicListBean topicListBean) {
                        // Only the list field of the remote bean is displayed and cached.
                        view.showTopicList(topicListBean.list);
                        // 更新数据
                        model.setLocalTopicList(topicListBean.list, RConstant.SHARE_KEY_TOPIC, new Subscriber<List<Topic>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<Topic> topics) {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void getFreeBooks() {
        // Same sequence for free books, with the key-first argument order of the topic loader.
        model.getLocalFreeBooks(RConstant.SHARE_KEY_FREE_BOOK, new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Cache failure becomes an empty cache so the remote fetch proceeds.
                onNext(null);
            }

            @Override
            public void onNext(final List<BookRackInfo> freeBooks) {
                if (freeBooks != null && !freeBooks.isEmpty())
                    view.showFreeBooks(freeBooks);

                // 获取远程数据
                model.getRemoteFreeBooks(new Subscriber<List<BookRackInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is raised only when the cache showed nothing; the log line
                        // below runs in both cases.
                        if (freeBooks == null || freeBooks.isEmpty())
                            view.onError(API_TYPE_FREE_BOOK);
                        YLLog.d(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(List<BookRackInfo> freeBooks) {
                        // Shadows the cached freeBooks, so the remote list is what is shown and
                        // saved.
                        view.showFreeBooks(freeBooks);
                        // 更新本地数据
                        model.setLocalFreeBooks(freeBooks, RConstant.SHARE_KEY_FREE_BOOK, new Subscriber<List<BookRackInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BookRackInfo> topicList) {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void getNetArticle() {
        // Articles share the HotSaleBook type with hot sellers but use their own SHARE_KEY_ARTICLE
        // cache entry, so the two lists never overwrite each other.
        model.getLocalArticles(new Subscriber<List<HotSaleBook>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Turns a cache-read error into an empty cache so the remote articles are still
                // requested.
                onNext(null);
            }

            @Override
            public void onNext(final List<HotSaleBook> articles) {
                if (articles != null && !articles.isEmpty())
                    view.showNetArticles(articles);
                // 获取远程数据
                model.getRemoteArticles(new Subscriber<List<HotSaleBook>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Refers to the cached articles, so the error appears only when the cache
                        // was null or empty.
                        if (articles == null || articles.isEmpty())
                            view.onError(API_TYPE_NET_ARTICLE);
                    }

                    @Override
                    public void onNext(List<HotSaleBook> articles) {
                        // The remote articles are shown even if empty, then saved under the same
                        // key the cache read used.
                        view.showNetArticles(articles);
                        // 更新本地数据
                        model.setLocalArticles(new Subscriber<List<HotSaleBook>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<HotSaleBook> articles) {

                            }
                        }, articles, RConstant.SHARE_KEY_ARTICLE);
                    }
                });
            }
        }, RConstant.SHARE_KEY_ARTICLE);
    }
}
