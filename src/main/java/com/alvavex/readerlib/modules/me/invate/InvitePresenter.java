/*
 * Forwards getInviterInfo to an InviteModel created in attachView and routes the result or error
 * to the attached view. detachView clears both references, so later requests send nothing.
 */
package com.alvavex.readerlib.modules.me.invate;

import com.alvavex.readerlib.modules.me.bean.InviterInfo;

import rx.Subscriber;

public class InvitePresenter implements InviteContract.IPresenter {
    private static final String TAG = InvitePresenter.class.getName();
    private InviteModel mInvateModel;
    private InviteContract.IView mInvateView;

    @Override
    public void attachView(InviteContract.IView view) {
        // Keeps an existing model if attachView runs twice without a detach.
        this.mInvateModel = mInvateModel == null ? new InviteModel() : mInvateModel;
        mInvateView = view;
    }

    @Override
    public void detachView() {
         if (mInvateModel != null){
             mInvateModel = null;
         }

         if (mInvateView != null){
             mInvateView = null;
         }
    }

    @Override
    public void getInviterInfo() {
         // Before attachView or after detachView the model is null, so no request is made and the
         // view gets no callback.
         if (mInvateModel != null){
            mInvateModel.getInviterInfo(new Subscriber<InviterInfo>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // The field is read when the callback runs, so results that arrive after
                    // detachView are dropped.
                    if (mInvateView != null){
                        mInvateView.loadError();
                    }
                }

                @Override
                public void onNext(InviterInfo inviterInfo) {
                    if (mInvateView != null){
                        mInvateView.showInviterInfo(inviterInfo);
                    }
                }
            });
         };
    }


}
