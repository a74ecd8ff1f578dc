// Stand-in for the YotaPhone e-paper SDK (com.yotadevices.sdk.Epd): this device has no e-paper
// screen, so update modes, refreshes, dithering and animations change nothing, and the
// e-paper context is the ordinary one.
package com.yotadevices.sdk;

import android.content.Context;
import android.view.View;

public class Epd {

    private Epd() {
    }

    public static void setUpdateMode(View view, int mode) {
        // No e-paper screen: nothing to set.
    }

    public static void fullUpdate(View view, boolean waitForCompletion) {
        // No e-paper screen: the normal display refreshes by itself.
    }

    public static void setViewDithering(View view, int dithering) {
        // No e-paper screen: nothing to set.
    }

    public static void setViewAnimation(View view, int[] animation) {
        // No e-paper screen: nothing to animate.
    }

    /** With no e-paper screen the context for it is the one given. */
    public static Context createEpdContext(Context context) {
        return context;
    }

    /** Refresh animations of the e-paper screen; with none, every animation is empty. */
    public static class Animation {

        private Animation() {
        }

        public static int[] getAnimationHorizontalLeft(Context context) {
            return new int[0];
        }

        public static int[] getAnimationHorizontalRight(Context context) {
            return new int[0];
        }

        public static int[] getAnimationVerticalBottom(Context context) {
            return new int[0];
        }

        public static int[] getAnimationHorizontalOpen(Context context) {
            return new int[0];
        }

        public static int[] getAnimationHorizontalClose(Context context) {
            return new int[0];
        }
    }
}
