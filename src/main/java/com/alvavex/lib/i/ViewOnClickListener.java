/*
 * Throttles clicks per listener instance: clicks at 1000, 1300 and 1600 ms run the first and
 * third, since ignored clicks don't move lastClickTime.
 */
package com.alvavex.lib.i;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听：两次点击间隔小于MIN_CLICK_DELAY_TIME时，后一次被忽略
 */
public abstract class ViewOnClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 500;

    private long lastClickTime;
    /**
     * Lets the first click through whatever the clock reads.
     */
    private boolean clicked;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (!clicked || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            clicked = true;
            lastClickTime = now;
            avertRepeatOnClick(v);
        }
    }

    public abstract void avertRepeatOnClick(View v);
}
