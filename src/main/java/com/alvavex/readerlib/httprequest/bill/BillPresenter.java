/*
 * Presenter that requests a bill page through its own BillModel and relays the outcome to the view
 * it was built with. A received BillInfo goes to showBill and any error goes to showError.
 */
package com.alvavex.readerlib.httprequest.bill;

import com.alvavex.readerlib.bean.BillInfo;

import rx.Subscriber;

/**
 * <p> 账单请求Presenter，先完成账单数据的获取，然后传给View
 */

public class BillPresenter implements BillContract.IPresenter{

    private final BillContract.IView mBillView;
    private final BillModel mBillModel;

    public BillPresenter(BillContract.IView billView) {
        if (billView == null) {
            throw new IllegalArgumentException("BillView不能为空！");
        }
        this.mBillView = billView;
        mBillModel = new BillModel();
    }

    @Override
    public void getBill(int dealSource, int dealType, int pNo, int pSize) {
        mBillModel.getBill(new Subscriber<BillInfo>() {
            // Completion needs no view call here, so the view hears only of data and errors.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mBillView.showError();
            }

            @Override
            public void onNext(BillInfo bill) {
                mBillView.showBill(bill);
            }
        },dealSource,dealType,pNo,pSize);
    }
}
