/*
 * Bridges the news view and NewsModel: each getNewsList call creates a fresh Subscriber that
 * passes the result, or null on error, to the view.
 */
package com.alvavex.readerlib.httprequest.news;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.NewsResult;

import rx.Subscriber;

public class NewsPresenter extends BasePresenter implements NewsContract.IPresenter {

    private NewsContract.IView view;

    private NewsModel model;

    public NewsPresenter(NewsContract.IView iView) {

        view = iView;

        model = new NewsModel();
    }

    @Override
    public void getNewsList(int pNo, int pSize) {

        //调用Model获取新闻列表
        model.getNewsList(new Subscriber<NewsResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The view must treat null as failure; the Throwable itself is not passed on.
                view.showNewsList(null);
            }

            @Override
            public void onNext(NewsResult newsResult) {
                //调用上面创建的View执行方法
                view.showNewsList(newsResult);
            }
        }, pNo, pSize);
    }
}
