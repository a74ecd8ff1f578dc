/*
 * Performs the user account requests over the shared API layer and keeps the login result and the
 * profile on the device as JSON in shared preferences. Callers use a single lazily created
 * instance. Network methods build a string map, wrap it in a request body and subscribe the
 * caller's callback to the service call. The local helpers read, write and remove the stored
 * entries under the keys in UserConstants. WeChat login instead checks for the client and sends an
 * authorization request through the WeChat SDK, returning no result itself.
 */
package com.alvavex.readerlib.user;

import android.app.Activity;
import android.text.TextUtils;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.login.bean.NationInfo;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class UserModel extends ApiModel implements UserContract.IModel {

    private final String TAG = UserModel.class.getName();

    /**
     * Values for the userSource parameter of loginByAuth; the int is sent as its decimal string,
     * so TYPE_WECHAT goes out as "5".
     */
    public static final int TYPE_COOOLPAD = 1;
    public static final int TYPE_IREADER = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_SINA = 4;
    public static final int TYPE_WECHAT = 5;

    private static UserModel instance;
    private IWXAPI mWxApi;
    private String WECHAT_APP_KEY;
    private UserModel() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is private, so this is the only way to obtain one.
     */
    public static UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    @Override
    public void loginByAuth(String sign, String uid, String uname, int userSource,  OnRequestCallback<LoginResult> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("sign", sign);
        params.put("uid", uid);
        params.put("uname", uname);
        params.put("userSource", String.valueOf(userSource));
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService(true).login(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getUserInfo(OnRequestCallback<User> subscriber) {
        Observable observable = providesApiService().getUserInfo();
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getNationList(Subscriber<List<NationInfo>> subscriber) {
        Observable observable = providesApiService().getNationList();
        // Only the country list passes through filterStatus before subscribing, and it takes a
        // plain Subscriber rather than an OnRequestCallback.
        observable = filterStatus(observable);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void sendVerifCode(String langId, String operate, String registerName, OnRequestCallback<String> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("langId", langId);
        params.put("operate", operate);
        params.put("registerName", registerName);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().sendVerifCode(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void loginByVerifCode(String isAgreeProtocol, String langId, String loginName, String verifCode, OnRequestCallback<LoginResult> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("isAgreeProtocol", isAgreeProtocol);
        params.put("langId", langId);
        params.put("loginName", loginName);
        params.put("verifCode", verifCode);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().loginByVerifCode(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void loginByWechat(final Activity mContext) {
        // When the WeChat client is not installed, the loading dialog is closed, a failure toast
        // is posted 500 ms later, and the method returns without sending anything.
        if(!CommonUtils.isClientAvilible(mContext, "com.tencent.mm")){
            LoadingDialog.dismissDialog();
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(com.alvavex.readerlib.R.string.connect_wechat_fail,null,true);
                }
            },500);
            return;
        }
        // The SDK handle is built and registered once, on the first WeChat login, with an app key
        // chosen by the app's package name; later calls reuse it.
        if (mWxApi == null) {
            //不同app需要不同的APP key
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
                WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID_BREADER";
            }else {
                WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
            }
            mWxApi = WXAPIFactory.createWXAPI(mContext, WECHAT_APP_KEY, false);
            mWxApi.registerApp(WECHAT_APP_KEY);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        // Sending the request is the last step; this method returns no login outcome and reports
        // none to a callback.
        mWxApi.sendReq(req);
    }

    /**
     * 进入用户登录页面
     */
    @Override
    public void login(final Activity mContext) {
            ReaderJumpManager.jumpToLoginActivity(mContext);
    }

    /**
     * 获取本地登录成功后的结果
     */
    public LoginResult getLocalLoginResult() {
        String sharedJson = SharedPreferencesHelper.getSharedString(UserConstants.LOGIN_RESULT);
        LoginResult loginResult = null;
        // Returns null when nothing is stored or the stored string is empty.
        if (!TextUtils.isEmpty(sharedJson)) {
            loginResult = mGson.fromJson(sharedJson, LoginResult.class);
        }
        return loginResult;
    }

    /**
     * 保存登录成功后的结果
     */
    public void saveLoginResult(LoginResult loginResult) {
        // A null result is ignored, so the previously saved value stays in place.
        if (null != loginResult) {
            String json = mGson.toJson(loginResult);
            SharedPreferencesHelper.setSharedString(UserConstants.LOGIN_RESULT, json);
        }
    }

    /**
     * 删除本地登录结果
     */
    public void removeLoginResult() {
        // Clears the in-memory user id as well as the stored entry, so RApplication.userID and
        // getLocalUserId both give 0 afterwards.
        RApplication.userID = 0;
        SharedPreferencesHelper.remove(null, UserConstants.LOGIN_RESULT);
    }

    /**
     * 获取本地token值
     */
    public String getLocalToken() {
        // Returns an empty string when no login result is stored, but a stored result's token is
        // returned as is, even if it is null.
        String token = "";
        LoginResult loginResult = getLocalLoginResult();
        if (loginResult != null) {
            token = loginResult.token;
        }
        return token;
    }

    /**
     * 获取uid
     */
    public long getLocalUserId() {
        // Zero means no login result is stored.
        long uid = 0;
        LoginResult loginResult = getLocalLoginResult();
        if (loginResult != null) {
            uid = loginResult.userId;
        }
        return uid;
    }

    public void saveUserInfo(User user) {
        if (null != user) {
            String userInfo = mGson.toJson(user);
            SharedPreferencesHelper.setSharedString(UserConstants.USER_INFO, userInfo);
        }
    }

    public User getLocalUserInfo() {
        User userInfo = null;
        String json = SharedPreferencesHelper.getSharedString(UserConstants.USER_INFO);
        if (!TextUtils.isEmpty(json)) {
            userInfo = mGson.fromJson(json, User.class);
        }
        return userInfo;
    }

    public void removeLocalUserInfo() {
        SharedPreferencesHelper.remove(null, UserConstants.USER_INFO);
    }

    /**
     * 兼容旧版json到新版本token
     */
    public void compatibleUserInfo() {
        // Copies the user id and token from a stored profile into a fresh login result and saves
        // it, overwriting any existing one. Nothing happens if there is no profile or its token is
        // empty.
        User user = getLocalUserInfo();
        if (null != user && !TextUtils.isEmpty(user.token)) {
            LoginResult result = new LoginResult();
            result.userId = user.userId;
            result.token = user.token;
            saveLoginResult(result);
        }
    }

    /**
     * Preference keys; the stored key strings must stay unchanged, or entries saved earlier are no
     * longer found.
     */
    public interface UserConstants {
        String LOGIN_RESULT = "LOGIN_RESULT";

        String USER_INFO = "CY_USER_INFO";

        String AUTH_CODE = "AUTH_CODE";
    }
}
