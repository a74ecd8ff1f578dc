/*
 * Converts between dp and px with the display density; adding 0.5 before the int cast rounds
 * positive results, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.alvavex.lib.util;

import android.content.Context;

public class DensityUtil {

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int pxToDip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
