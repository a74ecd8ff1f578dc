/*
 * MVP contract for the new-books screen. The view takes results or an HTTP error, and the
 * presenter loads. The model reads a local copy, fetches a remote one and stores a result locally.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.SearchResult;

import rx.Subscriber;

public class NewBookContract extends BaseContract {
    interface IView extends IBaseView{
        void setNewBook(SearchResult result);

        void setHttpError();
    }

    interface IPresenter{
        void getNewBook();
    }

    interface IModel extends IBaseModel{

        void getLocalNewBook(Subscriber<SearchResult> subscriber);

        void getRemoteNewBook(Subscriber<SearchResult> subscriber);

        void setLocalNewBook(Subscriber<SearchResult> subscriber, SearchResult result);
    }
}
