/*
 * Loads the free-book list in two stages: first the locally saved copy, shown at once, then the
 * remote list. The remote request starts only after the local stage ends, whether by completion or
 * by error. A remote result is shown and also saved locally, so the next load starts from the
 * newest copy. A remote failure calls setHttpError, which the activity only acts on when no rows
 * are showing.
 */
package com.alvavex.readerlib.modules.freebook;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.SearchResult;

import java.util.List;

import rx.Subscriber;

public class FreeBookPresenter extends BasePresenter implements FreeBookContract.IPresenter {
    private FreeBookContract.IView view;
    private FreeBookModel model;

    public FreeBookPresenter(FreeBookContract.IView view){
        this.view = view;
        model = new FreeBookModel();
    }

    @Override
    public void getFreeBookList() {
        model.getLocalFreeBookList(new Subscriber<List<SearchResult.ListBean>>() {
            @Override
            public void onCompleted() {
                model.getRemoteFreeBookList(new Subscriber<List<SearchResult.ListBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setHttpError();
                    }

                    @Override
                    public void onNext(List<SearchResult.ListBean> freeBooks) {
                        view.setFreeBook(freeBooks);
                        // 更新本地
                        model.setLocalFreeBookList(new Subscriber<List<SearchResult.ListBean>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<SearchResult.ListBean> freeBooks) {

                            }
                        }, freeBooks);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A local read error still leads to the remote fetch, by reusing onCompleted.
                onCompleted();
            }

            @Override
            public void onNext(List<SearchResult.ListBean> freeBooks) {
                // The model can deliver null here; setFreeBook then shows the no-data view until
                // the remote list arrives.
                view.setFreeBook(freeBooks);
            }
        });
    }
}
