// Stand-in for the coolyota analytics SDK file upload (com.coolyota.analysis.tools.UploadFileUtil):
// nothing is uploaded; every upload reports failure to its callback straight away.
package com.coolyota.analysis.tools;

import android.util.Log;

import java.io.File;

public class UploadFileUtil {
    private static final String TAG = "UploadFileUtil";

    private UploadFileUtil() {
    }

    public interface CallbackMessage {
        void callbackMsg(MyMessage myMessage);
    }

    public static void uploadFile(File file, CallbackMessage callback) {
        String name = file == null ? "null" : file.getName();
        Log.w(TAG, "upload not available, file not sent: " + name);
        if (callback != null) {
            callback.callbackMsg(new MyMessage(false, "统计上传服务不可用，文件未上传"));
        }
    }
}
