/*
 * Sends a log upload through SystemLogModel and maps each callback outcome onto the view. Success
 * passes the server string to showResult. A failure calls showFailed and an exception calls
 * showException, and both also log the message.
 */
package com.alvavex.readerlib.httprequest.systemLog;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.io.File;

public class SystemLogPresenter implements SystemLogContract.IPresenter {

    private final SystemLogContract.IView mSystemLogView;
    private final SystemLogModel mSystemLogModel;
    /**
     * 上传日志
     * @param systemLog
     */
    public SystemLogPresenter(SystemLogContract.IView systemLog) {
        // A null view is refused up front, so the callbacks below can call it without null checks.
        if (systemLog == null) {
            throw new IllegalArgumentException("systemLogView不能为空！");
        }
        this.mSystemLogView = systemLog;
        mSystemLogModel = new SystemLogModel();
    }

    @Override
    public void putFile(String token, File file, String imei, String key, int logType, String proType, String sysVersion, long timestamp, int upType) {
        // The arguments reach the model unchanged, and each upload gets its own new callback.
        mSystemLogModel.putFile(new OnRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mSystemLogView.showResult(s);
            }

            @Override
            public void onException(Throwable e) {
                mSystemLogView.showException();
                YLLog.e("TAG", e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                mSystemLogView.showFailed();
                YLLog.e("TAG", msg);
            }

            @Override
            public void onFinish() {

            }
        }, token, file, imei, key, logType, proType, sysVersion, timestamp, upType);
    }
}
