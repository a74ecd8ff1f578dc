// Stand-in for the FBReader engine: the small SQLite store behind the book collection. It keeps one
// book per file and the bookmarks of the books with their server fields. Values always go in as
// parameters.
package org.geometerplus.fbreader.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;

/**
 * The engine's database migrates its schema from older versions; this stub stays at version 1 and
 * does nothing on upgrade.
 */
public final class BooksDatabase extends SQLiteOpenHelper {
    private static final String NAME = "fbreader_books.db";
    private static final String BOOKMARK_COLUMNS = "_id, uid, version_uid, book_id, book_title, bookmark_text,"
            + " original_text, creation_time, modification_time, access_time, model_id,"
            + " start_paragraph, start_element, start_char, end_paragraph, end_element, end_char,"
            + " visible, style_id, server_bookmark_id, server_book_id, server_chapter_id, modify_type";

    private static BooksDatabase ourInstance;
    private static Context ourContext;

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (ourInstance == null || ourContext != appContext) {
            if (ourInstance != null) {
                ourInstance.close();
            }
            ourInstance = new BooksDatabase(appContext);
            ourContext = appContext;
        }
    }

    public static synchronized BooksDatabase instance() {
        return ourInstance;
    }

    private BooksDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE, title TEXT)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, version_uid TEXT,"
                + " book_id INTEGER, book_title TEXT, bookmark_text TEXT, original_text TEXT,"
                + " creation_time INTEGER, modification_time INTEGER, access_time INTEGER, model_id TEXT,"
                + " start_paragraph INTEGER, start_element INTEGER, start_char INTEGER,"
                + " end_paragraph INTEGER, end_element INTEGER, end_char INTEGER,"
                + " visible INTEGER, style_id INTEGER, server_bookmark_id INTEGER, server_book_id INTEGER,"
                + " server_chapter_id INTEGER, modify_type INTEGER)");
        db.execSQL("CREATE INDEX bookmarks_book ON bookmarks (book_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The book of an id, or null when there is none or its file is gone.
     */
    public synchronized Book getBookById(long id) {
        final Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id, path, title FROM books WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                final Book book = new Book(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                return new File(book.getPath()).isFile() ? book : null;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The book of a file, made on first use; null when the file does not exist.
     */
    public synchronized Book getBookByFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        final String filePath = file.getAbsolutePath();
        final SQLiteDatabase db = getWritableDatabase();
        final Cursor cursor = db.rawQuery("SELECT _id, title FROM books WHERE path = ?", new String[]{filePath});
        try {
            if (cursor.moveToFirst()) {
                return new Book(cursor.getLong(0), filePath, cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        final String title = BookModel.readTitle(file);
        final ContentValues values = new ContentValues();
        values.put("path", filePath);
        values.put("title", title);
        final long id = db.insert("books", null, values);
        return id > 0 ? new Book(id, filePath, title) : null;
    }

    public synchronized void removeBook(Book book, boolean deleteFromDisk) {
        final SQLiteDatabase db = getWritableDatabase();
        final String[] args = {String.valueOf(book.getId())};
        db.delete("bookmarks", "book_id = ?", args);
        db.delete("books", "_id = ?", args);
        if (deleteFromDisk && book.getPath() != null) {
            new File(book.getPath()).delete();
        }
    }

    /**
     * Moves the bookmarks of the original book to the book and drops the original book.
     */
    public synchronized void mergeBooks(Book book, Book original) {
        if (book == null || original == null || book.getId() == original.getId()) {
            return;
        }
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("book_id", book.getId());
        values.put("book_title", book.getTitle());
        db.update("bookmarks", values, "book_id = ?", new String[]{String.valueOf(original.getId())});
        db.delete("books", "_id = ?", new String[]{String.valueOf(original.getId())});
    }

    public synchronized List<Bookmark> loadBookmarks(BookmarkQuery query) {
        final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        if (query.Book == null) {
            return bookmarks;
        }
        final StringBuilder where = new StringBuilder("book_id = ?");
        final List<String> args = new ArrayList<String>();
        args.add(String.valueOf(query.Book.getId()));
        if (query.Visible >= 0) {
            where.append(" AND visible = ?");
            args.add(String.valueOf(query.Visible));
        }
        if (query.ModifyType == 0) {
            where.append(" AND modify_type != ?");
            args.add("2");
        } else if (query.ModifyType > 0) {
            where.append(" AND modify_type = ?");
            args.add(String.valueOf(query.ModifyType));
        } else {
            where.append(" AND modify_type != ?");
            args.add("0");
        }
        final Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + BOOKMARK_COLUMNS + " FROM bookmarks WHERE " + where + " ORDER BY _id",
                args.toArray(new String[args.size()]));
        try {
            final int first = query.Limit > 0 ? query.Page * query.Limit : 0;
            if (!cursor.moveToPosition(first)) {
                return bookmarks;
            }
            do {
                bookmarks.add(new Bookmark(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getString(10),
                        cursor.getInt(11), cursor.getInt(12), cursor.getInt(13),
                        cursor.getInt(14), cursor.getInt(15), cursor.getInt(16),
                        cursor.getInt(17), cursor.getInt(18), cursor.getLong(19), cursor.getLong(20),
                        cursor.getLong(21), cursor.getInt(22)));
            } while ((query.Limit <= 0 || bookmarks.size() < query.Limit) && cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return bookmarks;
    }

    public synchronized void saveBookmark(Bookmark bookmark) {
        final ContentValues values = new ContentValues();
        values.put("uid", bookmark.Uid);
        values.put("version_uid", bookmark.myVersionUid);
        values.put("book_id", bookmark.BookId);
        values.put("book_title", bookmark.myBookTitle);
        values.put("bookmark_text", bookmark.getText());
        values.put("original_text", bookmark.myOriginalText);
        values.put("creation_time", bookmark.CreationTimestamp);
        values.put("modification_time", bookmark.getModificationTimestamp());
        values.put("access_time", bookmark.getAccessTimestamp());
        values.put("model_id", bookmark.myModelId);
        values.put("start_paragraph", bookmark.ParagraphIndex);
        values.put("start_element", bookmark.ElementIndex);
        values.put("start_char", bookmark.CharIndex);
        values.put("end_paragraph", bookmark.myEndParagraphIndex);
        values.put("end_element", bookmark.myEndElementIndex);
        values.put("end_char", bookmark.myEndCharIndex);
        values.put("visible", bookmark.IsVisible);
        values.put("style_id", bookmark.myStyleId);
        values.put("server_bookmark_id", bookmark.getServerBookmarkId());
        values.put("server_book_id", bookmark.myServerBookId);
        values.put("server_chapter_id", bookmark.myServerChapterId);
        values.put("modify_type", bookmark.getModifyType());
        final SQLiteDatabase db = getWritableDatabase();
        if (bookmark.myId > 0
                && db.update("bookmarks", values, "_id = ?", new String[]{String.valueOf(bookmark.myId)}) > 0) {
            return;
        }
        final long id = db.insert("bookmarks", null, values);
        if (id > 0) {
            bookmark.myId = id;
        }
    }

    public synchronized void deleteBookmark(Bookmark bookmark) {
        if (bookmark.myId > 0) {
            getWritableDatabase().delete("bookmarks", "_id = ?", new String[]{String.valueOf(bookmark.myId)});
        } else {
            getWritableDatabase().delete("bookmarks", "uid = ?", new String[]{bookmark.Uid});
        }
    }

    public synchronized void deleteBookmarks(long bookId) {
        getWritableDatabase().delete("bookmarks", "book_id = ?", new String[]{String.valueOf(bookId)});
    }
}
