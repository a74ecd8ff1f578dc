/*
 * Groups the view, model and presenter interfaces of the payment flow. The presenter asks the
 * model to create or sign an order on the server, hands the returned order string to an Alipay or
 * WeChat client call, and reports the outcome to the view. The outcome is reported as a success
 * flag, a failure code with message, or an exception.
 */
package com.alvavex.readerlib.pay;

import android.app.Activity;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderInfo;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.pay.alipay.PayResult;

import rx.Subscriber;

public class PayContract extends BaseContract {
    public interface IView extends IBaseView {

        void showPayResult(boolean success);

        void onPayFailed(int returnCode, String returnMsg);

        void onPayException(Throwable e);

        void showYOTAPayResult(int payType, boolean success);
    }

    public interface IModel extends IBaseModel {
        /**
         * Posts the order fields to the server and delivers an OrderInfo whose channel and
         * orderInfo string decide the client payment step.
         */
        void launchPay(int amount, int billType, int channel, long orderNo, int subAccType, OnRequestCallback<OrderInfo> observer);

        void alipay(Activity activity, String orderInfo, Subscriber<PayResult> observer);

        void wechatPay(Activity activity, String orderInfo);

        /**
         * Takes an order already signed elsewhere, so it carries sign, signType, timestamp and
         * transData instead of amount and orderNo.
         */
        void launchByOuterPay(int billType, int channel, String sign, String signType, String timestamp, String transData, OnRequestCallback<OrderInfo> observer);
    }

    public interface IPresenter {
        void launchPay(Activity activity, int amount, int billType, int channel, long orderNo, int subAccType);

        void alipay(Activity activity, String orderInfo);

        void wechatPay(Activity activity, String orderInfo);
        //支付订单
        void payOrder(Activity activity, int billType, int channel, CreateOrder orderInfo);

        void launchByOuterPay(Activity activity, int billType, int channel, String sign, String signType, String timestamp, String transData);
    }
}
