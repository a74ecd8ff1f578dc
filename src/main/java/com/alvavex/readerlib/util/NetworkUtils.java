/*
 * Reports whether an active network is connected; checkNetwork also shows a toast when it is not,
 * using the app-wide context from UIUtils.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 检查网络，无网络时提示
     */
    public static boolean checkNetwork() {
        boolean connected = isConnected(UIUtils.getContext());
        if (!connected) {
            // The toast shows only on the offline path; the result is returned either way.
            ToastUtil.show(R.string.rutil_network_unavailable, null, true);
        }
        return connected;
    }
}
