/*
 * Forwards to the web page screen with the user's token added to the URL. The URL, title and JS
 * flag come from the intent in init. loadData either forwards at once when a local token exists,
 * or starts login. onActivityResult retries the forward after a login returns with request code
 * 241 and result code 242, and finishes in every case.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.alvavex.lib.ui.BaseActivity;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.ReaderJumpManager;

/**
 * 类描述：锁屏界面的webview界面
 */
public class LockScreenWebViewActivity extends BaseActivity {
    private String mUrl;
    private String mTitle;
    /**
     * Passed through unchanged to the web activity.
     */
    private boolean isJSCommunication;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }
    @Override
    protected int setView() {
        return R.layout.activity_lock_screen_web_view;
    }

    @Override
    protected void configViews() {

    }

    @Override
    protected void init() {
        // Extras are read in init so they are set before loadData uses them.
        mUrl = getIntent().getStringExtra("INTENT_FLAG_STR9");
        mTitle = getIntent().getStringExtra("INTENT_FLAG_STR8");
        isJSCommunication = getIntent().getBooleanExtra("INTENT_FLAG_STR10", false);
    }

    @Override
    protected void loadData() {
        String localToken = UserModel.getInstance().getLocalToken();
        if (!TextUtils.isEmpty(localToken)) {
            jumpToWebActivity();
        } else {
            //用户登录
            UserModel.getInstance().login(this);
        }
    }

    /**
     * webview拼接token并跳转至Webview界面
     */
    private void jumpToWebActivity() {
        // Appends the token as a query parameter, using "&" if the URL already has a query. For
        // example, "a/b" becomes "a/b?token=T" and "a/b?x=1" becomes "a/b?x=1&token=T". With an
        // empty URL nothing is opened and this method does not finish.
        String token = "token=" + UserModel.getInstance().getLocalToken();
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.contains("?")) {
                mUrl = mUrl + "&";
            } else {
                mUrl = mUrl + "?";
            }
            mUrl = mUrl + token;
            ReaderJumpManager.jumpToWebActivity(this, mUrl,mTitle,isJSCommunication);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功返回
        if (requestCode == 241 && resultCode == 242){
            String localToken = UserModel.getInstance().getLocalToken();
            if (!TextUtils.isEmpty(localToken)) {
                jumpToWebActivity();
            }
        }
        // Finishes whatever the result, so a cancelled or failed login closes this screen as well.
        finish();
    }
}
