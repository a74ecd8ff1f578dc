/*
 * Abstract activity base that fixes the creation sequence for subclasses: register with
 * AppManager, run preCreate, inflate the layout from setView, bind views with ButterKnife, then
 * call configViews, init and loadData in that order. Every startActivity variant is routed through
 * checkSource, which, once setVerifySource(true) is called, lets through only intents carrying the
 * flag that BaseJumpManager sets. Rx subscriptions made through toSubscribe are collected in one
 * RxManager and cleared in onDestroy. It also forwards resume and pause to the analysis class, and
 * offers helpers for thread pools and status bar visibility.
 */
package com.alvavex.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.alvavex.lib.AppManager;
import com.alvavex.lib.R;
import com.alvavex.lib.rxjava.RxManager;
import com.alvavex.lib.util.StatusBarCompat;
import com.alvavex.lib.util.ThreadTask;
import com.coolyota.analysis.CYAnalysis;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getName();

    /**
     * Defaults to false, so checkSource passes every intent until a subclass calls
     * setVerifySource(true).
     */
    private boolean isVerifySource = false;

    public boolean isChildPageUpdate = false;

    private RxManager mRxManager = new RxManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, and onDestroy removes the same instance, so
        // the two calls stay paired.
        AppManager.getAppManager().addActivity(this);//注册到AppManager，统一管理Activity
        // Runs before super.onCreate and before any layout exists, so overrides must not touch
        // views; the default tints the status bar black.
        preCreate();
        super.onCreate(savedInstanceState);
        setContentView(setView());
        transparent19and20();
        // Binding must come after setContentView, otherwise the annotated views are not yet in the
        // hierarchy to be found.
        ButterKnife.bind(this);
        configViews();
        init();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here stops toSubscribe callbacks from reaching the main thread after the
        // activity is gone.
        mRxManager.clear();
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * onCreate的预操作
     */
    protected void preCreate() {
        StatusBarCompat.compat(this, getResources().getColor(R.color.black));
    }

    /**
     * 配置布局和绑定控件
     *
     * @return 返回的是布局文件
     */
    protected abstract int setView();

    /**
     * 配置控件之后的所有操作
     */
    protected abstract void configViews();

    protected abstract void init();

    protected abstract void loadData();

    /**
     * 验证来源后再启动Activity
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        if (checkSource(intent)) {
            super.startActivity(intent);
        }
    }

    /**
     * 验证来源后再启动Activity
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (checkSource(intent)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 验证来源后再启动Activity
     *
     * @param child
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        if (checkSource(intent)) {
            super.startActivityFromChild(child, intent, requestCode);
        }
    }

    /**
     * 验证来源后再启动Activity，来源不正确时返回false
     *
     * @param intent
     * @param requestCode
     * @return
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (checkSource(intent)) {
            return super.startActivityIfNeeded(intent, requestCode);
        }
        // A rejected intent returns false, the same result the caller sees when no activity was
        // started.
        return false;
    }

    /**
     * 验证启动来源，是否正确的通过JumpManager跳转
     *
     * @param intent
     * @return
     */
    private boolean checkSource(Intent intent) {
            // The key matches BaseJumpManager.INTENT_FLAG_VERIFY_SOURCE; with verification on, an
            // intent built with a plain new Intent lacks it, getBooleanExtra returns the default
            // false, and the launch is dropped after logging.
            if (isVerifySource) {
                boolean verifySource = intent.getBooleanExtra("INTENT_FLAG_VERIFY_SOURCE", false);
                if (!verifySource) {
                    Log.e(TAG, "activity启动来源不正确，请使用ActivityJumpManager或者startActivity之前调用setVerifySource(false)");
                }
                return verifySource;
            }

        return true;
    }

    /**
     * 4.4系统下设置状态栏透明
     */
    protected void transparent19and20() {
        // Only API 19 and 20 get the translucent flag; 21 and above are left unchanged.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 是否验证启动来源，默认为false
     *
     * @param needVerify
     */
    public void setVerifySource(boolean needVerify) {
        isVerifySource = needVerify;
    }


    /**
     * 用于数据库线程池
     *
     * @param runnable
     */
    public void executeDBThread(Runnable runnable, int priority) {
        // The priority is passed unchanged to ThreadTask; its meaning is defined there.
        ThreadTask.getInstance().executorDBThread(runnable, priority);
    }

    /**
     * 用于其他线程池
     *
     * @param runnable
     */
    public void executeOtherThread(Runnable runnable, int priority) {
        ThreadTask.getInstance().executorOtherThread(runnable, priority);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CYAnalysis.onResume(this, this.getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CYAnalysis.onPause(this);
    }

    /**
     * 配置Rxjava
     *
     * @param observable
     * @param action1
     * @param <T>
     */
    protected <T> void toSubscribe(Observable<T> observable, Action1<T> action1) {
        // Subscription and unsubscription both happen on io threads, and action1 is always invoked
        // on the main thread, until onDestroy unsubscribes it.
        mRxManager.add(observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1));
    }

    /**
     * 获取Activity的根布局
     * @param activity
     * @return
     */
    protected View getRootView(Activity activity) {
        // The content frame's first child is the root inflated from setView; before setContentView
        // it has no children and this returns null.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 隐藏顶部状态栏
     */
    protected void hideStatusBar(){
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR sets only the fullscreen bit, leaving other window flags intact; setAttributes is
        // needed for the change to take effect.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }
    /**
     * 显示顶部状态栏
     */
    protected void showStatusBar(){
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // AND with the complement clears just the fullscreen bit, undoing hideStatusBar without
        // disturbing other flags.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

}
