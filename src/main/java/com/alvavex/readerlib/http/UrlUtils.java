package com.alvavex.readerlib.http;

import android.text.TextUtils;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.MD5Util;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.util.RConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The common query parameters of every request and their signature (appToken).
 */
public class UrlUtils {

    private static volatile UrlUtils sInstance;

    private UrlUtils() {
    }

    public static UrlUtils getInstance() {
        if (sInstance == null) {
            synchronized (UrlUtils.class) {
                if (sInstance == null) {
                    sInstance = new UrlUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * appId, timestamp (milliseconds, taken at each call) and the app's version name.
     */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", RConstant.APP_ID);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String version = CommonUtils.getPackageInfo(UIUtils.getContext()).versionName;
        params.put("version", version == null ? "" : version);
        return params;
    }

    /**
     * A new map sorted by key, that callers may add to.
     */
    public Map<String, String> sortMapByKey(Map<String, String> map) {
        return new TreeMap<>(map);
    }

    /**
     * MD5 of "k1=v1&k2=v2..." in the map's order, followed by the token when there is one, e.g.
     * appId=1&timestamp=1500000000000&version=1.0 and token "abc" sign
     * "appId=1&timestamp=1500000000000&version=1.0abc".
     */
    public String getSign(Map<String, String> sortedParams, String token) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append(token);
        }
        return MD5Util.MD5(sb.toString());
    }
}
