/*
 * Requests a book's details by id through its own BookInfoModel and maps each OnRequestCallback
 * outcome one-to-one onto the view given at construction. Success goes to showBookInfo, a failure
 * code and message to onBookInfoFailed, an exception to onBookInfoException, and the finish signal
 * to onBookInfoFinish.
 */
package com.alvavex.readerlib.httprequest.bookinfo;

import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * <p> 图书信息Presenter类，负责根据bookId获取图书信息，然后将信息传回给View进行展示
 */

public class BookInfoPresenter implements BookInfoContract.IPresenter {

    private final BookInfoContract.IView mBookInfoView;
    private final BookInfoModel mBookInfoModel;

    /**
     * Rejecting a null view up front means no callback below dereferences null when a response
     * arrives.
     */
    public BookInfoPresenter(BookInfoContract.IView bookInfoView) {
        if (bookInfoView == null) {
            throw new IllegalArgumentException("bookInfoView不能为空！");
        }
        this.mBookInfoView = bookInfoView;
        mBookInfoModel = new BookInfoModel();
    }

    @Override
    public void getBookInfo(long bookId) {
        mBookInfoModel.getBookInfo(new OnRequestCallback<BookInfoBean>() {
            @Override
            public void onSuccess(BookInfoBean model) {
                mBookInfoView.showBookInfo(model);
            }

            @Override
            public void onException(Throwable e) {
                    mBookInfoView.onBookInfoException(e);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mBookInfoView.onBookInfoFailed(errorCode,errorMsg);
            }

            @Override
            public void onFinish() {
                mBookInfoView.onBookInfoFinish();
            }
        },bookId);
    }
}
