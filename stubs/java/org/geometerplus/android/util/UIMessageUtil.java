// Stand-in for the FBReader engine: shows the reader's error messages.
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

public abstract class UIMessageUtil {
    public static void showErrorMessage(Activity activity, String key) {
        final String message = "cannotOpenBook".equals(key) ? "无法打开这本书" : key;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
