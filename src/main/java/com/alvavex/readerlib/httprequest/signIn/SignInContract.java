/*
 * Declares the sign-in MVP contract. The model fetches SignInInfo and delivers it through an
 * RxJava Subscriber, the view receives it, and the presenter's signIn() links the two.
 */
package com.alvavex.readerlib.httprequest.signIn;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.SignInInfo;

import rx.Subscriber;

public class SignInContract {
    public interface IModel extends IBaseModel {
        /**
         * 签到信息
         * @param subscriber
         */
        void signIn(Subscriber<SignInInfo> subscriber);
    }

    public interface IView extends IBaseView {
        /**
         * 签到信息视图
         *
         * @param signInInfo 签到信息
         */
        void signIn(SignInInfo signInInfo);
    }

    public interface IPresenter {
        /**
         * 签到
         */
        void signIn();
    }
}
