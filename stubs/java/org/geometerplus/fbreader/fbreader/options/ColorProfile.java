// Stand-in for the FBReader engine: the colour profile (wallpaper, text colour, selection colour).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * One shared, unnamed profile here, unlike FBReader, which keeps named colour profiles.
 */
public class ColorProfile {
    public final ZLStringOption WallpaperOption =
            new ZLStringOption("Colors", "Wallpaper", "wallpapers/reader_bg_default.jpg");
    public final ZLColorOption RegularTextOption =
            new ZLColorOption("Colors", "Text", new ZLColor(0x33, 0x33, 0x33));
    public final ZLColorOption SelectionBackgroundOption =
            new ZLColorOption("Colors", "SelectionBackground", new ZLColor(0x33, 0x33, 0x33));

    ColorProfile() {
    }
}
