/*
 * Reads screen size in pixels from the context's display metrics and converts dp to px, rounding
 * positive values to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
 */
package com.alvavex.lib.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
