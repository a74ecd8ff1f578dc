/*
 * Presenter that submits an order. It fills in the source from RApplication.SOURCE, passes
 * everything to its own CreateOrderModel and relays the result to the view given at construction.
 * Only the exception and failure paths call LoadingDialog.dismissDialog before notifying the view.
 * Success goes straight to showCreateOrderInfo, and the finish callback does nothing.
 */
package com.alvavex.readerlib.httprequest.createorder;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.Coupons;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.List;

/**
 *
 *  创建提交订单信息类
 */

public class CreateOrderPresenter implements CreateOrderContract.IPresenter {

    private CreateOrderContract.IView mCreateOrderView;
    private CreateOrderModel mCreateOrderModel;
    private final String TAG = CreateOrderPresenter.class.getName();

    public CreateOrderPresenter(CreateOrderContract.IView iView) {
        // A null view is rejected at construction, so the callbacks below never need to check it.
        if (iView == null) {
            throw new IllegalArgumentException("userView不能为空！");
        }
        this.mCreateOrderView = iView;
        this.mCreateOrderModel = new CreateOrderModel();
    }


    @Override
    public void setCreateOrderInfo(List<OrderRequest> items, List<Coupons> coupons, long receiverAddressId, String remark) {
        mCreateOrderModel.getCreateOrderResult(new OnRequestCallback<CreateOrder>() {
            @Override
            public void onSuccess(CreateOrder createOrder) {
                mCreateOrderView.showCreateOrderInfo(createOrder);
            }


            @Override
            public void onException(Throwable e) {
                // The dialog is closed before the view hears of the error, and then the message is
                // logged under TAG.
                LoadingDialog.dismissDialog();
                mCreateOrderView.onCreateOrderException(e);
                YLLog.d(TAG, e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                LoadingDialog.dismissDialog();
                mCreateOrderView.onCreateOrderFailed(code, msg);
            }

            @Override
            public void onFinish() {
            }
        }, items, coupons, receiverAddressId, remark, RApplication.SOURCE);
    }
}
