/*
 * Groups the interfaces for the user login and profile flow: a view receives results, a model
 * performs the requests and reports them through callbacks, and a presenter takes view requests,
 * calls the model and forwards outcomes to the view. The login view adds the country list and SMS
 * code replies on top of the basic view.
 */
package com.alvavex.readerlib.user;

import android.app.Activity;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.login.bean.NationInfo;

import java.util.List;

import rx.Subscriber;

public class UserContract extends BaseContract {
    /**
     * Basic view contract: profile results arrive through the first four methods, while the two
     * result methods below carry only a success flag.
     */
    public interface IView extends IBaseView {
        /**
         * 显示用户信息
         */
        void showUserInfo(User userInfo);

        /**
         * 显示用户信息异常
         */
        void showUserInfoExecption(Throwable e);

        /**
         * 显示用户信息失败
         */
        void showUserInfoFailed(int returnCode, String returnMsg);

        /**
         * 显示个人信息完成
         */
        void showUserInfoFinish();

        /**
         * Receives false as well as true; in UserPresenter a profile request rejected as not
         * logged in also ends up here with false.
         */
        void loginResult(boolean loginSuc);

        void logOutResult(boolean logoutSuc);

    }

    /**
     * Views that also implement this interface get the country list and verification code replies;
     * UserPresenter skips those calls for a view that is only an IView.
     */
    public interface ILoginView extends IView {

        /**
         * 显示国家列表
         */
        void showNationList(List<NationInfo> nationInfos);

        /**
         * 短信验证码回调
         * @param showMessage 提示信息
         */
        void responeVerifCode(boolean isSuccess, String showMessage);

    }

    /**
     * Model side: every request takes a callback for its result, except getNationList, which takes
     * an RxJava Subscriber, and the two Activity methods, which take no callback and return
     * nothing.
     */
    public interface IModel extends IBaseModel {
        /**
         * 第三方登录
         * @param uname         用户名
         * @param userSource    用户来源，TYPE_COOOLPAD-Coolpad用户, TYPE_IREADER-掌阅用户，TYPE_QQ-QQ用户，TYPE_SINA-新浪微博用户，TYPE_WECHAT-微信用户。
         *                      微信传5
         */
        void loginByAuth(
                String sign, String uid, String uname, int userSource, OnRequestCallback<LoginResult> subscriber);

        /**
         * 获取用户信息
         */
        void getUserInfo(OnRequestCallback<User> subscriber);

        /**
         * 获取国家列表
         */
        void getNationList(Subscriber<List<NationInfo>> subscriber);

        /**
         * 获取手机验证码
         */
        void sendVerifCode(String langId, String operate, String registerName, OnRequestCallback<String> subscriber);

        /**
         * 手机验证码登录
         */
        void loginByVerifCode(
                String isAgreeProtocol, String langId, String loginName, String verifCode, OnRequestCallback<LoginResult> subscriber);

        /**
         * 微信登录
         */
        void loginByWechat(Activity mContext);

        /**
         * 进入用户登录页面
         */
        void login(Activity mContext);

    }

    /**
     * Presenter side: the methods mirror the model requests without callback parameters, since the
     * presenter supplies its own callbacks and pushes results to the view.
     */
    public interface IPresenter {
        /**
         * 第三方登录
         * @param uname         用户名
         * @param userSource    用户来源，UserModel.TYPE_COOOLPAD-Coolpad用户, UserModel.TYPE_IREADER-掌阅用户，
         *                      UserModel.TYPE_QQ-QQ用户，UserModel.TYPE_SINA-新浪微博用户，UserModel.TYPE_WECHAT-微信用户。
         *                      微信传5
         */
        void loginByAuth(String sign, String uid, String uname, int userSource);

        /**
         * 获取用户信息
         */
        void getUserInfo();

        /**
         * 获取国家列表
         */
        void getNationList();

        /**
         * 获取手机验证码
         */
        void sendVerifCode(String langId, String operate, String registerName);

        /**
         * 手机验证码登录
         */
        void loginByVerifCode(String isAgreeProtocol, String langId, String loginName, String verifCode);

        /**
         * 微信登录
         */
        void loginByWechat(Activity activity);

    }
}
