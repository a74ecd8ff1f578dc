/*
 * Drives the user flow for one view: each request method calls the shared UserModel with an
 * anonymous callback that turns success, exception and failure into view calls. Successful logins
 * set RApplication.userID and save the login result before the view is told. A fetched profile is
 * saved before it is shown. Replies meant only for login screens are sent when the view also
 * implements ILoginView and are otherwise dropped.
 */
package com.alvavex.readerlib.user;

import android.app.Activity;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.login.bean.NationInfo;
import com.alvavex.readerlib.util.ToastUtil;

import java.util.List;

import rx.Subscriber;

public class UserPresenter implements UserContract.IPresenter {

    private final String TAG = UserPresenter.class.getName();
    private UserContract.IView mUserView;
    private UserModel mUserModel;

    /**
     * A null view is rejected at once, since the callbacks below call the view without checking.
     * The model is the shared singleton, so all presenters use the same instance.
     */
    public UserPresenter(UserContract.IView userView) {

        if (null == userView) {
            throw new IllegalArgumentException(UserPresenter.class.getName()
                    + ".UserPresenter(Context context,UserContract.IView userView)参数不能为空！");
        }
        mUserView = userView;
        mUserModel = UserModel.getInstance();
    }

    @Override
    public void loginByAuth(String sign, String uid, String uname, int userSource) {
        mUserModel.loginByAuth(sign, uid, uname, userSource, new OnRequestCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult entities) {
                // The global id and the stored result are updated before the view hears of
                // success, so the view can already read them when handling true.
                RApplication.userID = entities.userId;
                mUserModel.saveLoginResult(entities);
                mUserView.loginResult(true);
            }

            @Override
            public void onException(Throwable throwable) {
                mUserView.loginResult(false);
            }

            @Override
            public void onFailed(int returnCode, String returnMsg) {
                YLLog.d(TAG, "returnCode：" + returnCode +
                        "returnMsg：" + returnMsg);
                mUserView.loginResult(false);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getUserInfo() {
        mUserModel.getUserInfo(new OnRequestCallback<User>() {
            @Override
            public void onSuccess(User entities) {
                // The profile is saved before the view shows it, so getLocalUserInfo returns the
                // new data from then on.
                mUserModel.saveUserInfo(entities);
                mUserView.showUserInfo(entities);
            }

            @Override
            public void onException(Throwable throwable) {
                mUserView.showUserInfoExecption(throwable);
            }

            @Override
            public void onFailed(int returnCode, String returnMsg) {
                mUserView.showUserInfoFailed(returnCode, returnMsg);
                YLLog.d(TAG, "returnCode：" + returnCode +
                        "returnMsg：" + returnMsg);
                // 未登录
                if (returnCode == 61019) {
                    // For this return code the view receives two calls: showUserInfoFailed above
                    // and this loginResult(false).
                    mUserView.loginResult(false);
                }
            }

            @Override
            public void onFinish() {
                mUserView.showUserInfoFinish();
            }
        });
    }

    @Override
    public void getNationList() {
        mUserModel.getNationList(new Subscriber<List<NationInfo>>() {
            @Override
            public void onCompleted() {
                YLLog.d(TAG, "获取国家列表完成");
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged and a connection failure message is shown to the user.
                if (e != null) {
                    YLLog.d(TAG,e.getMessage());
                }
                ToastUtil.show(R.string.connect_fail, null);
            }

            @Override
            public void onNext(List<NationInfo> nationInfos) {
                // Views that are not ILoginView get no country list, though onCompleted and
                // onError still log or toast.
                if (mUserView instanceof UserContract.ILoginView) {
                    ((UserContract.ILoginView) mUserView).showNationList(nationInfos);
                }
            }
        });
    }

    @Override
    public void sendVerifCode(String langId, String operate, String registerName) {
        mUserModel.sendVerifCode(langId, operate, registerName, new OnRequestCallback<String>() {
            @Override
            public void onSuccess(String entities) {
                // On success the string the server returns is passed on as the message text.
                if (mUserView instanceof UserContract.ILoginView) {
                    ((UserContract.ILoginView) mUserView).responeVerifCode(true, entities);
                }

            }

            @Override
            public void onException(Throwable throwable) {
                // A network exception shows the generic connection failure text, while a server
                // failure below passes the server's own message.
                if (mUserView instanceof UserContract.ILoginView) {
                    ((UserContract.ILoginView) mUserView).responeVerifCode(false, UIUtils.getString(R.string.connect_fail));
                }
            }

            @Override
            public void onFailed(int returnCode, String returnMsg) {
                if (mUserView instanceof UserContract.ILoginView) {
                    ((UserContract.ILoginView) mUserView).responeVerifCode(false, returnMsg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void loginByVerifCode(String isAgreeProtocol, String langId, String loginName, String verifCode) {
        mUserModel.loginByVerifCode(isAgreeProtocol, langId, loginName, verifCode, new OnRequestCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult entities) {
                RApplication.userID = entities.userId;
                mUserModel.saveLoginResult(entities);
                mUserView.loginResult(true);
            }

            @Override
            public void onException(Throwable throwable) {
                // Exceptions toast before notifying the view, while failures below notify first
                // and toast the server message after.
                ToastUtil.show(R.string.connect_fail, null);
                mUserView.loginResult(false);
            }

            @Override
            public void onFailed(int returnCode, String returnMsg) {
                YLLog.d(TAG, "returnCode：" + returnCode + "returnMsg：" + returnMsg);
                mUserView.loginResult(false);
                ToastUtil.show(returnMsg, null);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    @Override
    public void loginByWechat(Activity activity) {
        // Only starts the WeChat request; no result comes back through this presenter.
        mUserModel.loginByWechat(activity);
    }

    public void removeLoginResult(){
        // Also resets RApplication.userID to 0, not just the stored login result.
        mUserModel.removeLoginResult();
    }

    /**
     * 获取本地用户信息
     */
    public User getLocalUserInfo(){
        return mUserModel.getLocalUserInfo();
    }
}
