/*
 * Static checks against the package manager, network state and text, each taking what it needs as
 * arguments.
 */
package com.alvavex.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * find() needs just one character in U+4E00–U+9FA5 anywhere in the string, so letters followed
     * by a single ideograph count.
     */
    private static final Pattern CN_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * 是否安装了包名为packageName的应用
     */
    public static boolean isClientAvilible(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; an unknown package surfaces as
            // NameNotFoundException, mapped to false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null active network info means no default network is active, so the device counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * 本应用的包信息；取不到时返回空的PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The empty PackageInfo keeps default field values, e.g. versionName null and
            // versionCode 0, so callers never get a null object.
            return new PackageInfo();
        }
    }

    /**
     * 是否含有中文字符
     */
    public static boolean isCN(String str) {
        return str != null && CN_PATTERN.matcher(str).find();
    }
}
