/*
 * Writes to the Android log with debug and info gated by the app's debuggable flag, read anew on
 * each call.
 */
package com.alvavex.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志：d和i只在可调试的构建中输出，e总是输出
 */
public class YLLog {

    public static boolean isDebug() {
        Context context = UIUtils.getContext();
        if (context == null) {
            // Before UIUtils.init() there is no context, so d and i stay silent.
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
