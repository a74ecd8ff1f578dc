/*
 * Supplies the bookmark screen with data from two sources. Local work, such as reading bookmarks
 * page by page, resolving chapter books and rewriting bookmarks from server data, runs inside
 * Observable.create. Server calls send JSON bodies built with mGson to providesApiService and pass
 * the reply through filterStatus. Every method hands its observable to toSubscribe with the
 * caller's subscriber, except syncBookmarks with an empty list, which completes the subscriber
 * directly.
 */
package com.alvavex.readerlib.modules.reader;

import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.http.ApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;

import rx.Observable;
import rx.Subscriber;

public class BookmarkModel extends ApiModel implements  BookmarkContract.IModel {
    @Override
    public void getBookmarks(final BookCollectionShadow collection, final List<Book> books, final int visible, final int modifyType, Subscriber<List<Bookmark>> subscriber) {
        final Observable<List<Bookmark>> observable = Observable.create(new Observable.OnSubscribe<List<Bookmark>>() {
            @Override
            public void call(Subscriber<? super List<Bookmark>> subscriber) {
                List<Bookmark> thisBookBookmarks = new ArrayList<>();
                for (Book book : books) {
                    BookmarkQuery query = new BookmarkQuery(book, visible, 50,0, modifyType);
                    // The loop ends only when a page comes back empty; query.next() moves on to
                    // the following page.
                    while (true) {
                        final List<Bookmark> bookmarks = collection.bookmarks(query);
                        if (bookmarks.isEmpty()) {
                            break;
                        }
                        thisBookBookmarks.addAll(bookmarks);
                        query = query.next();
                    }
                }
                subscriber.onNext(thisBookBookmarks);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getBooks(final BookCollectionShadow collection, final List<ChapterInfo> chapterInfos, Subscriber<List<Book>> subscriber) {
        final Observable<List<Book>> observable = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                List<Book> books = new ArrayList<>();
                for (ChapterInfo chapterInfo : chapterInfos) {
                    // Chapters without a positive fbReaderBookId are skipped; each looked-up book
                    // is added as returned.
                    if (chapterInfo.fbReaderBookId > 0) {
                        Book book = collection.getBookById(chapterInfo.fbReaderBookId);
                        books.add(book);
                    }
                }
                subscriber.onNext(books);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void syncBookmarks(List<SyncBookmarkInfo> syncBookmarkInfos, Subscriber<List<SyncBookmarkInfo>> subscriber) {
        // Empty input completes without onNext or a request, so the presenter's onCompleted still
        // runs and the view is told the sync finished.
        if (syncBookmarkInfos.isEmpty()) {
            subscriber.onCompleted();
        } else {
            Map<String, Object> params = new HashMap<>();
            // Request body has the form {"list": [ ... ]}.
            params.put("list", syncBookmarkInfos);
            String paramsJson = mGson.toJson(params);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
            final Observable observable = filterStatus(providesApiService().syncBookmarks(requestBody));
            toSubscribe(observable, subscriber);
        }
    }

    @Override
    public void getBookmarks(long bookId, Subscriber<List<SyncBookmarkInfo>> subscriber) {
        Map<String, Object> params = new HashMap<>();
        // Request body has the form {"bookId": n}.
        params.put("bookId", bookId);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        final Observable observable = filterStatus(providesApiService().getBookmarks(requestBody));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void setBookmarks(final BookCollectionShadow collection, final List<ChapterInfo> chapterInfos, final List<SyncBookmarkInfo> syncBookmarkInfos, Subscriber<List<SyncBookmarkInfo>> subscriber) {
        final Observable<List<SyncBookmarkInfo>> observable = Observable.create(new Observable.OnSubscribe<List<SyncBookmarkInfo>>() {
            @Override
            public void call(Subscriber<? super List<SyncBookmarkInfo>> subscriber) {
                List<SyncBookmarkInfo> sbis = new ArrayList<>();
                for (ChapterInfo chapterInfo : chapterInfos) {
                    // Chapters without a positive fbReaderBookId have no local book.
                    if (chapterInfo.fbReaderBookId <= 0) {
                        continue;
                    }
                    for (SyncBookmarkInfo info : syncBookmarkInfos) {
                        if (chapterInfo.bookId == info.bookId && chapterInfo.chapterId == info.chapterId) {
                            sbis.add(info);
                        }
                    }
                    final List<Bookmark> bookmarks = Bookmark.transferToSyncBookmarkInfos(chapterInfo.fbReaderBookId, chapterInfo.chapterName, sbis);
                    // sbis is reused across chapters, so it is cleared after each conversion.
                    sbis.clear();
                    // Deleting before saving makes the local set mirror the server list for that
                    // book.
                    collection.deleteBookmarks(chapterInfo.fbReaderBookId);
                    for (Bookmark bookmark : bookmarks) {
                        collection.saveBookmark(bookmark);
                    }
                }
                // Emits null; subscribers get no data, only the fact that the step ran.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }
}
