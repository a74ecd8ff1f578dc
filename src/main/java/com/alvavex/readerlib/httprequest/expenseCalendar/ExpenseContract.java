/*
 * Declares the MVP contract for loading one page of an expense calendar. The presenter takes a
 * time range, an order status, and a page number and size. The model feeds an RxJava subscriber,
 * and the view gets start, data, error and completion callbacks.
 */
package com.alvavex.readerlib.httprequest.expenseCalendar;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.ExpenseCalendar;

import rx.Subscriber;

public class ExpenseContract {

    public interface IView extends IBaseView {

        void showStart();

        void showError();

        void showCompleted();

        /**
         * 显示账单
         * @param expenseCalendar
         */
        void showExpenseCalendar(ExpenseCalendar expenseCalendar);

    }

    public interface IPresenter {

        void getExpenseCalendar(String endTime, String startTime, int orderStatus,int pNo,int pSize);
    }

    public interface IModel extends IBaseModel {

        void getExpenseCalendar(Subscriber<ExpenseCalendar> mSubscriber, String endTime, String startTime, int orderStatus, int pNo, int pSize);
    }

}
