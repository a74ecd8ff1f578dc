/*
 * Opens the badge screen by starting MeBadgeActivity with the base intent that BaseJumpManager
 * builds for the given activity.
 */
package com.alvavex.readerlib.modules.me;

import android.app.Activity;
import android.content.Intent;

import com.alvavex.lib.util.BaseJumpManager;

public class MeJumpManager extends BaseJumpManager {
    public static void jumpToMeBadge(Activity activity) {
        Intent intent =  getBaseIntent(activity,
                MeBadgeActivity.class);
        activity.startActivity(intent);
    }
}
