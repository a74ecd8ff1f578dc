/*
 * Declares the instant book-recommendation flow. The presenter takes an imei and a key, and the
 * model sends them and reports through an OnRequestCallback of CurrentRecomBean. The view receives
 * the bean, an exception, a coded failure or a finish signal.
 */
package com.alvavex.readerlib.httprequest.currentrecommend;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.CurrentRecomBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * 即时推荐书籍MVP
 */

public class CurrentRecomContract {

    public interface IPresenter {
        void getCurrentRecom(String imei, String key);
    }

    public interface IView extends IBaseView {
        /**
         * 显示书籍列表
         * @param currentRecomBean
         */
        void showCurrentRecom(CurrentRecomBean currentRecomBean);

        /**
         * 获取即时推荐时出现异常
         * @param throwable
         */
        void onCurrentRecomException(Throwable throwable);

        /**
         * 获取即时推荐时出现错误
         * @param code
         * @param msg
         */
        void onCurrentRecomFailed(int code, String msg);

        /**
         * 获取数据完毕
         */
        void onCurrentRecomFinish();
    }

    public interface IModel extends IBaseModel{
        /**
         * Both strings reach the request as parameters with the same names.
         */
        void getCurrentRecom(OnRequestCallback<CurrentRecomBean> subscriber, String imei, String key);
    }
}
