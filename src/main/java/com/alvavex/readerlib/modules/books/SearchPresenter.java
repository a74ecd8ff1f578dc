/*
 * Drives the keyword search screen by chaining model calls. getHotWord shows the cached hot words
 * first, then fetches remote ones once the local read ends or fails, shows those and writes them
 * back to the cache. searchBook moves a non-empty keyword to the front of the history when
 * searchId is 0, and it starts the search as a separate model call. The code does not order these
 * two, so history and results may arrive in either order. History and hot-word failures are
 * dropped silently, while search and suggestion failures reach the view's error callbacks.
 */
package com.alvavex.readerlib.modules.books;

import android.text.TextUtils;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchPresenter extends BasePresenter implements SearchContract.IPresenter {
    private SearchContract.IView view;
    private SearchModel model;


    public SearchPresenter(SearchContract.IView mView) {
        view = mView;
        model = new SearchModel();
    }

    @Override
    public void getHotWord(final int type) {
        // A type can get setHotWord twice, first with cached words, then with remote ones.
        model.getLocalHotWord(new Subscriber<List<HotWordInfo>>() {
            @Override
            public void onCompleted() {
                // The remote fetch starts only after the local read finishes; onError sends
                // failures here too.
                model.getRemoteHotWord(new Subscriber<List<HotWordInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<HotWordInfo> hotWords) {
                        // The fresh list is shown before it is saved, so a failed save does not
                        // hide it.
                        view.setHotWord(type, hotWords);
                        model.setLocalHotWord(new Subscriber<List<HotWordInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<HotWordInfo> hotWords) {

                            }
                        }, type, hotWords);
                    }
                }, type);
            }

            @Override
            public void onError(Throwable e) {
                // A failed cache read still goes on to the remote fetch.
                onCompleted();
            }

            @Override
            public void onNext(List<HotWordInfo> hotWords) {
                view.setHotWord(type, hotWords);
            }
        }, type);
    }

    @Override
    public void getLocalHistory() {
        model.getLocalHistory(new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<String> historys) {
                view.setHistory(historys);
            }
        });
    }

    @Override
    public void setLocalHistory(List<String> historys) {
        model.setLocalHistory(new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<String> strings) {
                view.setHistory(strings);
            }
        }, historys);
    }

    @Override
    public void searchBook(int pNo, int pSize, int searchId, final int searchType, final String searchKey) {
        // TextUtils.isEmpty is true for both null and "", so neither is recorded.
        if (!TextUtils.isEmpty(searchKey) && searchId == 0) {
            model.getLocalHistory(new Subscriber<List<String>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<String> historys) {
                    // A missing stored history is treated as an empty list.
                    if (historys == null) {
                        historys = new ArrayList<>();
                    }
                    // Move to front: history [a, b, c] with key b becomes [a, c], then [b, a, c];
                    // a new key d gives [d, a, b, c]. The code sets no limit on the length.
                    int i = historys.indexOf(searchKey);
                    if(i!=-1) historys.remove(i);
                    historys.add(0, searchKey);
                    model.setLocalHistory(new Subscriber<List<String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<String> strings) {
                            view.setHistory(strings);
                        }
                    }, historys);
                }
            });
        }
        // Runs whether or not history was updated, without waiting for that chain.
        model.searchBook(new Subscriber<SearchResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.searchError();
            }

            @Override
            public void onNext(SearchResult searchBooks) {
                view.setSearchBook(searchBooks);
            }
        },pNo,pSize,searchId,searchType,searchKey);
    }

    @Override
    public void searchTip(String key) {
        // A failure calls setSearchTipError, so the view can clear or keep its suggestions.
        model.searchTip(new Subscriber<List<AssociativeInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.setSearchTipError();
            }

            @Override
            public void onNext(List<AssociativeInfo> searchTips) {
                view.setSearchTip(searchTips);
            }
        },key);
    }
}
