/*
 * Adapts an RxJava 1 Subscriber of BaseResponse into four typed callbacks. onStart fails fast with
 * code -2 and unsubscribes when there is no network. onNext passes data to onSuccess when code is
 * 0, and otherwise calls onFailed. When the code is 61019, it first clears the stored login and
 * VIP state and broadcasts a logout. onError goes to onException, and only onCompleted reaches
 * onFinish.
 */
package com.alvavex.readerlib.http;

import android.content.Intent;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BaseResponse;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;

import rx.Subscriber;

/**
 * Description: 请求回调
 */

public abstract class OnRequestCallback<T> extends Subscriber<BaseResponse<T>> {

    @Override
    public void onStart() {
        if (!NetworkUtils.isConnected(UIUtils.getContext())) {
            onFailed(-2, ReturnCode.getMessage(-2));
            // Unsubscribing here keeps the offline case from also reaching onNext or onError.
            unsubscribe();
        }
    }

    @Override
    public void onCompleted() {
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        if (e instanceof ApiException) {
        }
        onException(e);
    }

    @Override
    public void onNext(BaseResponse<T> t) {
        if (t.code == 0) {
            onSuccess(t.data);
        } else {
            // 登录失效，清除本地登录状态
            if (61019 == t.code) {
                // The session is cleared before onFailed runs, so the subclass already sees the
                // logged-out state.
                RApplication.userID = 0L;
                UserModel.getInstance().removeLoginResult();
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                RApplication.getApplication().sendBroadcast(new Intent(RConstant.ACTION_LOGOUT));
            }
            onFailed(t.code, t.msg);
        }
    }

    /**
     * 请求完成
     */
    public abstract void onFinish();

    /**
     * 请求成功
     */
    public abstract void onSuccess(T t);

    /**
     * 请求失败
     * 这里返回的失败包含返回code正确但是其它返回code为错误的情况
     */
    public abstract void onFailed(int errorCode, String errorMsg);

    /**
     * 请求异常回调
     * 这里主要是对于请求失败的回调，包含服务器异常，各种网络异常等错误回调。
     * 注意：onFailed是对于服务器返回码为非成功的回调
     */
    public abstract void onException(Throwable e);
}
