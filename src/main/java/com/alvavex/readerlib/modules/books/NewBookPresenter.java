/*
 * Loads new books cache-first: the local copy is shown, then the remote list is fetched, shown and
 * written back locally. The remote fetch starts in the local subscriber's onCompleted, and its
 * onError calls onCompleted, so a failed local read still reaches the network. A remote failure
 * goes to setHttpError. Results and failures from the local save are ignored by its empty
 * subscriber.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.SearchResult;

import rx.Subscriber;

public class NewBookPresenter extends BasePresenter implements NewBookContract.IPresenter {

    private NewBookContract.IView view;
    private NewBookModel model;

    public NewBookPresenter(NewBookContract.IView view){
        this.view = view;
        this.model  = new NewBookModel();
    }
    @Override
    public void getNewBook() {
        model.getLocalNewBook(new Subscriber<SearchResult>() {
            @Override
            public void onCompleted() {
                model.getRemoteNewBook(new Subscriber<SearchResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setHttpError();
                    }

                    @Override
                    public void onNext(SearchResult result) {
                        view.setNewBook(result);
                        model.setLocalNewBook(new Subscriber<SearchResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(SearchResult result) {

                            }
                        },result);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Falls through to the remote fetch instead of reporting the local failure.
                onCompleted();
            }

            @Override
            public void onNext(SearchResult result) {
                // Shows the cached copy first; the remote result later replaces it through the
                // same setNewBook.
                view.setNewBook(result);
            }
        });
    }
}
