/*
 * Drives a payment for one view. launchPay and launchByOuterPay, the second also reached through
 * payOrder, ask PayModel for an order, and the server's reply decides the next step. A balance
 * request reports success at once; otherwise the returned channel picks alipay or wechatPay, whose
 * results reach the view through showPayResult. Request failures and exceptions go to onPayFailed
 * and onPayException. The class also holds code constants and two shortcuts that open other
 * screens.
 */
package com.alvavex.readerlib.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderInfo;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.pay.alipay.PayResult;
import com.alvavex.readerlib.util.ReaderJumpManager;

import rx.Subscriber;

public class PayPresenter implements PayContract.IPresenter {
    private final String TAG = PayPresenter.class.getName();
    public static final int COUPON_PAY = 404;           //优惠券支付
    public static final int REQUESTCODE_COMSUME = 501;  //消费
    public static final int REQUESTCODE_RECHARGE = 502; //充值
    public static final int REQUESTCODE_MOYUE = 503;    //摩阅月卡
    public static final int IAPPPAY_ALIPAY = 401; //支付宝通道
    public static final int IAPPPAY_WECHAT = 403; //微信通道
    public static final int BILLTYPE_REFUND = 3; // 退款
    public static final int BILLTYPE_WITHDRAW_CASH = 2;//提现
    public static final int BILLTYPE_CHARGE = 1;// 充值
    public static final int BILLTYPE_CONSUME = 0;// 消费(VIP、打赏、买书都是)
    public static final int SUBACCTYPE_RMB = 1; // 人民币
    /**
     * CHANNEL_BALANCE, CHANNEL_ALIPAY and CHANNEL_WECHAT match the literals 0, 1 and 2 tested in
     * the success callbacks below, so changing these constants alone would not change the routing.
     */
    public static final int CHANNEL_IAPPPAY = 4;// 爱贝支付
    public static final int CHANNEL_UNIONPAY = 3; // 银联
    public static final int CHANNEL_WECHAT = 2;// 微信
    public static final int CHANNEL_ALIPAY = 1; // 支付宝
    public static final int CHANNEL_BALANCE = 0;//余额支付
    private final PayModel mPayModel;
    private PayContract.IView mPayView;

    /**
     * A null view is rejected here, so every callback can call mPayView without a null check; the
     * model is the shared PayModel instance.
     */
    public PayPresenter(PayContract.IView view) {
        if (view == null) {
            throw new IllegalArgumentException("payView不能为空！");
        }
        mPayView = view;
        mPayModel = PayModel.getInstance();
    }

    @Override
    public void launchPay(final Activity activity, int amount, final int billType, final int channel, long orderNo, int subAccType) {
        mPayModel.launchPay(amount, billType, channel, orderNo, subAccType, new OnRequestCallback<OrderInfo>() {

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                YLLog.d(TAG, "获取支付参数成功-->" + orderInfo.toString());
                // This test uses the channel passed in, not the one returned: a balance payment
                // (0) counts as done once the server accepts it. For other channels
                // orderInfo.channel decides, e.g. 1 opens Alipay with orderInfo.orderInfo and 2
                // opens WeChat; any other value reaches no view method.
                if (channel == 0) {
                    mPayView.showPayResult(true);
                } else {
                    switch (orderInfo.channel) {
                        case 1:
                            alipay(activity, orderInfo.orderInfo);
                            break;
                        case 2:
                            wechatPay(activity, orderInfo.orderInfo);
                            break;
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                // Both error paths report to the view first and then log.
                mPayView.onPayException(e);
                YLLog.d(TAG, "获取支付参数出错！" + e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                mPayView.onPayFailed(code, msg);
                YLLog.d(TAG, "returnCode：" + code + "returnMsg：" + msg);
            }

            @Override
            public void onFinish() {
                // onFinish only logs; the view learns the outcome from the other callbacks.
                YLLog.d(TAG, "获取支付参数完成！");
            }
        });
    }

    @Override
    public void payOrder(Activity activity, int billType, int channel, CreateOrder orderInfo) {
        // Unpacks the signed CreateOrder into launchByOuterPay, so orderInfo must not be null.
        launchByOuterPay(activity, billType, channel,
                orderInfo.sign, orderInfo.signType, orderInfo.timestamp, orderInfo.transData);
    }

    @Override
    public void alipay(Activity activity, String orderInfo) {
        mPayModel.alipay(activity, orderInfo, new Subscriber<PayResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error in the payment stream is reported as a plain failed payment, not
                // through onPayException.
                YLLog.d(TAG, "支付出错！" + e.getMessage());
                mPayView.showPayResult(false);
            }

            @Override
            public void onNext(PayResult payResult) {
                // Only the Alipay status string "9000" counts as success; every other status, a
                // null one included, reports false.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    mPayView.showPayResult(true);
                } else {
                    mPayView.showPayResult(false);
                }
            }
        });
    }

    @Override
    public void wechatPay(Activity activity, String orderInfo) {
        // Without WeChat nothing is sent, and that is a failed payment, as with Alipay; an
        // installed WeChat answers through WXPayEntryActivity's WxPayEvent.
        mPayModel.wechatPay(activity, orderInfo);
        // This check runs after the model call, so the view gets false at once while the model's
        // toast follows 500 ms later.
        if (!CommonUtils.isClientAvilible(activity, "com.tencent.mm")) {
            mPayView.showPayResult(false);
        }
    }

    @Override
    public void launchByOuterPay(final Activity activity, final int billType, final int channel, String sign, String signType, String timestamp, String transData) {
        mPayModel.launchByOuterPay(billType, channel, sign, signType, timestamp, transData, new OnRequestCallback<OrderInfo>() {

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                YLLog.d(TAG, "获取支付参数成功-->" + orderInfo.toString());
                // Same routing as launchPay: balance channel 0 ends in success, and other channels
                // go by the channel the server returns.
                if (channel == 0) {
                    mPayView.showPayResult(true);
                } else {
                    switch (orderInfo.channel) {
                        case 1:
                            alipay(activity, orderInfo.orderInfo);
                            break;
                        case 2:
                            wechatPay(activity, orderInfo.orderInfo);
                            break;
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                mPayView.onPayException(e);
                YLLog.d(TAG, "获取支付参数出错！" + e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                mPayView.onPayFailed(code, msg);
                YLLog.d(TAG, "returnCode：" + code + "returnMsg：" + msg);
            }

            @Override
            public void onFinish() {
                YLLog.d(TAG, "获取支付参数完成！");
            }
        });
    }

    /**
     * Navigates to the VIP screen through ReaderJumpManager; no payment request is made from here.
     */
    public void requestBalanceRecharge(Activity activity, int amount) {
        ReaderJumpManager.jumpToOpenVIP(activity);
    }

    /**
     * Navigates to the card screen through ReaderJumpManager.
     */
    public void requestBuyMoyueCard(Activity activity) {
        ReaderJumpManager.jumpToCardActivity(activity);
    }
}
