/*
 * Declares the three roles for checking whether a book's local copy exists: the presenter takes a
 * BookInfo, the model answers asynchronously through an RxJava Subscriber of Boolean, and the view
 * receives the plain boolean.
 */
package com.alvavex.readerlib.ui;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookInfo;

import rx.Subscriber;

public class SearchBookDetailsContract extends BaseContract{

    interface IPresenter {

        void isEpubExist(BookInfo bookInfo);

        void isTxtExist(BookInfo bookInfo);

    }

    interface IModel extends IBaseModel {

        void isTxtExist(BookInfo bookInfo, Subscriber<Boolean> subscriber);

        void isEpubExist(BookInfo bookInfo, Subscriber<Boolean> subscriber);

    }

    interface IView extends IBaseView {

        void isTxtExist(boolean isExist);

        void isEpubExist(boolean isExist);

    }

}
