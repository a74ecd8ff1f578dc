package com.alvavex.readerlib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.event.WxPayEvent;
import com.alvavex.readerlib.view.LoadingDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay callback screen. Posts the result as a WxPayEvent, which the paying screens
 * (OpenVIPActivity, BuyCardActivity, BuyBookActivity) receive, then closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = WXPayEntryActivity.class.getName();
    // The same app ID that PayModel registers before sending the PayReq.
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI mWxApi;
    /**
     * The pay reply, kept until onDestroy. Null while no pay reply has come.
     */
    private Boolean mPayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(RApplication.getInstance(), WECHAT_APP_ID, false);
        mWxApi.registerApp(WECHAT_APP_ID);
        // handleIntent returns false when the intent carries no WeChat reply; nothing will call
        // back then, so the screen closes at once.
        if (!mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        YLLog.e(TAG, "onReq(BaseReq baseReq)");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK is a payment; cancel, denial and every other code count as failed, as
            // with a non-9000 Alipay status.
            boolean success = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
            YLLog.d(TAG, "微信支付结果：" + baseResp.errCode + " " + baseResp.errStr);
            if (!success) {
                LoadingDialog.dismissDialog();
            }
            mPayResult = success;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted here rather than in onResp: the paying screens listen only between onStart and
        // onStop, and the screen below this one is started again before this one is destroyed.
        if (mPayResult != null) {
            EventBus.getDefault().post(new WxPayEvent(mPayResult));
        }
    }
}
