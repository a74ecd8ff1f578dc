/*
 * Declares the recharge request pair: the presenter asks for recharge offers or an account
 * balance, the model reports through OnRequestCallback, and the view receives a list or a
 * BalanceInfoBean.
 */
package com.alvavex.readerlib.httprequest.rechargeoperate;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

/**
 * Desc:           充值相关的联系类
 */
public class RechargeContract {

    public interface IPresenter{
        //获取充值信息:这里只暴露业务接口，数据接口直接调用mModel来完成
        void getRechargeInfo();

        //获取余额信息:这里只暴露业务接口，数据接口直接调用mModel来完成
        //subAccType取值参考RechargePresenter.SUBACCTYPE_RMB
        void getBalanceInfo(int subAccType,long userId);
    }
    public interface IModel extends IBaseModel {
        //从model的角度来提供数据接口
        void getRechargeInfo(OnRequestCallback<List<RechargeBean>> callBack);

        //获取余额
        void getBalanceInfo(OnRequestCallback<BalanceInfoBean> callBack, int subAccType, long userId);
    }
    public interface IView extends IBaseView{
        void showRechargeInfo(List<RechargeBean> rechargeInfo);
        /**
         * Shared by both requests in RechargePresenter, so failures from the balance call also
         * arrive here and in onRechargeFailed.
         */
        void onRechargeException(Throwable e);
        void onRechargeFailed(int code, String msg);
        void showBalanceInfo(BalanceInfoBean balanceInfoBean);
    }
}
