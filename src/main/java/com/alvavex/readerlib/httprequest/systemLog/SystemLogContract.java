/*
 * Declares the MVP contract for uploading a log file. The model sends the file with its metadata
 * and reports through an OnRequestCallback. The view exposes separate outcomes for a result
 * string, a failure and an exception.
 */
package com.alvavex.readerlib.httprequest.systemLog;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.io.File;

public class SystemLogContract {

    public interface IModel extends IBaseModel {
        /**
         * 提交日志
         */
        void putFile(OnRequestCallback<String> subscriber, String token, File file, String imei, String key, int logType, String proType, String sysVersion, long timestamp, int upType);
    }

    public interface IView extends IBaseView {
        /**
         * 提交日志
         * @param result
         */
        void showResult(String result);

        /**
         * showFailed and showException carry no detail; the presenter logs the message instead.
         */
        void showFailed();

        void showException();
    }

    public interface IPresenter {
        /**
         * 提交日志
         */
        void putFile(String token, File file, String imei, String key, int logType, String proType, String sysVersion, long timestamp, int upType);
    }
}
