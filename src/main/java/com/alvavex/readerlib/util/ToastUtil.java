/*
 * Shows short custom-styled toasts from anywhere, without needing a caller context. Every show
 * overload resolves its text, duration and refresh flag, then funnels into markText. markText
 * picks the application context, wrapping it with Epd.createEpdContext when
 * BaseConstant.APP_PACKAGE_NAME matches the breader package. It inflates a fresh toast_custom
 * layout, sizes the text margins by message length, applies the optional gravity and the duration,
 * and shows the result. One static Toast is shared across calls and only its view is replaced each
 * time.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.DensityUtil;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.yotadevices.sdk.Epd;

/**
 * 悬浮提示工具类
 */
public class ToastUtil {
    /**
     * Created lazily on the first non-empty message, using that call's context. Later calls reuse
     * it even if they would pick a different context.
     */
    private static Toast result = null;

    /**
     * Always points at the text view from the most recently inflated layout. It is overwritten on
     * every markText call.
     */
    private static TextView mTvToast;

    public static void show(String message, int[] location) {
        markText(message, Toast.LENGTH_SHORT, location, true);
    }

    public static void show(int resid, int[] location) {
        // getText returns a CharSequence. Appending "" turns it into a plain String, which drops
        // any styling spans.
        markText(RApplication.getInstance().getApplicationContext().getResources().getText(resid) + "",
                Toast.LENGTH_SHORT, location, true);
    }

    public static void show(String message, int duration, int[] location) {
        markText(message, duration, location, true);
    }

    public static void show(int resid, int duration, int[] location) {
        markText(RApplication.getInstance().getApplicationContext().getResources().getText(resid) + "",
                duration, location, true);
    }

    /**
     * This is the only overload that lets the caller turn off the isHighQualityRefresh step. All
     * the others pass true.
     */
    public static void show(int resid, int[] location, boolean isHighQualityRefresh) {
        markText(RApplication.getInstance().getApplicationContext().getResources().getText(resid) + "",
                Toast.LENGTH_SHORT, location, isHighQualityRefresh);
    }

    private static void markText(String str, int time, int[] location, boolean isHighQualityRefresh) {
        // A null or empty message shows nothing and leaves the shared toast untouched.
        if (!TextUtils.isEmpty(str)) {
            Context context;
            if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                context = Epd.createEpdContext(RApplication.getInstance().getApplicationContext());
            } else {
                context = RApplication.getInstance().getApplicationContext();
            }
            if (null == result) {
                result = new Toast(context);
            }
            LayoutInflater inflate = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(R.layout.toast_custom, null);
            mTvToast = (TextView) view.findViewById(R.id.tv_toast);

            // The update mode is only set on the breader package, and only when the caller asked
            // for it.
            if (isHighQualityRefresh && "com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                Epd.setUpdateMode(view, 0);
            }

            // The cast requires tv_toast to sit inside a RelativeLayout in toast_custom. Any other
            // parent throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvToast.getLayoutParams();
            // Shorter text gets wider horizontal padding. Two characters get 16dp left and right,
            // three get 12dp, and four or more get 10dp; all three cases use 10dp top and bottom.
            // A one-character message keeps the layout's own margins.
            if (str.length() == 2) {
                layoutParams.setMargins(DensityUtil.dipToPx(context, 16f),
                        DensityUtil.dipToPx(context, 10f),
                        DensityUtil.dipToPx(context, 16f),
                        DensityUtil.dipToPx(context, 10f));
            } else if (str.length() == 3) {
                layoutParams.setMargins(DensityUtil.dipToPx(context, 12f),
                        DensityUtil.dipToPx(context, 10f),
                        DensityUtil.dipToPx(context, 12f),
                        DensityUtil.dipToPx(context, 10f));
            } else if (str.length() > 3) {
                layoutParams.setMargins(DensityUtil.dipToPx(context, 10f),
                        DensityUtil.dipToPx(context, 10f),
                        DensityUtil.dipToPx(context, 10f),
                        DensityUtil.dipToPx(context, 10f));
            }
            mTvToast.setLayoutParams(layoutParams);

            // When present, location must hold at least three ints, read as gravity, x offset and
            // y offset. A shorter array throws. When null, the toast keeps the gravity from
            // earlier calls.
            if (null != location) {
                result.setGravity(location[0], location[1], location[2]);
            }
            if (time != 0) {
                result.setDuration(time);
            } else {
                result.setDuration(Toast.LENGTH_SHORT);
            }

            mTvToast.setText(str);
            // Each call swaps in a newly inflated view on the reused toast, replacing the previous
            // one.
            result.setView(view);
            result.show();
        }
    }
}
