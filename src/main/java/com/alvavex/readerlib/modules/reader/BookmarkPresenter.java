/*
 * Connects the bookmark view to BookmarkModel: each method starts one model call and hands its
 * result either to the view or to the local collection. Every onError is empty, so a failed call
 * leaves the view and the collection unchanged. The sync path uploads local changes, then stores
 * the server ids or deletes the marked bookmarks. The download paths replace a book's local
 * bookmarks with the server list, and the per-chapter path only writes after the server reply
 * arrives.
 */
package com.alvavex.readerlib.modules.reader;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.ChapterInfo;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

import rx.Subscriber;

public class BookmarkPresenter extends BasePresenter implements BookmarkContract.IPresenter {
    private BookmarkModel model = new BookmarkModel();
    private BookmarkContract.IView view;

    public BookmarkPresenter(BookmarkContract.IView view) {
        this.view = view;
    }


    @Override
    public void getBookmarks(final BookCollectionShadow collection, final List<Book> books, int visible, int modifyType, final boolean isNetBookmark) {
        model.getBookmarks(collection, books, visible, modifyType, new Subscriber<List<Bookmark>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<Bookmark> bookmarks) {
                // isNetBookmark is passed through unchanged from the caller.
                view.setBookmarks(bookmarks, isNetBookmark);
            }
        });
    }

    @Override
    public void getBooks(final BookCollectionShadow collection, final List<ChapterInfo> chapterInfos, final boolean isNetBookmark) {
        model.getBooks(collection,chapterInfos, new Subscriber<List<Book>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Book> books) {
                // The view stores the books and then requests their bookmarks.
                view.setBooks(books,isNetBookmark);
            }
        });
    }

    @Override
    public void syncBookmarks(final BookCollectionShadow collection, final List<Bookmark> bookmarks, final boolean isNetBookmark) {
        // onCompleted tells the view the sync finished, including when nothing was sent.
        model.syncBookmarks(SyncBookmarkInfo.transferToBookmarks(bookmarks), new Subscriber<List<SyncBookmarkInfo>>() {
            @Override
            public void onCompleted() {
                view.syncBookmarkFinish(isNetBookmark);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SyncBookmarkInfo> syncBookmarkInfos) {
                // The reply is matched against the same bookmarks that were uploaded.
                for (Bookmark bookmark : bookmarks) {
                    switch (bookmark.getModifyType()) {
                        case 1:
                            // Store the id the server assigned to the uploaded bookmark
                            for (SyncBookmarkInfo syncBookmarkInfo : syncBookmarkInfos) {
                                // Matched by local id, the server id is stored, the bookmark is
                                // marked unchanged (0) and saved. The matching entry is removed
                                // from the reply so it cannot match again, and the break right
                                // after removal stops the loop from touching the changed list.
                                if (bookmark.getId() == syncBookmarkInfo.clientMarkId) {
                                    bookmark.setServerBookmarkId(syncBookmarkInfo.serverMarkId);
                                    bookmark.setModifyType(0);
                                    syncBookmarkInfos.remove(syncBookmarkInfo);
                                    collection.saveBookmark(bookmark);
                                    break;
                                }
                            }
                            break;
                        case 2:
                            // Bookmark was marked for deletion
                            collection.deleteBookmark(bookmark);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void getBookmarks(final BookCollectionShadow collection, final Book book, long bookId) {
        model.getBookmarks(bookId, new Subscriber<List<SyncBookmarkInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SyncBookmarkInfo> syncBookmarkInfos) {
                // All local bookmarks of the book are replaced by the server list, using the book
                // title as the chapter name.
                final List<Bookmark> bookmarks = Bookmark.transferToSyncBookmarkInfos(book.getId(), book.getTitle(), syncBookmarkInfos);
                collection.deleteBookmarks(book.getId());
                for (Bookmark bookmark : bookmarks) {
                    collection.saveBookmark(bookmark);
                }
            }
        });
    }

    @Override
    public void getBookmarks(final BookCollectionShadow collection, final List<ChapterInfo> chapterInfos) {
        // Null or empty input sends no request.
        if (chapterInfos == null || chapterInfos.isEmpty()) {
            return;
        }
        // The server is queried with the first chapter's bookId only.
        model.getBookmarks(chapterInfos.get(0).bookId, new Subscriber<List<SyncBookmarkInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<SyncBookmarkInfo> syncBookmarkInfos) {
                // The local rewrite starts only after the server list has arrived.
                model.setBookmarks(collection, chapterInfos, syncBookmarkInfos, new Subscriber<List<SyncBookmarkInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SyncBookmarkInfo> syncBookmarkInfos) {
                    }
                });
            }
        });
    }
}
