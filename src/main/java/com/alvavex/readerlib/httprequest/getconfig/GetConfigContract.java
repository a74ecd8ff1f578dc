/*
 * Declares the MVP contract for fetching network configuration. The model receives the last fetch
 * time along with an RxJava subscriber, and the view gets config, completion and error callbacks.
 */
package com.alvavex.readerlib.httprequest.getconfig;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.NetworkConfig;

import rx.Subscriber;

/**
 * 获取配置
 */

public class GetConfigContract {
    public interface IView extends IBaseView {
        void showConfig(NetworkConfig networkConfig);
        void onGetConfigCompleted();
        void onGetConfigError(Throwable e);
    }

    public interface IPresenter{
        void getConfig();
    }

    public interface IModel extends IBaseModel {
        void getConfig(Subscriber<NetworkConfig> mSubscriber, long lastGetTime);
    }
}
