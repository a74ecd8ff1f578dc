/*
 * Presenter for checking an order's payment info. It creates its own CheckPayInfoModel and passes
 * each order number to it. It relays the model's success, exception, failure and finish callbacks
 * to the pay view it was constructed with. Exceptions are also written to the debug log.
 */
package com.alvavex.readerlib.httprequest.checkpayinfo;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderPresenter;

/**
 *
 * 检查支付信息Presenter类
 */

public class CheckPayInfoPresenter implements CheckPayInfoContract.IPresenter {
    private final String TAG = CreateOrderPresenter.class.getName();
    private final CheckPayInfoContract.IPayView mIPayView;
    private final CheckPayInfoModel mCheckPayInfoModel;

    /**
     * A null view is rejected immediately, so the callbacks below can call the view without
     * checks.
     */
    public CheckPayInfoPresenter(CheckPayInfoContract.IPayView IPayView) {
        if (IPayView == null) {
            throw new IllegalArgumentException("iPayView不能为空！");
        }
        this.mIPayView = IPayView;
        this.mCheckPayInfoModel = new CheckPayInfoModel();
    }

    @Override
    public void checkPayInfo(long orderNo) {
        mCheckPayInfoModel.checkPayInfo(new OnRequestCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo payInfo) {
                mIPayView.showPayInfo(payInfo);
            }

            @Override
            public void onException(Throwable e) {
                // The view is notified first, and then the exception message is logged under TAG.
                mIPayView.onShowPayInfoException(e);
                YLLog.d(TAG, e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                mIPayView.onShowPayInfoFailed(code, msg);
            }

            @Override
            public void onFinish() {
                mIPayView.onShowPayInfoFinish();
            }
        }, orderNo);
    }
}
