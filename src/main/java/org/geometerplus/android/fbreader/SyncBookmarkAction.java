/*
 * Refreshes the activity's bookmarks, but only when the reader has book-rack info; network
 * bookmarks are requested only if one true parameter was passed and the book id is positive.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class SyncBookmarkAction extends FBAndroidAction {
    SyncBookmarkAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        boolean isNetBookmark = false;
        if (params.length == 1) {
            isNetBookmark = (Boolean) params[0];
        }
        if (Reader.mBookRackInfo != null) {
            if(Reader.mBookRackInfo.bookId<=0) {
                isNetBookmark = false;
            }
            BaseActivity.updateBookmarks(isNetBookmark);
        }
    }
}
