/*
 * Nested contracts: a view reporting error or completion, and a presenter that attaches a view of
 * type T and later detaches it.
 */
package com.alvavex.lib;

/**
 * 如有只需要调用attachView()或者detachView()的情况，可以定义一个基接口
 */

public class BaseContract {
    public interface BaseView {
        public void showError();
        public void complete();
    }

    public interface BasePresenter<T> {
        public void attachView(T baseView);
        public void detachView();
    }
}
