// Stand-in for the FBReader engine: the library object with the screen brightness option and the
// screen width.
package org.geometerplus.zlibrary.core.library;

import android.content.res.Resources;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLibrary {
    private static ZLibrary ourInstance;

    public static synchronized ZLibrary Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLibrary();
        }
        return ourInstance;
    }

    public final ZLIntegerRangeOption ScreenBrightnessLevelOption =
            new ZLIntegerRangeOption("LookNFeel", "ScreenBrightness", 0, 100, 50);

    public int getWidthInPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
