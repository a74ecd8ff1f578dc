/*
 * Base presenter holding an RxManager whose clear() runs in onDestroy, plus a public context field
 * that subclasses must assign themselves.
 */
package com.alvavex.lib.mvp;

import android.content.Context;

import com.alvavex.lib.rxjava.RxManager;

public class BasePresenter {
    public RxManager mRxManager = new RxManager();
    public Context context;

    /**
     * 取消注册,以避免内存泄露
     */
    public void onDestroy(){
        mRxManager.clear();
    }
}
