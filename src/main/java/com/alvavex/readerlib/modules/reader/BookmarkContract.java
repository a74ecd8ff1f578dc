package com.alvavex.readerlib.modules.reader;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.ChapterInfo;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

import rx.Subscriber;

/**
 * Bookmarks and notes of the reader's books: read from and written to the local collection, and
 * synced with the server. isNetBookmark is handed back to the view unchanged.
 */
public class BookmarkContract extends BaseContract {

    public interface IView extends IBaseView {
        void setBookmarks(List<Bookmark> bookmarks, boolean isNetBookmark);

        void setBooks(List<Book> books, boolean isNetBookmark);

        void syncBookmarkFinish(boolean isNetBookmark);
    }

    public interface IPresenter {
        /**
         * visible 0 reads bookmarks, 1 notes; modifyType filters by sync state.
         */
        void getBookmarks(BookCollectionShadow collection, List<Book> books, int visible, int modifyType, boolean isNetBookmark);

        void getBooks(BookCollectionShadow collection, List<ChapterInfo> chapterInfos, boolean isNetBookmark);

        void syncBookmarks(BookCollectionShadow collection, List<Bookmark> bookmarks, boolean isNetBookmark);

        /**
         * The server's bookmarks of bookId replace the local ones of the book.
         */
        void getBookmarks(BookCollectionShadow collection, Book book, long bookId);

        /**
         * The server's bookmarks of the chapters' book replace the local ones, chapter by chapter.
         */
        void getBookmarks(BookCollectionShadow collection, List<ChapterInfo> chapterInfos);
    }

    public interface IModel extends IBaseModel {
        void getBookmarks(BookCollectionShadow collection, List<Book> books, int visible, int modifyType, Subscriber<List<Bookmark>> subscriber);

        void getBooks(BookCollectionShadow collection, List<ChapterInfo> chapterInfos, Subscriber<List<Book>> subscriber);

        void syncBookmarks(List<SyncBookmarkInfo> syncBookmarkInfos, Subscriber<List<SyncBookmarkInfo>> subscriber);

        void getBookmarks(long bookId, Subscriber<List<SyncBookmarkInfo>> subscriber);

        void setBookmarks(BookCollectionShadow collection, List<ChapterInfo> chapterInfos, List<SyncBookmarkInfo> syncBookmarkInfos, Subscriber<List<SyncBookmarkInfo>> subscriber);
    }
}
