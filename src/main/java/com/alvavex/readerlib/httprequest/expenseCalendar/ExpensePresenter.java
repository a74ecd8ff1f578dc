/*
 * Connects the expense view to its model. Each getExpenseCalendar call makes a new RxJava
 * subscriber that relays start, each calendar, error and completion to the view.
 */
package com.alvavex.readerlib.httprequest.expenseCalendar;

import com.alvavex.readerlib.bean.ExpenseCalendar;

import rx.Subscriber;

public class ExpensePresenter implements ExpenseContract.IPresenter {

    private final ExpenseContract.IView mExpenseView;
    private final ExpenseModel mExpenseModel;

    /**
     * Both collaborators are final and set once here. A null view is rejected because the
     * callbacks use it unchecked.
     */
    public ExpensePresenter(ExpenseContract.IView expenseView) {
        if (expenseView == null) {
            throw new IllegalArgumentException("expenseView不能为空！");
        }
        this.mExpenseView = expenseView;
        this.mExpenseModel = new ExpenseModel();
    }

    @Override
    public void getExpenseCalendar(String endTime, String startTime, int orderStatus,int pNo,int pSize) {
        mExpenseModel.getExpenseCalendar(new Subscriber<ExpenseCalendar>() {

            @Override
            public void onStart() {
                super.onStart();
                mExpenseView.showStart();
            }

            @Override
            public void onCompleted() {
                mExpenseView.showCompleted();
            }

            // The throwable is dropped after notifying the view. Because onError and onCompleted
            // are exclusive, showError takes the place of showCompleted on failure.
            @Override
            public void onError(Throwable e) {
                mExpenseView.showError();
            }

            @Override
            public void onNext(ExpenseCalendar expenseCalendar) {
                mExpenseView.showExpenseCalendar(expenseCalendar);
            }
        },endTime,startTime,orderStatus,pNo,pSize);


    }

}
