/*
 * Runs the sign-in request and forwards its result to the view. Each signIn() call sends one model
 * request with a fresh anonymous subscriber. Its onNext logs the SignInInfo and passes it to the
 * view's signIn.
 */
package com.alvavex.readerlib.httprequest.signIn;

import android.content.Context;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.SignInInfo;

import rx.Subscriber;

public class SignInPresenter implements SignInContract.IPresenter {
    private static final String TAG = SignInPresenter.class.getName();
    private final SignInContract.IView mUserInformationContractView;
    private SignInModel mUserInformationModel;
    private Context mContext;

    public SignInPresenter(Context context, SignInContract.IView UserInformationContractView) {
        mContext = context;
        mUserInformationModel = new SignInModel();
        this.mUserInformationContractView = UserInformationContractView;
    }

    @Override
    public void signIn() {
        mUserInformationModel.signIn(new Subscriber<SignInInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged; the view gets no callback, so it stays as it was.
                YLLog.e(TAG, "signInInfo.e = " + e.getMessage());
            }

            @Override
            public void onNext(SignInInfo signInInfo) {
                YLLog.i(TAG, "signInInfo = " + signInInfo);
                mUserInformationContractView.signIn(signInInfo);
            }
        });
    }
}
