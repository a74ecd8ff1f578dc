package com.alvavex.readerlib.modules.freebook;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.SearchResult;

import java.util.List;

import rx.Subscriber;

/**
 * Declares the three roles of the free-book screen. The model loads and saves the list locally and
 * fetches it remotely, delivering each result to an RxJava Subscriber. The view shows a list or an
 * error, and the presenter starts a load.
 */
public class FreeBookContract extends BaseContract {
    interface IModel extends IBaseModel {
        void getLocalFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber);
        void setLocalFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber, List<SearchResult.ListBean> freeBooks);
        void getRemoteFreeBookList(Subscriber<List<SearchResult.ListBean>> subscriber);
    }

    interface IView extends IBaseView {
        void setFreeBook(List<SearchResult.ListBean> freeBooks);
        void setHttpError();
    }

    interface IPresenter {
        void getFreeBookList();
    }
}
