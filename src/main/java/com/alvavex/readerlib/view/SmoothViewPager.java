/*
 * A ViewPager whose one-argument setCurrentItem always switches pages without animation and whose
 * swiping can be turned off. When swiping is off, onTouchEvent consumes every touch so the pager
 * itself never scrolls. onInterceptTouchEvent instead tracks the finger and advances one page on
 * each move event that is more horizontal than vertical, in either direction.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 功能描述：支持无缝滑动的ViewPager
 * ViewPager 页面切换滑动模式:
 * 该SmoothViewPager通过复写 setCurrentItem以达到无缝切换效果
 */
public class SmoothViewPager extends ViewPager{

    /**
     * Position of the last down event; move events measure their offsets from here.
     */
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private float x;
    private float y;
    // 设置是否可以左右滑动,默认可以
    private boolean isSlippageEnabled = true;


    public SmoothViewPager(Context context) {
        super(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlippageEnabled) {
            // Consuming the event without calling super stops the pager's own drag scrolling.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!isSlippageEnabled) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = ev.getX();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = ev.getX();
                    currentY = ev.getY();
                    x = currentX - startX ;
                    y = currentY - startY ;
                    // E.g. down at (100,200) and move to (140,210) gives x 40 and y 10, so the
                    // pager moves to the next page. Each later move event that stays mostly
                    // horizontal advances again.
                    if (Math.abs(x) > Math.abs(y)) {
                        setCurrentItem(getCurrentItem() +1, false);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setSlippageEnabled(boolean slippageEnabled) {
        isSlippageEnabled = slippageEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form never animates.
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Passes the flag through unchanged, so callers can still ask for animation.
        super.setCurrentItem(item, smoothScroll);
    }

}
