/*
 * Applies an e-paper page transition to a view. A type code is mapped to one of Epd's animation
 * arrays, set on the view's root, and then a full update is triggered on the view. Unrecognized
 * types fall back to the horizontal-left animation.
 */
package com.alvavex.readerlib.util;

import android.content.Context;
import android.view.View;

import com.yotadevices.sdk.Epd;

public class UpdateAnimationUtils {
    /**
     * 普通全刷
     */
    public static final int FULL_UPDATE_ANIMATION_TYPE_LR = 0;
    public static final int FULL_UPDATE_ANIMATION_TYPE_RL = 1;

    /**
     * 竖向全刷
     */
    public static final int FULL_UPDATE_ANIMATION_TYPE_VOPEN = 2;
    public static final int FULL_UPDATE_ANIMATION_TYPE_VOPEN_CHIRD = 3;
    public static final int FULL_UPDATE_ANIMATION_TYPE_CLOSE = 4;

    public static void performSingleUpdate(View rootView, Context context, int type) {
        // Preloaded so that a type matching no case, such as 7, still gets the horizontal-left
        // animation.
        int[] animation = Epd.Animation.getAnimationHorizontalLeft(context);
        switch (type) {
            case FULL_UPDATE_ANIMATION_TYPE_LR:
                animation = Epd.Animation.getAnimationHorizontalLeft(context);
                break;
            case FULL_UPDATE_ANIMATION_TYPE_RL:
                animation = Epd.Animation.getAnimationHorizontalRight(context);
                break;
            case FULL_UPDATE_ANIMATION_TYPE_VOPEN:
                animation = Epd.Animation.getAnimationVerticalBottom(context);
                break;
            // Type 3 selects the horizontal-open animation and type 4 the horizontal-close one.
            case FULL_UPDATE_ANIMATION_TYPE_VOPEN_CHIRD:
                animation = Epd.Animation.getAnimationHorizontalOpen(context);
                break;
            case FULL_UPDATE_ANIMATION_TYPE_CLOSE:
                animation = Epd.Animation.getAnimationHorizontalClose(context);
                break;
        }
        // The animation is attached to the top of the view hierarchy, while fullUpdate below is
        // called on the passed view itself.
        Epd.setViewAnimation(rootView.getRootView(), animation);
        Epd.fullUpdate(rootView, true);
    }
}
