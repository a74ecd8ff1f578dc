/*
 * Creates its own AppAboutModel and, on getAppInfo, subscribes with an anonymous Subscriber that
 * hands each AppInfo to the view's showAppInfo.
 */
package com.alvavex.readerlib.httprequest.appAbout;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.AppInfo;

import rx.Subscriber;

public class AppAboutPresenter implements AppAboutContract.IPresenter {
    private final AppAboutContract.IView mAppAboutView;
    private final AppAboutModel mAppAboutModel;

    /**
     * A null view is rejected with IllegalArgumentException before the model is built.
     */
    public AppAboutPresenter(AppAboutContract.IView appAboutView) {
        if(appAboutView == null){
            throw new IllegalArgumentException("appAboutView不能为空！");
        }
        mAppAboutView = appAboutView;
        mAppAboutModel = new AppAboutModel();
    }

    @Override
    public void getAppInfo() {
        mAppAboutModel.getAppInfo(new Subscriber<AppInfo>() {
            @Override
            public void onCompleted() {

            }

            // Errors are only written to the debug log under the tag appInfo; the view gets no
            // call for them.
            @Override
            public void onError(Throwable e) {
                YLLog.d("appInfo",e.getMessage());
            }

            @Override
            public void onNext(AppInfo appInfo) {
                mAppAboutView.showAppInfo(appInfo);
            }
        });
    }
}
