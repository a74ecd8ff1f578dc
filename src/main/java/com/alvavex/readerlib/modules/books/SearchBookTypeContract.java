/*
 * Declares the view, presenter and model roles for the category search: searchKind reaches the
 * model's searchKindSearchList, which answers through an RxJava Subscriber, and the presenter
 * turns that into setKindSearchBook or setHttpError.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.SearchResult;

import rx.Subscriber;

public class SearchBookTypeContract extends BaseContract {
    interface IView extends IBaseView{
        void setKindSearchBook(SearchResult searchBook);
        void setHttpError();

    }

    interface IPresenter{
        void searchKind(String name,int pNo,int pSize,int type);
    }

    interface IModel extends IBaseModel{
        void searchKindSearchList(Subscriber<SearchResult> subscriber, String name, int pNo, int pSize, int type);
    }
}
