/*
 * Declares the order-creation flow. The presenter receives order items, optional coupons, a
 * receiver address id and a remark. The model's method takes the same values plus a source code
 * and a callback of CreateOrder. The view is told of success, an exception or a coded failure, and
 * has no finish method.
 */
package com.alvavex.readerlib.httprequest.createorder;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.Coupons;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

/**
 *
 * 创建订单信息MVP
 */

public class CreateOrderContract {

    public interface IPresenter {
        void setCreateOrderInfo(List<OrderRequest> items, List<Coupons> coupons, long receiverAddressId, String remark);
    }

    public interface IView extends IBaseView {

        /**
         *  显示订单信息
         * @param createOrder
         */
        void showCreateOrderInfo(CreateOrder createOrder);

        /**
         * 传送订单信息时出现异常
         * @param throwable
         */
        void onCreateOrderException(Throwable throwable);

        /**
         * 传送订单信息时出现错误
         * @param code
         * @param msg
         */
        void onCreateOrderFailed(int code, String msg);


    }

    public interface IModel extends IBaseModel {
        /**
         * The source value is supplied by the presenter rather than by callers of IPresenter.
         */
        void getCreateOrderResult(OnRequestCallback<CreateOrder> subscriber, List<OrderRequest> items, List<Coupons> coupons, long receiverAddressId, String remark, int source);
    }
}
