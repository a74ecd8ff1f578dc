// Stand-in for the FBReader engine: the panel of the reader menu (the root of its layout).
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NavigationWindow extends LinearLayout {
    public NavigationWindow(Context context) {
        super(context);
        setClickable(true);
    }

    public NavigationWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public NavigationWindow(Context context, AttributeSet attrs, int defStyleAttr) {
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
