/*
 * Receives the WeChat SDK's replies for login and sharing, and sends each outcome back to the
 * screen that started it. onCreate picks the WeChat app ID from the package name, creates and
 * registers the API object, and hands the launching intent to handleIntent; onNewIntent does the
 * same for later intents, so onResp runs for each reply delivered. onResp reaches the login and
 * share screens through their static instance fields. On a successful share it shows a toast and
 * uploads an action log entry, then closes this activity.
 */
package com.alvavex.readerlib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogContract;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogPresenter;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.ui.ShareActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ShareOperater;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the IWXAPIEventHandler, so handleIntent calls back into onReq or onResp on this
 * object.
 */
public class BaseWXEntryActivity extends Activity implements
        IWXAPIEventHandler {
    private final String TAG = BaseWXEntryActivity.class.getName();
    private IWXAPI mWxApi;
    private String WECHAT_APP_ID;

    /**
     * Compared with baseResp.getType() to tell a login reply from a share reply.
     */
    private final static int RETURN_MSG_TYPE_LOGIN = 1;    //登录
    private final static int RETURN_MSG_TYPE_SHARE = 2;    //分享

    private ActionLogPresenter mActionLogPresenter;

    /**
     * Empty callbacks, so the result of the action log upload is ignored.
     */
    private ActionLogContract.IView actionView = new ActionLogContract.IView() {

        @Override
        public void showLog(String log) {

        }

        @Override
        public void uploadFail() {

        }
    };

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // 根据包名选择微信 AppID
        if ( RConstant.APP_PACKAGE_NAME.equalsIgnoreCase( "com.alvavex.breader" ) )
            WECHAT_APP_ID = "YOUR_WECHAT_APP_ID_BREADER";
        else
            WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

        // Built on the application context rather than this activity; the false argument turns off
        // the SDK's signature check.
        mWxApi = WXAPIFactory.createWXAPI( RApplication.getInstance(), WECHAT_APP_ID, false );

        mWxApi.registerApp( WECHAT_APP_ID );

        // Dispatches the reply carried by the launching intent to onReq or onResp.
        mWxApi.handleIntent( getIntent(), this );

    }

    @Override
    protected void onNewIntent ( Intent intent ) {
        super.onNewIntent( intent );

        // Keeps getIntent() pointing at the newest delivery before that reply is handled.
        setIntent( intent );
        mWxApi.handleIntent( intent, this );

    }

    @Override
    public void onReq ( BaseReq baseReq ) {
        YLLog.e( TAG, "onReq(BaseReq baseReq)" );
    }

    @Override
    public void onResp ( BaseResp baseResp ) {
        switch ( baseResp.errCode ) {
            case BaseResp.ErrCode.ERR_OK:
                // Only the share branches use this message, because the login branch returns
                // before reaching it.
                int result = R.string.toast_share_success;
                switch ( baseResp.getType() ) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // A successful login reply is a SendAuth.Resp, and its code is passed to
                        // the login screen together with true.
                        String code = ( ( SendAuth.Resp ) baseResp ).code;
                        YLLog.e( TAG, "微信登录成功" );
                        if ( LoginActivity.instance != null ) {
                            LoginActivity.instance.onWechatAuthLogin( true, code );
                            // This activity is closed here only when a login screen exists, and
                            // the return skips the finish at the end of onResp.
                            finish();
                        }
                        return;

                    // Share replies fall through to default, so every successful reply other than
                    // login is treated as a finished share.
                    case RETURN_MSG_TYPE_SHARE:

                    default:
                        if ( ShareActivity.instance != null ) {
                            ShareActivity.instance.setResult( Activity.RESULT_OK );
                            ShareActivity.instance.finish();
                        }
                        userActionCollection();
                        ToastUtil.show( getResources().getString( result ), null );
                        finish();
                        return;
                }

            // A cancelled share is only logged; any other cancelled type counts as a cancelled
            // login and reports false with no code.
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                LoadingDialog.dismissDialog();

                if ( RETURN_MSG_TYPE_SHARE == baseResp.getType() ) {
                    YLLog.e( TAG, "微信分享失败" );
                } else {
                    YLLog.e( TAG, "微信登录取消" );
                    if ( LoginActivity.instance != null ) {
                        LoginActivity.instance.onWechatAuthLogin( false, null );
                    }
                }

                break;
            // Denied authorization and any other error code only dismiss the loading dialog before
            // the finish below.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                LoadingDialog.dismissDialog();

                break;


            default:

                LoadingDialog.dismissDialog();

                break;
        }

        finish();
    }

    /**
     * Sends one action log entry built from the state held by ShareOperater, and sends nothing
     * when getShareType() is 0 or less; for example, a share type of 2 becomes channel 2 with
     * logType 3.
     */
    private void userActionCollection () {
        int shareType = ShareOperater.newInstance().getShareType();
        if ( shareType > 0 ) {
            mActionLogPresenter = new ActionLogPresenter( actionView );
            List< LogRequest > logRequests = new ArrayList<>();
            LogRequest logRequest = new LogRequest();
            logRequest.userId = RApplication.userID;
            logRequest.bookId = ShareOperater.newInstance().getShareBookId();
            logRequest.startTime =  System.currentTimeMillis();
            logRequest.chapterId = ShareOperater.newInstance().getChapterId();
            logRequest.logType = 3;
            logRequest.channel = shareType;
            logRequests.add(logRequest);

            mActionLogPresenter.postLog(logRequests);
        }
    }
}
