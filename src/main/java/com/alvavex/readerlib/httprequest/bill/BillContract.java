package com.alvavex.readerlib.httprequest.bill;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BillInfo;

import rx.Subscriber;

/**
 <p> 账单列表请求合约
 */

public class BillContract {

    /**
     *账单列表请求View
     */
    public interface IView extends IBaseView{
        /**
         * Receives the BillInfo that BillPresenter gets from onNext.
         */
        void showBill(BillInfo bill);
        void showStart();
        void showCompleted();
        /**
         * Carries no error detail; BillPresenter calls it from onError and drops the Throwable.
         */
        void showError();
    }

    /**
     * 账单列表请求Presenter
     */
    public interface IPresenter{
        /**
         * 请求账单列表
         * @param dealSource 终端用户请求来源
         * @param dealType 账单类型
         * @param pNo 页码 //分页使用
         * @param pSize 每页条数 // 分页使用
         */
        void getBill(int dealSource, int dealType, int pNo, int pSize);
    }

    /**
     * 账单列表请求Model
     */
    public interface IModel extends IBaseModel{
        /**
         * 请求账单列表
         * @param dealSource 终端用户请求来源
         * @param dealType 账单类型
         * @param pNo 页码 //分页使用
         * @param pSize 每页条数 // 分页使用
         */
        void getBill(Subscriber<BillInfo> suscriber, int dealSource, int dealType, int pNo, int pSize);
    }
}
