/*
 * Declares the three roles for fetching a book's share info. The presenter takes a book id, and
 * the model issues the request with a callback typed to BookShareBean. The view then receives the
 * bean, an exception, a coded failure or a finish signal.
 */
package com.alvavex.readerlib.httprequest.bookshare;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.http.OnRequestCallback;

public class ShareContract {
    public interface IPresenter {
        void getShareInfo(long bookId);
    }

    public interface IView extends IBaseView {
        void showShareInfo(BookShareBean bookShareBean);

        void onShareInfoException(Throwable e);

        void onShareInfoFailed(int code, String msg);

        void onShareInfoFinish();
    }

    public interface IModel extends IBaseModel {
        void getShareInfo(OnRequestCallback<BookShareBean> subscriber, long bookId);
    }
}
