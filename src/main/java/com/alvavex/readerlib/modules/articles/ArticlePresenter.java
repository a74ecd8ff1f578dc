/*
 * Connects the article view to ArticleModel: each request method hands the model a Subscriber that
 * forwards a result to the matching show method and any error to loadError. attachView must run
 * before either request, which otherwise throws IllegalArgumentException; detachView drops both
 * the model and the view.
 */
package com.alvavex.readerlib.modules.articles;

import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.List;

import rx.Subscriber;

public class ArticlePresenter implements ArticleContract.IPresenter {

    private static final String TAG = ArticlePresenter.class.getName();
    private ArticleModel model;
    private ArticleContract.IView mView;

    @Override
    public void attachView(ArticleContract.IView view) {
        // A repeat attach keeps the existing model; one is created again only after detachView has
        // cleared it.
        if (model == null) {
            model = new ArticleModel();
        }
        mView = view;
    }

    @Override
    public void detachView() {
        if (model != null) {
            model = null;
        }
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void kindOfBookIndex() {
        if (model == null || mView == null) {
            throw new IllegalArgumentException("model or mView is null,Please attach view!");
        }
        model.kindOfBookIndex(new Subscriber<List<HotSaleBook>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A response can arrive after detachView, so each callback checks mView before
                // forwarding.
                if (mView != null) {
                    mView.loadError();
                }
            }

            @Override
            public void onNext(List<HotSaleBook> list) {
                if (mView != null) {
                    mView.showKindOfBookIndex(list);
                }
            }
        });
    }

    @Override
    public void kindOfBookList(long kindId) {
        // With no view attached the request is refused here instead of being sent with nowhere to
        // deliver its result.
        if (model == null || mView == null) {
            throw new IllegalArgumentException("model or mView is null,Please attach view!");
        }
        model.kindOfBookList(kindId, new Subscriber<HotSaleListBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    mView.loadError();
                }
            }

            @Override
            public void onNext(HotSaleListBean list) {
                // The bean goes to the view unchanged, including null, which showKindOfBookList
                // handles.
                if (mView != null) {
                    mView.showKindOfBookList(list);
                }
            }
        });
    }
}
