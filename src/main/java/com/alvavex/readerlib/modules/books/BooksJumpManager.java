/*
 * Static helpers that each start one book screen from the given Activity, building the Intent with
 * the inherited getBaseIntent.
 */
package com.alvavex.readerlib.modules.books;

import android.app.Activity;
import android.content.Intent;

import com.alvavex.lib.util.BaseJumpManager;

public class BooksJumpManager extends BaseJumpManager {

    public static void jumpToVIPArea(Activity context) {
        Intent intent = getBaseIntent(context, VIPAreaActivity.class);
        context.startActivity(intent);
    }


    public static void jumpToSearch(Activity context, int type) {
        Intent intent = getBaseIntent(context, SearchActivity.class);
        // The search mode travels to SearchActivity as the int extra INTENT_FLAG_TYPE.
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivity(intent);
    }

    public static void jumpToNewBook(Activity context) {
        Intent intent = getBaseIntent(context, NewBookActivity.class);
        context.startActivity(intent);
        // Called right after startActivity, so this switch to the new-book screen plays no enter
        // or exit animation.
        context.overridePendingTransition(0, 0);
    }

}
