/*
 * MVP contract for book detail lookups, where one presenter serves three separate views: e-book
 * details, paper-book info keyed by skus, and reading progress saved on the server. The model
 * sends each request with its own typed OnRequestCallback.
 */
package com.alvavex.readerlib.httprequest.searchdetails;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.PagerBookInfo;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.http.OnRequestCallback;

public class SearchDetailsContract {

    public interface IView  extends IBaseView {
        void showSearchDetails(SearchDetails searchDetails);

        void onSearchException(Throwable e);

        void onSearchFailed(int failed, String errorMsg);

        void onSearchFinish();

        void onSearchStart();
    }

    /**
     * Unlike IView, it has no start notice, so a paper-book lookup reports only its result, a
     * failure or an exception, and then finish.
     */
    public interface IPagerView extends IBaseView{
        void showPagerSearchDetails(PagerBookInfo searchDetails);

        void onSearchException(Throwable e);

        void onSearchFailed(int failed, String errorMsg);

        void onSearchFinish();
    }

    /**
     * Receives only successful progress results, because the contract gives it no error or finish
     * callbacks.
     */
    public interface IProgressView  extends IBaseView {

        void onGetBookReadProgress(BookRackProgress searchDetails);
    }


    public interface IPresenter {

        /**
         * 根据Id获取电子书详情
         * @param bookId  电子书编号
         */
        void getSearchDetails(long bookId);


        /**
         * 获取纸质书详情
         * @param skus
         */
        void getPaperBookInfo(long skus);


        /**
         * 获取保存在服务器的阅读进度
         * @param bookId
         */
        void getBookReadProgress(long bookId);
    }

    /**
     * Each method mirrors the presenter method of the same name and adds the callback that
     * receives the typed result.
     */
    public interface IModel extends IBaseModel {
        /**
         * 根据Id获取电子书详情
         * @param bookId
         */
        void getSearchDetails(OnRequestCallback<SearchDetails> subscriber, long bookId);
        /**
         * 获取纸质书详情
         * @param subscriber
         * @param skus
         */
        void getPaperBookInfo(OnRequestCallback<PagerBookInfo> subscriber, long skus);

        /**
         * 获取保存在服务器的阅读进度
         * @param subscriber
         * @param bookId
         */
        void getBookReadProgress(OnRequestCallback<BookRackProgress> subscriber, long bookId);
    }
}
