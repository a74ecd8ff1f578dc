/*
 * Declares the roles for uploading a list of LogRequest action-log entries. The model reports
 * through an RxJava Subscriber<String>, and the view hears of success via showLog or failure via
 * uploadFail.
 */
package com.alvavex.readerlib.httprequest.actionLog;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.LogRequest;

import java.util.List;

import rx.Subscriber;

public class ActionLogContract {

    public interface IView extends IBaseView {
        void uploadFail();
        void showLog(String result);
    }

    public interface IModel extends IBaseModel {
        void postLog(Subscriber<String> subscriber, List<LogRequest> params);
    }

    public interface IPresenter {
        void postLog(List<LogRequest> params);
    }
}
