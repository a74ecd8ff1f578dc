// Stand-in for the FBReader engine: miscellaneous reader options.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public class MiscOptions {
    public final ZLBooleanOption AllowScreenBrightnessAdjustment =
            new ZLBooleanOption("LookNFeel", "AllowScreenBrightnessAdjustment", false);
}
