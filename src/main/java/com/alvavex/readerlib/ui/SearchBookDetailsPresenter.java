/*
 * Connects a view to SearchBookDetailsModel: each presenter call forwards the BookInfo to the
 * matching model check with an anonymous Subscriber, and that subscriber relays the emitted
 * Boolean to the view method of the same name. A failed check reaches the view as false, so the
 * view always gets a plain yes or no. unBindService forwards to the model so the owner can release
 * the LoadingModel's service binding.
 */
package com.alvavex.readerlib.ui;

import android.content.Context;

import com.alvavex.readerlib.bean.BookInfo;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Subscriber;

public class SearchBookDetailsPresenter implements SearchBookDetailsContract.IPresenter {

    private SearchBookDetailsModel searchBookDetailsModel;

    private SearchBookDetailsContract.IView searchBookDetailView;

    public SearchBookDetailsPresenter(Context context, SearchBookDetailsContract.IView searchBookDetailView, BookCollectionShadow bookCollection) {

        // The view is rejected when null because every subscriber callback calls it without a
        // check; context and bookCollection are passed on unchecked.
        if (searchBookDetailView == null) {
            throw new IllegalArgumentException(SearchBookDetailsPresenter.class.getName() + ".searchBookDetailView参数不能为空！");
        }

        // Each presenter builds and owns its own model, and with it its own LoadingModel.
        searchBookDetailsModel = new SearchBookDetailsModel(context, bookCollection);

        this.searchBookDetailView = searchBookDetailView;

    }

    @Override
    public void isTxtExist(BookInfo bookInfo) {

        // onNext passes the result to the view; a check that ends in error is reported to the view
        // as not existing.
        searchBookDetailsModel.isTxtExist(bookInfo, new Subscriber<Boolean>() {
            // Nothing is needed on completion because the single result has already reached the
            // view through onNext.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                searchBookDetailView.isTxtExist(false);

            }

            @Override
            public void onNext(Boolean isExist) {

                searchBookDetailView.isTxtExist(isExist);

            }
        });

    }

    @Override
    public void isEpubExist(BookInfo bookInfo) {

        // Same handling as isTxtExist: an error is reported to the view as not existing.
        searchBookDetailsModel.isEpubExist(bookInfo, new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                searchBookDetailView.isEpubExist(false);

            }

            @Override
            public void onNext(Boolean isExist) {

                searchBookDetailView.isEpubExist(isExist);

            }

        });

    }

    public void unBindService() {
        searchBookDetailsModel.unBindService();
    }

}
