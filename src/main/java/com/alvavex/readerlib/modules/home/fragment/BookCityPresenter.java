/*
 * Loads VIP info and book-city lists cache-first: the model's local copy is pushed to the view,
 * and the end of that read, or an error in it, starts the remote request. A remote result is shown
 * on the view and then written back to the local store, so the next load starts from the newest
 * data. Remote errors and write results are ignored, so when the network fails the view keeps
 * whatever the cache gave it.
 */
package com.alvavex.readerlib.modules.home.fragment;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;

import java.util.List;

import rx.Subscriber;

/**
 * 书城Presenter层
 */
public class BookCityPresenter extends BasePresenter implements BookCityContract.IPresenter {

    private BookCityContract.IView view;
    private BookCityModel model;


    /**
     * Each presenter builds its own BookCityModel; the view is held for the presenter's whole
     * lifetime.
     */
    public BookCityPresenter(BookCityContract.IView _view) {
        this.view = _view;
        model = new BookCityModel();
    }

    @Override
    public void getVIPInfo() {
        model.getLocalVIPInfo(new Subscriber<UserAboutInfo>() {
            @Override
            public void onCompleted() {
                // Runs after the local onNext, so the remote value replaces the cached one on the
                // view.
                model.getRemoteVIPInfo(new Subscriber<UserAboutInfo>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(UserAboutInfo bookCityInfos) {
                        // Shown before caching, so the write does not delay what the user sees.
                        view.setVIPInfo(bookCityInfos);
                        model.setLocalVIPInfo(new Subscriber<UserAboutInfo>() {
                            @Override
                            public void onCompleted() {}

                            @Override
                            public void onError(Throwable e) {}

                            @Override
                            public void onNext(UserAboutInfo bookCityInfos) {}
                        }, bookCityInfos);
                    }
                });
            }

            @Override
            public void onError(Throwable e) { onCompleted(); }

            @Override
            public void onNext(UserAboutInfo bookCityInfos) {
                // May be null when no VIP info was stored for this user.
                view.setVIPInfo(bookCityInfos);
            }
        });
    }

    @Override
    public void getBookCityInfo(final long tagCategoryId) {
        model.getLocalBookCityInfos(new Subscriber<List<BookCityInfo>>() {
            @Override
            public void onCompleted() {
                // The same tagCategoryId keys both the request and the cache write, keeping each
                // category's cache separate.
                model.getRemoteBookCityInfos(new Subscriber<List<BookCityInfo>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(List<BookCityInfo> bookCityInfos) {
                        view.setBookCityInfo(bookCityInfos);
                        model.setLocalBookCityInfos(new Subscriber<List<BookCityInfo>>() {
                                                        @Override
                                                        public void onCompleted() {}

                                                        @Override
                                                        public void onError(Throwable e) {}

                                                        @Override
                                                        public void onNext(List<BookCityInfo> bookCityInfos) {}
                                                    }, tagCategoryId,
                                bookCityInfos);
                    }
                }, tagCategoryId);
            }

            @Override
            public void onError(Throwable e) { onCompleted(); }

            @Override
            public void onNext(List<BookCityInfo> bookCityInfos) {
                // Null when this category has no cached list yet.
                view.setBookCityInfo(bookCityInfos);
            }
        }, tagCategoryId);
    }
}
