/*
 * Presenter for instant recommendations. It creates its own CurrentRecomModel and forwards each
 * imei and key pair to it. It maps the model's success, exception, failure and finish callbacks
 * one-to-one onto the view supplied at construction.
 */
package com.alvavex.readerlib.httprequest.currentrecommend;

import com.alvavex.readerlib.bean.CurrentRecomBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * 即时推荐书籍Presenter层实现
 */

public class CurrentRecomPresenter implements CurrentRecomContract.IPresenter {
    private CurrentRecomContract.IView mCurrentRecomView;
    private CurrentRecomModel mCurrentRecomModel;

    public CurrentRecomPresenter(CurrentRecomContract.IView view) {
        // A null view is rejected up front, so the callbacks below can use it without checks.
        if (view == null) {
            throw new IllegalArgumentException(CurrentRecomPresenter.class.getName()
                    + ".CurrentRecomPresenter(CurrentRecomContracr.IView view)参数不能为空！");
        }
        this.mCurrentRecomView = view;
        this.mCurrentRecomModel = new CurrentRecomModel();
    }

    @Override
    public void getCurrentRecom(String imei, String key) {
        // Each request gets a new anonymous callback, and every one of them reports to the same
        // view.
        mCurrentRecomModel.getCurrentRecom(new OnRequestCallback<CurrentRecomBean>() {
            @Override
            public void onSuccess(CurrentRecomBean currentRecomBean) {
                mCurrentRecomView.showCurrentRecom(currentRecomBean);
            }

            @Override
            public void onException(Throwable e) {
                mCurrentRecomView.onCurrentRecomException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mCurrentRecomView.onCurrentRecomFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mCurrentRecomView.onCurrentRecomFinish();
            }
        }, imei, key);
    }
}
