/*
 * Converts dp to px with the same rounding; px2sp divides by scaledDensity, which includes the
 * user's font size, e.g. 42 px at 3.0 gives 14.5, cast to 14.
 */
package com.alvavex.lib.util;

import android.content.Context;

public class DisplayUtil {

    public static int dipToPix(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
