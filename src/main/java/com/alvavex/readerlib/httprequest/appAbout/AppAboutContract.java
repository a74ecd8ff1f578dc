/*
 * Declares the roles for loading app information. The model delivers an AppInfo to an RxJava
 * Subscriber, and the presenter passes it to the view's showAppInfo.
 */
package com.alvavex.readerlib.httprequest.appAbout;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.AppInfo;

import rx.Subscriber;

public class AppAboutContract {

    public interface IView extends IBaseView {

        void showAppInfo(AppInfo appInfo);
    }

    public interface IModel extends IBaseModel {
        void getAppInfo(Subscriber<AppInfo> subscriber);

    }

    public interface IPresenter {
        void getAppInfo();
    }
}
