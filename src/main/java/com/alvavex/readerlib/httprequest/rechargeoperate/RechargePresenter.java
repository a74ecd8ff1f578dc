/*
 * Forwards recharge and balance requests to a RechargeModel and routes each outcome to the view.
 * Data goes to showRechargeInfo or showBalanceInfo, while exceptions and failure codes from either
 * request go to the same two view methods.
 */
package com.alvavex.readerlib.httprequest.rechargeoperate;

import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

/**
 * Desc:           充值相关的Presenter
 */
public class RechargePresenter implements RechargeContract.IPresenter {
    /**
     * Value for getBalanceInfo's subAccType, the one the contract's comment points to.
     */
    public static final int SUBACCTYPE_RMB = 1;
    private final String TAG = RechargePresenter.class.getName();
    private RechargeContract.IView mRechargeView;
    private RechargeModel mRechargeModel;

    public RechargePresenter(RechargeContract.IView rechargeView) {
        // Rejecting null here lets every callback below call mRechargeView without a check.
        if(rechargeView == null){
            throw new IllegalArgumentException("rechargeView不能为空！");
        }
        this.mRechargeView = rechargeView;
        mRechargeModel = new RechargeModel();
    }
    @Override
    public void getRechargeInfo() {
        // Each call builds a new callback, so overlapping requests each report on their own.
        mRechargeModel.getRechargeInfo(new OnRequestCallback<List<RechargeBean>>() {
            @Override
            public void onSuccess(List<RechargeBean> rechargeBean) {
                mRechargeView.showRechargeInfo(rechargeBean);
            }

            @Override
            public void onException(Throwable e) {
                mRechargeView.onRechargeException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mRechargeView.onRechargeFailed(code,msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getBalanceInfo(int subAccType,long userId) {
        mRechargeModel.getBalanceInfo(new OnRequestCallback<BalanceInfoBean>() {
            @Override
            public void onSuccess(BalanceInfoBean balanceInfoBean) {
              mRechargeView.showBalanceInfo(balanceInfoBean);
            }

            @Override
            public void onException(Throwable e) {
                mRechargeView.onRechargeException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                mRechargeView.onRechargeFailed(code,msg);
            }

            @Override
            public void onFinish() {

            }
        },subAccType,userId);
    }
}
