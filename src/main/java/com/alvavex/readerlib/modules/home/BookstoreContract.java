package com.alvavex.readerlib.modules.home;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;

import java.util.List;

import rx.Subscriber;

/**
 * 描述: 精品书城数据契约类
 **/
public class BookstoreContract extends BaseContract {

    /**
     * Data source for the bookstore screens. Each method reports its result to the Subscriber it
     * is given, except chooseTags, which reports to an OnRequestCallback.
     */
    public interface IModel extends IBaseModel {

        /**
         * 获取本地的Banner信息
         *
         * @param subscriber
         * @param key
         */
        void getLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, String key);

        /**
         * 从网络获取Banner信息
         *
         * @param subscriber
         * @param imei
         * @param type
         */
        void getRemoteBannerInfos(Subscriber<List<BannerInfo>> subscriber, String imei, int type);

        /**
         * 本地缓存Banner信息
         *
         * @param subscriber
         * @param data
         * @param key
         */
        void setLocalBannerInfos(Subscriber<List<BannerInfo>> subscriber, List<BannerInfo> data, String key);

        /**
         * 获取书城标签书籍列表
         *
         * @param pNo          加载的页码
         * @param pSize        每页条数
         * @param tagCategory  标签所属分类
         * @param tagId        标签ID
         * @param subscriber
         */
        void getShopTagBookList(int pNo, int pSize, long tagCategory, long tagId, Subscriber<BookstoreTagBookList> subscriber);

        /**
         * 根据分类获取分类标签
         *
         * @param tagCategory 标签所属分类
         * @param subscriber
         */
        void getChooseTagList(long tagCategory, Subscriber<BookstoreTagList> subscriber);

        /**
         * 选择标签
         *
         * @param tagCategoryId   标签所属分类
         * @param tagIds          标签ID列表
         * @param onRequestCallback
         */
        void chooseTags(long tagCategoryId, List<Long> tagIds, OnRequestCallback<String> onRequestCallback);


    }

    /**
     * Actions a screen can request. In BookstorePresenter, banner results go to IView and all tag
     * results go to ITagView.
     */
    public interface IPresenter {

        /**
         * 同时加载Banner的本地数据和网络数据（展示本地数据，异步从网络获取数据并展示）
         *
         * @param imei 用户唯一标识
         * @param type Banner类型
         */
        public void getBannerInfos(String imei, int type);

        /**
         * 获取书城标签对应下的书籍列表
         *
         * @param pNo          加载的页码
         * @param pSize        每页条数
         * @param tagCategoryId 标签所属的栏目
         * @param tagId       标签ID
         */
        public void getShopTagBookList(final int pNo, final int pSize, final long tagCategoryId, final long tagId);

        /**
         * 获取过滤的标签列表
         *
         * @param tagCategoryId 标签所属的栏目
         */
        public void getChooseTagList(long tagCategoryId);

        /**
         * 选择标签
         * @param categoryId    标签所属的栏目
         * @param chooseTagIds  所选的标签ID集合
         */
        public void chooseTags(long categoryId, List<Long> chooseTagIds);

    }

    /**
     * Banner screen. In BookstorePresenter, onError is called only when the remote banner request
     * fails and no cached banners were found.
     */
    public interface IView extends IBaseView {
        /**
         * 展示Banner信息
         *
         * @param data Banner信息列表
         */
        public void showBannerInfos(List<BannerInfo> data);

        /**
         * 数据展现错误
         */
        public void onError();
    }

    /**
     * Tag screen. In BookstorePresenter, chooseTagsResult(false) is sent both for a server failure
     * code and for an exception.
     */
    public interface ITagView extends IBaseView {
        /**
         * 获取精品书城标签
         *
         * @param result
         */
        public void showTagList(BookstoreTagList result);
        /**
         * 根据标签值获取对应的书籍展示列表
         *
         * @param result
         */
        public void showTagBookList(BookstoreTagBookList result);

        /**
         * 选择标签的结果
         *
         * @param isSuccess true 修改成功； false 修改失败
         */
        public void chooseTagsResult(boolean isSuccess);

        /**
         * 数据展现错误
         */
        public void onError();
    }

}
