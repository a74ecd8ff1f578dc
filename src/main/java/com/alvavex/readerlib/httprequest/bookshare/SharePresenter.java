/*
 * Presenter that owns one ShareModel and forwards each share-info request to it. It maps the
 * model's four callback methods one-to-one onto the view's show, exception, failed and finish
 * methods. The view is fixed at construction and must not be null.
 */
package com.alvavex.readerlib.httprequest.bookshare;

import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 *
 * 获取书籍分享信息Presenter层实现
 */

public class SharePresenter implements ShareContract.IPresenter {
    private ShareContract.IView mShareView;
    private ShareModel mShareModel;

    public SharePresenter(ShareContract.IView shareView) {
        // Rejecting null here means the callbacks below can call the view without checking it.
        if (shareView == null) {
            throw new IllegalArgumentException(SharePresenter.class.getName()
                    + ".SharePresenter(ShareContract.IView view)参数不能为空！");
        }
        this.mShareView = shareView;
        this.mShareModel = new ShareModel();
    }

    @Override
    public void getShareInfo(long bookId) {
        // Each call creates its own anonymous callback, and every one of them reports to the
        // single view held by this presenter.
        mShareModel.getShareInfo(new OnRequestCallback<BookShareBean>() {
            @Override
            public void onSuccess(BookShareBean bookShareBean) {
                mShareView.showShareInfo(bookShareBean);
            }

            @Override
            public void onException(Throwable e) {
                mShareView.onShareInfoException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareView.onShareInfoFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mShareView.onShareInfoFinish();
            }
        }, bookId);

    }
}
