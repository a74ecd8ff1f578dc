/*
 * Passes view requests to a BookstoreModel it creates and hands each result back to one of two
 * optional views: banner results go to the IView and tag results to the ITagView. Every callback
 * checks its view for null, so a presenter built with only one view quietly drops the other kind
 * of result. Banner loading chains three model calls: reading the cache, fetching remote data and
 * writing that data back under the same key. Each tag method makes one call and maps success or
 * failure to a view method.
 */
package com.alvavex.readerlib.modules.home;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;
import com.alvavex.readerlib.util.RConstant;

import java.util.List;

import rx.Subscriber;

/**
 * 描述: 精品界面控制类
 **/
public class BookstorePresenter extends BasePresenter implements BookstoreContract.IPresenter {

    /**
     * Either view may be null, depending on which constructor was used.
     */
    private BookstoreContract.IView view;
    private BookstoreContract.ITagView tagView;
    private BookstoreModel model;

    /**
     * Constructor for screens that show banners only; tag results are then ignored.
     */
    public BookstorePresenter(BookstoreContract.IView view) {
        this(view, null);
    }

    public BookstorePresenter(BookstoreContract.ITagView tagView) {
        this(null, tagView);
    }
    public BookstorePresenter(BookstoreContract.IView view, BookstoreContract.ITagView tagView) {
        this.tagView = tagView;
        this.view = view;
        this.model = new BookstoreModel();
    }

    @Override
    public void getBannerInfos(final String imei, final int type) {
        // The cache is read first. The remote request is started only from the cache's onNext, so
        // it always runs after cached banners have been shown. A cache onError goes on to the
        // network request as if the cache were empty.
        model.getLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                onNext(null);
            }

            @Override
            public void onNext(List<BannerInfo> bannerInfos) {
                // Cached banners are shown only if there is at least one. The remote request below
                // runs in every case.
                if(bannerInfos != null && !bannerInfos.isEmpty()) {
                    //返回本地缓存BannerInfo信息至View层展示
                    if(view != null) {
                        view.showBannerInfos(bannerInfos);
                    }
                }
                model.getRemoteBannerInfos(new Subscriber<List<BannerInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Here bannerInfos is the cached list captured from the enclosing onNext, not
                    // remote data. When the cache had banners, they stay on screen and no error is
                    // shown.
                    @Override
                    public void onError(Throwable e) {
                        //Banner数据信息获取失败，并且没有本地缓存数据
                        if((bannerInfos == null || bannerInfos.isEmpty()) && view != null) {
                            view.onError();
                        }
                    }

                    @Override
                    public void onNext(List<BannerInfo> bannerInfos) {
                        //拿到BannerInfo信息，渲染至界面
                        if(view != null) {
                            view.showBannerInfos(bannerInfos);
                        }
                        //将成功获取的远程数据进行本地缓存
                        model.setLocalBannerInfos(new Subscriber<List<BannerInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            // A failed write is ignored because the remote banners are already on
                            // screen.
                            @Override
                            public void onError(Throwable e) {
                                //异常的话，则认为没有缓存成功
                                //Do nothing.
                            }

                            @Override
                            public void onNext(List<BannerInfo> bannerInfos) {
                                //认为本地缓存成功
                            }
                        }, bannerInfos, RConstant.SHARE_KEY_VIP_SELECTION_BANNER);
                    }
                }, imei, type);
            }
        }, RConstant.SHARE_KEY_VIP_SELECTION_BANNER);
    }

    @Override
    public void getShopTagBookList(final int pNo, final int pSize, final long tagCategoryId, final long tagId) {
        // pNo and pSize are passed through unchanged. Whatever the response holds, null included,
        // is forwarded to showTagBookList as is.
        model.getShopTagBookList(pNo, pSize, tagCategoryId, tagId, new Subscriber<BookstoreTagBookList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(tagView != null) {
                    tagView.onError();
                }
            }

            @Override
            public void onNext(BookstoreTagBookList res) {
                if(tagView != null) {
                    tagView.showTagBookList(res);
                }
            }
        });
    }

    @Override
    public void getChooseTagList(long tagCategoryId) {
        // Errors here reach the same tagView.onError as the book list request, so the view cannot
        // tell which request failed.
        model.getChooseTagList(tagCategoryId, new Subscriber<BookstoreTagList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(tagView != null) {
                    tagView.onError();
                }
            }

            @Override
            public void onNext(BookstoreTagList tagList) {
                if(tagView != null) {
                    tagView.showTagList(tagList);
                }
            }
        });
    }

    @Override
    public void chooseTags(long tagCategoryId, List<Long> tagIds) {
        // Maps the callback to a boolean. onSuccess gives true whatever the body holds, while
        // onFailed and onException both give false; onFinish does nothing.
        model.chooseTags(tagCategoryId, tagIds, new OnRequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                if(tagView != null) {
                    tagView.chooseTagsResult(true);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if(tagView != null) {
                    tagView.chooseTagsResult(false);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(tagView != null) {
                    tagView.chooseTagsResult(false);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
