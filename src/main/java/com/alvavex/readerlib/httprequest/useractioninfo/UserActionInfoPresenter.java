/*
 * Forwards action-log uploads to a UserActionInfoModel that it creates itself, and reports back to
 * the view. Only a response delivered through onNext reaches the view; exceptions and failures are
 * logged, and the view hears nothing about them.
 */
package com.alvavex.readerlib.httprequest.useractioninfo;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

/**
 *   两者的中介，加入业务逻辑，判断各种情况<br>
 */
public class UserActionInfoPresenter implements UserActionInfoContract.IPresenter {
    private static final String TAG = "UserActionInfoPresenter";
    private UserActionInfoContract.IView mView;
    private UserActionInfoContract.IModel mModel;

    /**
     * A null view is rejected here, so the callbacks below can call mView without a null check.
     */
    public UserActionInfoPresenter(UserActionInfoContract.IView iView) {
        if (iView == null) {
            throw new IllegalArgumentException("iView不能为空！");
        }
        this.mView = iView;
        mModel = new UserActionInfoModel();
    }

    @Override
    public void uploadActionList(List<LogRequest> logRequests) {
        mModel.uploadActionList(new OnRequestCallback() {
            @Override
            public void onNext(Object o) {
                mView.showUploadActionInfoResult();
            }

            @Override
            public void onSuccess(Object o) {
            }

            // Errors are only logged at info level, and callers are not told that the upload
            // failed.
            @Override
            public void onException(Throwable e) {
                YLLog.i(TAG, "e = " + e.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                YLLog.i(TAG, "msg = " + msg);
            }

            @Override
            public void onFinish() {

            }
        }, logRequests);
    }
}
