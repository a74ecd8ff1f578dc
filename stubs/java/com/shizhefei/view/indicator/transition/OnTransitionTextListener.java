// Stand-in for the shizhefei ViewPagerIndicator's OnTransitionTextListener
// (com.shizhefei.view.indicator.transition): restyles text tabs as the pager moves, blending text
// size (in sp) and colour from the unselected to the selected values by how far each tab is
// selected.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {

    private boolean mHasSize;
    private float mSelectSize;
    private float mUnselectSize;
    private boolean mHasColor;
    private int mSelectColor;
    private int mUnselectColor;

    public OnTransitionTextListener setSize(float selectSize, float unselectSize) {
        mHasSize = true;
        mSelectSize = selectSize;
        mUnselectSize = unselectSize;
        return this;
    }

    public OnTransitionTextListener setColor(int selectColor, int unselectColor) {
        mHasColor = true;
        mSelectColor = selectColor;
        mUnselectColor = unselectColor;
        return this;
    }

    /** @param selectPercent 1 for the selected tab, 0 for the others, in between while moving */
    public void onTransition(View tab, int position, float selectPercent) {
        if (!(tab instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) tab;
        if (mHasSize) {
            textView.setTextSize(mUnselectSize + (mSelectSize - mUnselectSize) * selectPercent);
        }
        if (mHasColor) {
            textView.setTextColor(blend(mUnselectColor, mSelectColor, selectPercent));
        }
    }

    private static int blend(int from, int to, float fraction) {
        int a = channel(from >>> 24, to >>> 24, fraction);
        int r = channel((from >> 16) & 0xFF, (to >> 16) & 0xFF, fraction);
        int g = channel((from >> 8) & 0xFF, (to >> 8) & 0xFF, fraction);
        int b = channel(from & 0xFF, to & 0xFF, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
