// Stand-in for the FBReader engine: the view options (page margins in pixels, text styles, colours).
// Every instance reads and writes the same stored values.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
    private static final ZLTextStyleCollection ourTextStyleCollection = new ZLTextStyleCollection();
    private static final ColorProfile ourColorProfile = new ColorProfile();

    public final ZLIntegerRangeOption TopMargin =
            new ZLIntegerRangeOption("Options", "TopMargin", 0, 200, 80);
    public final ZLIntegerRangeOption RightMargin =
            new ZLIntegerRangeOption("Options", "RightMargin", 0, 200, 48);

    public ZLTextStyleCollection getTextStyleCollection() {
        return ourTextStyleCollection;
    }

    public ColorProfile getColorProfile() {
        return ourColorProfile;
    }
}
