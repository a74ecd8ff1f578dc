// Stand-in for the FBReader engine: the base text style, with the font size (sp) and font family
// options and the five sizes the reader menu offers.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public class ZLTextBaseStyle extends ZLTextStyle {
    public static final int[] FONT_SIZES = {14, 16, 18, 21, 24};

    public final ZLIntegerRangeOption FontSizeOption =
            new ZLIntegerRangeOption("Style", "Base:fontSize", 8, 48, FONT_SIZES[2]);
    public final ZLStringOption FontFamilyOption =
            new ZLStringOption("Style", "Base:fontFamily", "sans-serif");
}
