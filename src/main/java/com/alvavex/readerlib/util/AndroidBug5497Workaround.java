/*
 * Makes the first child of an activity's content frame shrink to the visible window area while the
 * soft keyboard is open, and grow back afterwards. assistActivity attaches a global-layout
 * listener to that child. On each layout pass, the visible bottom edge is compared with the root
 * view's height to set the child's layout height.
 */
package com.alvavex.readerlib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;

/**
 * 全屏或沉浸式界面中 adjustResize 不生效（Android issue 5497）：
 * 软键盘弹出时把内容区高度缩到可见区域，收起时恢复
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible bottom always runs the check.
     */
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        new AndroidBug5497Workaround(content.getChildAt(0));
    }

    private AndroidBug5497Workaround(View childOfContent) {
        mChildOfContent = childOfContent;
        mLayoutParams = childOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (mLayoutParams == null || usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int heightDifference = fullHeight - usableHeightNow;
        // A gap larger than a quarter of the root height counts as an open keyboard. With a root
        // of 1920 and a visible bottom of 1000, the gap of 920 exceeds 480, so the height becomes
        // 1000. A gap of 120 restores MATCH_PARENT.
        if (heightDifference > fullHeight / 4) {
            // 软键盘弹出
            mLayoutParams.height = fullHeight - heightDifference;
        } else {
            mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
