/*
 * Reports soft keyboard show and hide changes for an activity. It compares the window's visible
 * frame with the root view's height on every global layout. It fires the callback only when the
 * guessed state flips.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alvavex.lib.util.YLLog;

/**
 * 监听
 */
public class KeyBoardShowListener {
    private Context ctx;
    /**
     * Stored for getKeyboardListener only; the layout callback invokes the listener passed to
     * setKeyboardListener.
     */
    OnKeyboardVisibilityListener keyboardListener;

    public KeyBoardShowListener(Context ctx) {
        this.ctx = ctx;
    }

    public OnKeyboardVisibilityListener getKeyboardListener() {
        return keyboardListener;
    }

    public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
        keyboardListener = listener;
        // Uses the first child of the content frame, so the activity's content view must be set
        // before this call.
        final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // dp depends on version
                    private final int DefaultKeyboardDP = 100;

                    // The threshold is 148 dp on Lollipop and later and 100 dp before that,
                    // converted to pixels on each layout pass.
                    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
                    private final Rect r = new Rect();

                    // Starts false, so a first layout with the keyboard hidden sends no callback.
                    private boolean wasOpened;

                    @Override
                    public void onGlobalLayout() {
                        int estimatedKeyboardHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP,
                                activityRootView.getResources().getDisplayMetrics());

                        // Retrieves visible display bounds of the window.
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // Retrieves difference between height of target views and root layout.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        // The keyboard counts as shown when the hidden height reaches the
                        // threshold. For example, a 1920 px root with an 1100 px visible frame
                        // gives 820, which exceeds 148 dp at density 3 (444 px).
                        boolean isShown = heightDiff >= estimatedKeyboardHeight;

                        // Repeated layouts in the same state are dropped, so the listener hears
                        // only changes.
                        if (isShown == wasOpened) {
                            YLLog.e("Keyboard state", "Ignoring global layout change...");
                            return;
                        }

                        wasOpened = isShown;
                        listener.onVisibilityChanged(isShown);
                    }
                });
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);//软键盘的监听
    }
}
