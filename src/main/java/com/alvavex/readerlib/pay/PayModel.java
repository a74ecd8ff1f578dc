/*
 * Performs payment calls through one shared instance. launchPay and launchByOuterPay turn their
 * arguments into a string map, build a request body with getRequestBody and subscribe the API call
 * to the caller's callback. alipay and wechatPay hand a signed order string to the Alipay SDK or
 * the WeChat SDK. The WeChat API object is created on the first wechatPay that finds WeChat
 * installed and is reused by every later call.
 */
package com.alvavex.readerlib.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.OrderInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.pay.alipay.PayResult;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class PayModel extends ApiModel implements PayContract.IModel {
    public final String TAG = PayModel.class.getName();
    /**
     * Null until the first wechatPay that finds WeChat installed, then created and registered once
     * and reused.
     */
    private IWXAPI mWxApi;
    private PayModel() {
    }

    /**
     * INSTANCE is built when SingletonHolder is first loaded, which the JVM does only once, on the
     * first getInstance call.
     */
    public static PayModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void launchPay(int amount, int billType, int channel, long orderNo, int subAccType, OnRequestCallback<OrderInfo> observer) {
        // Every value, numeric ones included, is sent as a string; orderNo goes as its decimal
        // form, e.g. 1024 becomes "1024".
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        params.put("billType", String.valueOf(billType));
        params.put("channel", String.valueOf(channel));
        params.put("orderNo", String.valueOf(orderNo));
        params.put("subAccType", String.valueOf(subAccType));
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().pay(requestBody);
        toSubscribe(observable, observer);
    }

    @Override
    public void alipay(final Activity activity, final String orderInfo, Subscriber<PayResult> observer) {
        // The Alipay call runs only when toSubscribe subscribes, and payV2 returns only after the
        // Alipay flow ends; its result map is wrapped in a PayResult, emitted once, and then the
        // stream completes.
        Observable<PayResult> observable = Observable.create(new Observable.OnSubscribe<PayResult>() {
            @Override
            public void call(Subscriber<? super PayResult> subscriber) {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                subscriber.onNext(new PayResult(result));
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, observer);
    }

    @Override
    public void wechatPay(final Activity activity, String orderInfo) {
        // With no package named com.tencent.mm installed, the loading dialog is closed, the
        // failure toast appears 500 ms later and no request is sent.
        if (!CommonUtils.isClientAvilible(activity, "com.tencent.mm")) {
            LoadingDialog.dismissDialog();
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(R.string.connect_wechat_fail, null, true);
                }
            }, 500);
        } else {
            if (mWxApi == null) {
                mWxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
                mWxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
            // orderInfo must be JSON matching WxPayReq; its fields are copied one for one into the
            // SDK's PayReq, with packageX feeding packageValue.
            WxPayReq mWxPayReq = mGson.fromJson(orderInfo, WxPayReq.class);

            PayReq req = new PayReq();
            req.appId = mWxPayReq.appid;
            req.partnerId = mWxPayReq.partnerid;
            req.prepayId = mWxPayReq.prepayid;
            req.packageValue = mWxPayReq.packageX;
            req.nonceStr = mWxPayReq.noncestr;
            req.timeStamp = mWxPayReq.timestamp;
            req.sign = mWxPayReq.sign;
            mWxApi.sendReq(req);
        }
    }

    @Override
    public void launchByOuterPay(int billType, int channel, String sign, String signType, String timestamp, String transData, OnRequestCallback<OrderInfo> observer) {
        // Unlike launchPay this sends no amount or orderNo; sign, signType, timestamp and
        // transData go through unchanged beside billType and channel.
        Map<String, String> params = new HashMap<>();
        params.put("billType", String.valueOf(billType));
        params.put("channel", String.valueOf(channel));
        params.put("sign", sign);
        params.put("signType", signType);
        params.put("timestamp", timestamp);
        params.put("transData", transData);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().launchByOuter(requestBody);
        toSubscribe(observable, observer);
    }

    private static class SingletonHolder {
        private static final PayModel INSTANCE = new PayModel();
    }
}
