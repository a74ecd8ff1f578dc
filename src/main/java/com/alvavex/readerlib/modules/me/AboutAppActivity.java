/*
 * Shows the app's about screen: a title bar with a back button, the app name with its installed
 * version, fixed contact texts, and three entries that open the service agreement page, the
 * privacy page and the user explanation screen. The screen is built through overridden
 * RBaseActivity hooks. configViews looks up every view, and init and loadData then use those
 * references, so configViews has to run before them.
 */
package com.alvavex.readerlib.modules.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;

public class AboutAppActivity extends RBaseActivity {
    /**
     * 标题栏返回相关控件
     */
    private TextView titleBack;
    /**
     * 标题栏标题
     */
    private TextView titleName;

    private TextView tvAboutVersion;

    private TextView tvAboutUserExplain;

    private TextView tvAboutPrivacyProtect;

    private TextView tvAboutServiceContract;

    private TextView tvAboutWechat;

    private TextView tvAboutQQ;

    private TextView tvASboutWeibo;

    private RelativeLayout rootLayout;


    /**
     * Fixed display texts for the contact rows; they are constants, not localized string
     * resources.
     */
    public static final String ABOUNTQQ_TIP = "示例阅读QQ群：100000000";
    public static final String ABOUTQQ = "客服热线：4000000000";
    public static final String ABOUTWECHAT = "微信公众号：示例阅读";
    /**
     * Both web pages are addressed relative to the application's base URL, so they follow whatever
     * host RApplication points at.
     */
    public static final String SERVICE_AGREEMENT = RApplication.BASE_URL + "webApp/guide_gk/agreement.html";
    public static final String PRIVACY_STATEMENT = RApplication.BASE_URL + "webApp/guide_gk/privacy.html";

    @Override
    protected void preCreate() {
        super.preCreate();
        // The layout supplies its own title bar, so the action bar is hidden; clearing the window
        // background leaves no extra background drawn beneath the layout.
        getSupportActionBar().hide();  //隐藏标题栏
        getWindow().setBackgroundDrawable(null);
    }



    @Override
    protected int setView() {
        return R.layout.activity_about_app;
    }


    @Override
    protected void configViews() {
        titleBack = (TextView) findViewById(R.id.base_title_back);
        titleName = (TextView) findViewById(R.id.base_title_name);
        tvAboutVersion = (TextView) findViewById(R.id.tv_about_version);
        tvAboutUserExplain = (TextView) findViewById(R.id.tv_about_user_explain);
        tvAboutPrivacyProtect = (TextView) findViewById(R.id.tv_about_privacy_protect);
        tvAboutServiceContract = (TextView) findViewById(R.id.tv_about_service_contract);
        tvAboutWechat = (TextView) findViewById(R.id.tv_about_wechat);
        tvAboutQQ = (TextView) findViewById(R.id.tv_about_qq);
        tvASboutWeibo = (TextView) findViewById(R.id.tv_about_weibo);
        rootLayout = (RelativeLayout) findViewById(R.id.app_about);
    }


    @Override
    protected void init() {
        // The back text just finishes the activity.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        titleName.setText(R.string.user_about_app);
        tvASboutWeibo.setText(ABOUNTQQ_TIP);
        tvAboutQQ.setText(ABOUTQQ);
        tvAboutWechat.setText(ABOUTWECHAT);
        // Shows the app name, a V, then the version name, so a name of Reader with version 2.1
        // gives ReaderV2.1.
        tvAboutVersion.setText(getResources().getString(R.string.user_app_name) + "V"+getVersionName());
        tvAboutServiceContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in the in-app web screen under a fixed Chinese title.
                ReaderJumpManager.jumpToWebActivity(AboutAppActivity.this,SERVICE_AGREEMENT,"服务协议",false);
            }
        });

        tvAboutPrivacyProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderJumpManager.jumpToWebActivity(AboutAppActivity.this,PRIVACY_STATEMENT,"隐私策略",false);
            }
        });

        tvAboutUserExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderJumpManager.jumpToUserExplainActivity(AboutAppActivity.this);
            }
        });
    }

    /**
     * 返回当前程序版本名
     */
    private String getVersionName() {
        String version = null;
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            // Looks up this app's own package with flags 0, which requests no extra details;
            // versionName is the version string declared when the app was built.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         version = packInfo.versionName;
        return version;
    }
}
