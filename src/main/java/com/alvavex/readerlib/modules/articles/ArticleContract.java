/*
 * Declares the article screen's three roles: IModel fetches the book index or a category's book
 * list and reports through an RxJava Subscriber, IPresenter is what the view calls to start those
 * requests, and IView receives each result or a load error.
 */
package com.alvavex.readerlib.modules.articles;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.List;

import rx.Subscriber;

public class ArticleContract extends BaseContract {
    public interface IModel extends IBaseModel {
        void kindOfBookIndex(Subscriber<List<HotSaleBook>> subscriber);

        void kindOfBookList(long kindId, Subscriber<HotSaleListBean> subscriber);
    }

    public interface IPresenter extends BasePresenter<IView> {
        void kindOfBookIndex();

        void kindOfBookList(long kindId);
    }

    public interface IView extends IBaseView {
        void showKindOfBookIndex(List<HotSaleBook> index);

        void showKindOfBookList(HotSaleListBean list);

        void loadError();
    }
}
