/*
 * Gives every reader screen the same setup: font scale is reset to defaults before creation and on
 * each configuration change, a static field tracks the current screen, and a broadcast receiver
 * can close all screens. Most display work is split by the package-name check. When it passes, the
 * screen drives Epd refreshes and reloads the current user id into RApplication.userID on resume.
 * Otherwise it sets a translucent status bar, pads the root view, and applies a background.
 * Subclasses set the isCustomBgRes and isNormalStatusBar flags through their setters, which must
 * run before onCreate reads them.
 */
package com.alvavex.readerlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alvavex.lib.AppManager;
import com.alvavex.lib.ui.BaseActivity;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.yotadevices.sdk.Epd;

/**
 * Abstract base for reader screens. Several steps run only when BaseConstant.APP_PACKAGE_NAME
 * equals "com.alvavex.breader", ignoring case, so the same class serves two builds.
 */
public abstract class RBaseActivity extends BaseActivity {


    public static RBaseActivity instance;
    /**
     * Starts true and is cleared after the first full Epd refresh, so onResume refreshes only
     * once; later returns to the screen are refreshed in onRestart instead.
     */
    private boolean isResume = true;
    private boolean isCustomBgRes = false;
    private boolean isNormalStatusBar = false;

    @Override
    protected void preCreate() {
        super.preCreate();
        keepFontSize(this);
        if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
            Intent intent = getIntent();
            boolean isFromFlBookrack = intent.getBooleanExtra("INTENT_FLAG_IS_FROM_FLBOOKBACK", false);
            // When the screen was opened with this extra set, it passes its own class name to
            // finishOtherActivity.
            if (isFromFlBookrack){
                String className = intent.getComponent().getClassName();
                AppManager.getAppManager().finishOtherActivity(className);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created or resumed screen. onDestroy clears it only while it
        // still refers to the screen being destroyed, so getInstance() can return null.
        instance = this;
        if("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)){
            // isChildPageUpdate is inherited from BaseActivity; when it is false, the root view
            // gets Epd update mode 0.
            if (!isChildPageUpdate) {
                Epd.setUpdateMode(getRootView(this), 0);
            }
        }else{
            // The translucent status bar lets content draw under the bar, so the root view is
            // padded at the top by the status bar height to keep it visible.
            if (!isNormalStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                setLayoutPadding();
            }
        }

        // The default background applies only if the subclass did not opt out with
        // setCustomBgRes(true); setRootViewBgRes itself does nothing when the package check
        // passes.
        if (!isCustomBgRes) {
            setRootViewBgRes(R.mipmap.read_background);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        if("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)){
            if (isResume) {
                Epd.fullUpdate(getRootView(this), true);
                isResume = false;
            }
            // ReaderModel's bookmark, note and chapter queries filter by RApplication.userID, so
            // the value is refreshed here on each resume.
            RApplication.userID = UserModel.getInstance().getLocalUserId();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)){
            Epd.fullUpdate(getRootView(this), true);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have set instance in its onCreate or onResume, so the field
        // is cleared only if it still points to this screen.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        FrescoUtil.clearMemoryCaches();
    }

    public static RBaseActivity getInstance() {
        return instance;
    }

    /**
     * If fontScale is anything other than 1.0, for example 1.3, the resources get a fresh default
     * Configuration. That resets every other field as well, not only the font scale.
     */
    void keepFontSize(Context context){
        if (context != null) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            if(config.fontScale != 1.0f){
                Configuration newConfig = new Configuration();
                newConfig.setToDefaults();
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        keepFontSize(this);
        // The incoming configuration is also reset to defaults before the superclass sees it, so a
        // changed system font scale does not reach it.
        newConfig.setToDefaults();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so each visible period registers
        // exactly once. unregisterReceiver throws if the receiver was not registered.
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mHomeKeyReceiver);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; only that
            // level triggers a GC request.
            case TRIM_MEMORY_UI_HIDDEN:
                System.gc();
                break;
            default:
                break;
        }
    }

    protected void setRootViewBgRes(int resid) {
        if(!"com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
            getRootView(this).setBackgroundResource(resid);
        }
    }

    protected void setCustomBgRes(boolean isCustomBgRes) {
        this.isCustomBgRes = isCustomBgRes;
    }

    private void setLayoutPadding(){
        getRootView(this).setPadding(0, UIUtils.getStatusBarHeight(),0,0);
    }


    protected void setNormalStatusBar(boolean isNormalStatusBar) {
        this.isNormalStatusBar = isNormalStatusBar;
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. Only the value "homekeyepd" finishes
     * every activity through AppManager; any other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekeyepd".equals(reason)) {
                AppManager.getAppManager().finishAllActivity();
                YLLog.d("AppExit", "按Home键，关闭BReader");
            }
        }
    };
}
