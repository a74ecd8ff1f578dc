/*
 * Contract for loading one book's details by bookId. The presenter takes only the id, the model
 * performs the request and reports through an OnRequestCallback, and the view receives the result.
 */
package com.alvavex.readerlib.httprequest.bookinfo;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 <p> 图书信息合约表述类
 */

public class BookInfoContract {
    /**
     * 图书信息Model
     */
    public interface IModel extends IBaseModel{
        /**
         * 根据bookId获取图书信息
         * @param subscriber subscriber回调
         * @param bookId bookId
         */
        void getBookInfo(OnRequestCallback<BookInfoBean> subscriber, long bookId);
    }

    /**
     * 图书信息展示View
     */
    public interface IView extends IBaseView {
        /**
         * 展示图书信息
         * @param model Model
         */
        void showBookInfo(BookInfoBean model);
        /**
         * Failures reach the view in two separate forms, an error code with message or a thrown
         * exception, and a separate finish signal follows them.
         */
        void onBookInfoFailed(int errorCode, String errorMsg);
        void onBookInfoException(Throwable e);
        void onBookInfoFinish();
    }

    /**
     * 图书信息Presenter
     */
    public interface IPresenter{
        /**
         * 根据bookId获取图书信息
         * @param bookId bookId
         */
        void getBookInfo(long bookId);
    }
}
