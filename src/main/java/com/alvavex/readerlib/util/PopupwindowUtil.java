/*
 * Shows one shared PopupWindow under an anchor view. The window is reused while the same content
 * view is passed and replaced when a different one is. The static field is the only state, and
 * each show dismisses whatever is showing first, so at most one popup is visible at a time.
 */
package com.alvavex.readerlib.util;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 列表长按时弹出的小窗（如删除），同一时间只显示一个
 */
public class PopupwindowUtil {

    private static PopupWindow sPopupWindow;

    /**
     * 在 anchor 下方水平居中显示
     */
    public static void show(View contentView, View anchor) {
        if (contentView == null || anchor == null) {
            return;
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The offset centres the popup on the anchor: an anchor 300px wide with content 100px wide
        // gives xoff 100. Content wider than the anchor gives a negative offset, which shifts the
        // popup left.
        int xoff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        show(contentView, anchor, xoff, 0);
    }

    public static void show(View contentView, View anchor, int xoff, int yoff) {
        if (contentView == null || anchor == null) {
            return;
        }
        dismiss();
        // A new content view needs a new window. It is detached from any old parent first, because
        // a view that still has a parent cannot be placed in the popup.
        if (sPopupWindow == null || sPopupWindow.getContentView() != contentView) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            sPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A non-null background together with outside-touchable lets a tap outside the popup
            // close it. The colour is fully transparent.
            sPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            sPopupWindow.setOutsideTouchable(true);
        }
        sPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public static void dismiss() {
        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            sPopupWindow.dismiss();
        }
    }
}
