// Stand-in for the FBReader engine: a small popup panel over the page (the root of its layout).
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SimplePopupWindow extends LinearLayout {
    public SimplePopupWindow(Context context) {
        super(context);
        setClickable(true);
    }

    public SimplePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SimplePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
