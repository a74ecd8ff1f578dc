/*
 * Holds the application context in a static field set by init() and a Handler on the main looper,
 * and offers resource, screen, bitmap and device-id helpers built on them. Methods that read
 * sContext directly, such as getColor or getStatusBarHeight, need init() to have run; getString
 * instead returns an empty string before that.
 */
package com.alvavex.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

/**
 * 应用上下文、资源、主线程Handler等常用方法。使用前由Application调用init(Context)。
 */
public class UIUtils {

    private static Context sContext;
    /**
     * Created at class load on the main looper, so post() and postDelayed() run their tasks on the
     * main thread from any caller.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static String sImei;

    public static void init(Context context) {
        // The application context is kept because a static field outlives activities; the passed
        // context is used only when it has none.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Resources getResources() {
        return sContext.getResources();
    }

    /**
     * 资源id为0或不存在时返回空字符串
     */
    public static String getString(int resId) {
        if (resId == 0 || sContext == null) {
            return "";
        }
        try {
            return sContext.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(sContext, resId);
    }

    public static int getDimens(int resId) {
        return sContext.getResources().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = sContext.getResources();
        // Looks up the platform dimension by name; 0 when the platform doesn't define it.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 把View当前显示的内容画成一张新的Bitmap
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        // createBitmap rejects zero sizes, so a view not yet laid out yields a 1x1 bitmap instead.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static boolean post(Runnable runnable) {
        return sHandler.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }

    /**
     * 设备IMEI；读不到时（无权限或新系统）用ANDROID_ID代替，都没有时返回空字符串
     */
    public static synchronized String getImei() {
        // Only a non-empty id is cached, so a failed lookup is retried on the next call;
        // synchronized keeps concurrent first calls from racing on sImei.
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // Reached e.g. on a SecurityException when the phone-state permission is missing; the
            // lookup then falls back to ANDROID_ID.
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        sImei = id;
        return sImei;
    }
}
