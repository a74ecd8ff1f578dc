package com.alvavex.readerlib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Justified text for the share pictures. refreshView lays the text out again and redraws it, for
 * a view filled while it is not on screen.
 */
public class JustifyTextView extends AlignTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refreshView() {
        requestLayout();
        invalidate();
    }
}
