// Stand-in for the FBReader engine: the client of the book collection. The collection is the small
// SQLite store of BooksDatabase; binding opens it, and the bind action runs on the main thread (at
// once when already bound). Bookmark changes reach the listeners of every bound client.
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.BooksDatabase;
import org.geometerplus.fbreader.book.IBookCollection;

/**
 * The engine's client binds a library service through Context.bindService and runs the bind action
 * when the connection arrives. This stub binds nothing: it opens a database in this process, posts
 * the action to the main thread itself, and passes bookmark events to the listeners of every bound
 * client on its own.
 */
public class BookCollectionShadow {
    private static final List<BookCollectionShadow> ourBoundShadows = new CopyOnWriteArrayList<BookCollectionShadow>();
    private static Handler ourHandler;

    private final List<IBookCollection.Listener> myListeners = new CopyOnWriteArrayList<IBookCollection.Listener>();
    private volatile boolean myBound;

    public BookCollectionShadow() {
    }

    private static synchronized Handler handler() {
        if (ourHandler == null) {
            ourHandler = new Handler(Looper.getMainLooper());
        }
        return ourHandler;
    }

    public synchronized boolean bindToService(Context context, Runnable onBindAction) {
        BooksDatabase.init(context);
        if (BooksDatabase.instance() == null) {
            return false;
        }
        if (myBound) {
            if (onBindAction != null) {
                onBindAction.run();
            }
            return true;
        }
        myBound = true;
        ourBoundShadows.add(this);
        if (onBindAction != null) {
            handler().post(onBindAction);
        }
        return true;
    }

    public synchronized void unbind() {
        myBound = false;
        ourBoundShadows.remove(this);
    }

    public void addListener(IBookCollection.Listener listener) {
        if (!myListeners.contains(listener)) {
            myListeners.add(listener);
        }
    }

    public Book getBookById(long id) {
        final BooksDatabase database = BooksDatabase.instance();
        return database != null ? database.getBookById(id) : null;
    }

    public Book getBookByFile(String path) {
        final BooksDatabase database = BooksDatabase.instance();
        return database != null ? database.getBookByFile(path) : null;
    }

    public List<Bookmark> bookmarks(BookmarkQuery query) {
        final BooksDatabase database = BooksDatabase.instance();
        return database != null ? database.loadBookmarks(query) : Collections.<Bookmark>emptyList();
    }

    public void saveBookmark(Bookmark bookmark) {
        final BooksDatabase database = BooksDatabase.instance();
        if (database != null && bookmark != null) {
            database.saveBookmark(bookmark);
            fireBookmarkEvent(bookmark.IsVisible == 0
                    ? BookEvent.InvisibleBookmarksUpdated : BookEvent.BookmarksUpdated, bookmark.BookId);
        }
    }

    public void deleteBookmark(Bookmark bookmark) {
        final BooksDatabase database = BooksDatabase.instance();
        if (database != null && bookmark != null) {
            database.deleteBookmark(bookmark);
            fireBookmarkEvent(bookmark.IsVisible == 0
                    ? BookEvent.InvisibleBookmarksUpdated : BookEvent.BookmarksUpdated, bookmark.BookId);
        }
    }

    public void deleteBookmarks(long bookId) {
        final BooksDatabase database = BooksDatabase.instance();
        if (database != null) {
            database.deleteBookmarks(bookId);
            fireBookmarkEvent(BookEvent.BookmarksUpdated, bookId);
            fireBookmarkEvent(BookEvent.InvisibleBookmarksUpdated, bookId);
        }
    }

    public void removeBook(Book book, boolean deleteFromDisk) {
        final BooksDatabase database = BooksDatabase.instance();
        if (database != null && book != null) {
            database.removeBook(book, deleteFromDisk);
        }
    }

    public void merageBook(Book book, Book original) {
        final BooksDatabase database = BooksDatabase.instance();
        if (database != null) {
            database.mergeBooks(book, original);
        }
    }

    private void fireBookmarkEvent(final BookEvent event, long bookId) {
        final Book book = getBookById(bookId);
        final List<IBookCollection.Listener> listeners = new ArrayList<IBookCollection.Listener>();
        for (BookCollectionShadow shadow : ourBoundShadows) {
            listeners.addAll(shadow.myListeners);
        }
        if (!myBound) {
            listeners.addAll(myListeners);
        }
        if (listeners.isEmpty()) {
            return;
        }
        handler().post(new Runnable() {
            @Override
            public void run() {
                for (IBookCollection.Listener listener : listeners) {
                    listener.onBookEvent(event, book);
                }
            }
        });
    }
}
