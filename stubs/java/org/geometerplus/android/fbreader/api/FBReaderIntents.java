// Stand-in for the FBReader engine: puts books and bookmarks into intents and bundles and reads
// them back. A book travels as its id and file path, a bookmark as itself.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;
import android.os.Bundle;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

/**
 * The engine writes the book and the bookmark into the intent as serialized text. This stub stores
 * only the book's id and path and reloads the book from the collection, so it comes back null once
 * the book's file is gone.
 */
public abstract class FBReaderIntents {
    private static final String BOOK_ID_KEY = "fbreader.book.id";
    private static final String BOOK_PATH_KEY = "fbreader.book.path";
    private static final String BOOKMARK_KEY = "fbreader.bookmark";

    public static void putBookExtra(Intent intent, Book book) {
        if (book != null) {
            intent.putExtra(BOOK_ID_KEY, book.getId());
            intent.putExtra(BOOK_PATH_KEY, book.getPath());
        }
    }

    public static void putBookExtra(Bundle bundle, Book book) {
        if (book != null) {
            bundle.putLong(BOOK_ID_KEY, book.getId());
            bundle.putString(BOOK_PATH_KEY, book.getPath());
        }
    }

    public static Book getBookExtra(Intent intent, BookCollectionShadow collection) {
        return intent != null ? getBookExtra(intent.getExtras(), collection) : null;
    }

    public static Book getBookExtra(Bundle bundle, BookCollectionShadow collection) {
        if (bundle == null || !bundle.containsKey(BOOK_ID_KEY)) {
            return null;
        }
        final Book book = collection.getBookById(bundle.getLong(BOOK_ID_KEY));
        return book != null ? book : collection.getBookByFile(bundle.getString(BOOK_PATH_KEY));
    }

    public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
        if (bookmark != null) {
            intent.putExtra(BOOKMARK_KEY, bookmark);
        }
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        return intent != null ? (Bookmark) intent.getSerializableExtra(BOOKMARK_KEY) : null;
    }
}
