/*
 * MVP contract for the selection channel page, whose view shows banners, free books, net articles,
 * hot sellers, recent new books, topics and VIP books. The model splits most sections into a
 * remote fetch, a local read by key, and a local write that takes the list and a save key. All of
 * these report through rx Subscribers rather than OnRequestCallback.
 */
package com.alvavex.readerlib.httprequest.selectionchannel;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.VipSelectionBean;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;

import java.util.List;

import rx.Subscriber;

public class SelectionChannelContract extends BaseContract {

    public interface IView extends IBaseView {

        /**
         * Takes a single text message rather than a Throwable, and it is the view's only error
         * callback, shared by every section.
         */
        void onError(String toString);

        void showBannerInfos(List<BannerInfo> bannerInfos);

        void showFreeBooks(List<BookRackInfo> allFreeBooks);

        void showNetArticles(List<HotSaleBook> allBooks);

        void showHotSellList(List<HotSaleBook> hotList);

        void showRecentNewBookList(List<BookRackInfo> books);

        void showTopicList(List<Topic> res);

        void showVIPBooks(List<BookRackInfo> mBooks);
    }

    /**
     * Each method loads one section: only topics take paging, VIP books take a type, and banners
     * take a source string and a type.
     */
    public interface IPresenter {

        void getTopicListData(int page, int pageSize);

        /**
         * 获取VIP书籍
         * @param type
         */
        void getVIPBooks(int type);

        void getBannerInfos(String comeFrom, int type);

        void getFreeBooks();

        void getNetArticle();

        void getHotSell();

        void getRecentNewBook();
    }

    public interface IModel extends IBaseModel {

        /**
         * For VIP books and topics, the remote result is a wrapper bean while the local read and
         * write carry a plain list, so the list has to be taken out of the bean before it can be
         * passed to the setter.
         */
        void getRemoteVIPBooks(Subscriber<VipSelectionBean> subscriber, int type);

        void getLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, String key);

        /**
         * Declared among the VIP methods, but it belongs to the net articles section and pairs
         * with getRemoteArticles and getLocalArticles.
         */
        void setLocalArticles(Subscriber<List<HotSaleBook>> subscriber, List<HotSaleBook> allBooks, String saveKey);

        void setLocalVIPBooks(Subscriber<List<BookRackInfo>> subscriber, List<BookRackInfo> allVIPBooks, String saveKey);


        /**
         * Parameter order is not uniform: the topic, free-book and topic-info methods put the
         * subscriber last, and the rest put it first.
         */
        void getRemoteTopicListData(int page, int pageSize, Subscriber<TopicListBean> subscriber);

        void getLocalTopicList(String saveKey, Subscriber<List<Topic>> subscriber);

        void setLocalTopicList(List<Topic> allTopic, String saveKey, Subscriber<List<Topic>> subscriber);


        void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String comeFrom, int type);

        void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, String key);

        void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, List<BannerInfo> allBannerInfos, String saveKey);


        void getRemoteFreeBooks(Subscriber<List<BookRackInfo>> subscriber);

        void getLocalFreeBooks(String saveKey, Subscriber<List<BookRackInfo>> subscriber);

        void setLocalFreeBooks(List<BookRackInfo> allFreeBooks, String saveKey, Subscriber<List<BookRackInfo>> subscriber);


        void getRemoteArticles(Subscriber<List<HotSaleBook>> subscriber);

        void getLocalArticles(Subscriber<List<HotSaleBook>> subscriber, String key);


        void getRemoteRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber);

        void getLocalRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber, String key);

        void setLocalRecentNewBookList(Subscriber<List<BookRackInfo>> subscriber, List<BookRackInfo> allBooks, String saveKey);


        void getRemoteHotSellList(Subscriber<List<HotSaleBook>> subscriber);

        void getLocalHotSellList(Subscriber<List<HotSaleBook>> subscriber, String key);


        void setLocalHotSellList(Subscriber<List<HotSaleBook>> subscriber, List<HotSaleBook> hotList, String saveKey);


        /**
         * Takes a topic id, and it is the only model method with no local read or write
         * counterpart.
         */
        void getTopicInfo(long topicId, Subscriber<TopicInfoBean> topicInfoBeanSubscriber);
    }

}
