// Stand-in for the coolyota analytics SDK (com.coolyota.analysis.CYAnalysis): nothing is
// collected or sent; page and event reports are accepted and dropped.
package com.coolyota.analysis;

import android.content.Context;

public class CYAnalysis {

    private CYAnalysis() {
    }

    public static void onEvent(Context context, String eventId, String label, String value) {
        // No analytics are collected in this build.
    }

    public static void onResume(Context context, String pageName) {
        // No analytics are collected in this build.
    }

    public static void onPause(Context context) {
        // No analytics are collected in this build.
    }
}
