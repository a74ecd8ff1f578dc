// Stand-in for the FBReader engine: the panel of the reader menu (the root of its layout), shown and
// hidden like the engine's other popup panels.
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;

public class NavigationWindow extends SimplePopupWindow {
    public NavigationWindow(Context context) {
        super(context);
    }

    public NavigationWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
