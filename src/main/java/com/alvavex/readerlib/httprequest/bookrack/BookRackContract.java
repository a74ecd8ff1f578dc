/*
 * Declares the shelf-loading call path: the presenter takes pNo and pSize, the model runs the
 * request for a Subscriber of BookRack, and the view receives the BookRack through showBookRack.
 */
package com.alvavex.readerlib.httprequest.bookrack;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookRack;

import rx.Subscriber;

public class BookRackContract {

    public interface IPresenter {

        void getBookRack(int pNo, int pSize);

    }
    public interface IModel extends IBaseModel {
        /**
         * 加载书架
         */
        void getBookRack(Subscriber<BookRack> subscriber, int pNo, int pSize);
    }
    public interface IView extends IBaseView {
        void showBookRack(BookRack bookRack);
    }
}
