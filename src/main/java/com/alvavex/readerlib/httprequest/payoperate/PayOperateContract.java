/*
 * Declares the buy-book flow: the presenter starts it with a book id, the model also receives the
 * Activity it needs for login, and the view gets an order result.
 */
package com.alvavex.readerlib.httprequest.payoperate;

import android.app.Activity;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.CreateOrder;

public class PayOperateContract{

    public interface IPresenter {
        void pay(long bookId);
        void pay(long bookId, boolean isCanCancle);
    }

    public interface IModel extends IBaseModel{
        void pay(Activity activity, long bookId);
    }

    public interface IView extends IBaseView{
        void showPayResult(CreateOrder mCreateOrder);
    }

}
