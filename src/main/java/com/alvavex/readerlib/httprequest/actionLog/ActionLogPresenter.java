/*
 * Creates its own ActionLogModel and, on postLog, passes it the entries with an anonymous
 * Subscriber. Any error is reported to the view's uploadFail, and each emitted String goes to
 * showLog.
 */
package com.alvavex.readerlib.httprequest.actionLog;

import com.alvavex.readerlib.bean.LogRequest;

import java.util.List;

import rx.Subscriber;

public class ActionLogPresenter implements ActionLogContract.IPresenter {
    private final ActionLogContract.IView mActionLogView;
    private final ActionLogModel mActionLogModel;

    /**
     * A null view is rejected with IllegalArgumentException, so the Subscriber callbacks can use
     * mActionLogView without checking.
     */
    public ActionLogPresenter(ActionLogContract.IView actionLogView) {
        if (actionLogView == null) {
            throw new IllegalArgumentException("actionLogView不能为空！");
        }
        mActionLogView = actionLogView;
        mActionLogModel = new ActionLogModel();
    }

    @Override
    public void postLog(List<LogRequest> params) {
        mActionLogModel.postLog(new Subscriber<String>() {
            // Does nothing, so only onNext and onError ever reach the view.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mActionLogView.uploadFail();
            }

            @Override
            public void onNext(String data) {
                mActionLogView.showLog(data);
            }
        }, params);
    }
}
