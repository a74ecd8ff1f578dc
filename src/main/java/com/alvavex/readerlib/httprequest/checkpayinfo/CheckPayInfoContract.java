/*
 * Declares the pay-info check flow. The presenter takes an order number, and the model sends the
 * request and reports through an OnRequestCallback of PayInfo. The view gets the result, an
 * exception, a coded failure or a finish signal.
 */
package com.alvavex.readerlib.httprequest.checkpayinfo;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * 检查支付信息MVP
 */

public class CheckPayInfoContract {
    public interface IPresenter {
        /**
         * The order number is a long here, and the model sends it as its decimal string.
         */
        void checkPayInfo(long orderNo);
    }

    public interface IPayView extends IBaseView {
        /**
         * 显示支付信息
         * @param payInfo
         */
        void showPayInfo(PayInfo payInfo);

        /**
         * 在获取支付信息时出现异常
         * @param throwable
         */
        void onShowPayInfoException(Throwable throwable);

        /**
         * 在获取支付信息时出现错误
         * @param code
         * @param msg
         */
        void onShowPayInfoFailed(int code, String msg);

        /**
         * 获取支付信息完成
         */
        void onShowPayInfoFinish();

    }

    public interface IModel extends IBaseModel {
        void checkPayInfo(OnRequestCallback<PayInfo> subscriber, long orderNo);
    }
}
