/*
 * Declares the contracts for two recharge flows. The first looks up an activation code from its
 * serial and password through a callback. The second is the points-exchange set that
 * IntegralFragment implements on the view side.
 */
package com.alvavex.readerlib.modules.me.mocardtopup;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.AccInfo;
import com.alvavex.readerlib.bean.GiftResult;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

import rx.Subscriber;

/**
 * 充值
 */
public class MoCardTopUpContract {

    /**
     * The model reports through an OnRequestCallback rather than an RxJava Subscriber, unlike the
     * integral model below.
     */
    public interface IModel extends IBaseModel {

        /**
         * 激活码反查
         *
         * @param mObserver 回调接口
         * @param acSN      激活码
         * @param acPwd     激活密码
         */
        void getActivateDetail(OnRequestCallback<String> mObserver, String acSN, String acPwd);


    }

    public interface IPresenter {

        void getActivateDetail(String acSN, String acPwd);
    }

    public interface IView extends IBaseView {

        /**
         * 反查成功
         *
         * @param msg 提示信息
         */
        void showSuccess(String msg);

        /**
         * 失败
         *
         * @param code  错误码
         * @param error 错误信息
         */
        void onFailed(int code, String error);
    }


    /**
     * Each call pushes its single result or error into the given Subscriber.
     */
    public interface IIntegralModel extends IBaseModel {
        void getExGifts(Subscriber<List<GiftResult>> subscriber);

        void getAccInfo(Subscriber<AccInfo> subscriber);

        /**
         * giftId is the value taken from GiftResult when an exchange button is clicked.
         */
        void exchangeIntegral(Subscriber<String> subscriber, long giftId);
    }

    /**
     * These methods take no subscriber: results reach the view through the matching IIntegralView
     * methods.
     */
    public interface IIntegralPresenter {
        void getExGifts();

        void getAccInfo();

        void exchangeIntegral(long giftId);
    }

    public interface IIntegralView extends IBaseView {
        void showGiftList(List<GiftResult> giftResultList);

        void showAccInfo(AccInfo accInfo);

        /**
         * Called after a successful exchange with the server's message, and the fragment then
         * refreshes the account.
         */
        void exchangeIntegral(String str);
    }

}
