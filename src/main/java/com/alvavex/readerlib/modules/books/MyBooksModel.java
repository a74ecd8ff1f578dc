/*
 * Data access for the bookshelf, using the LiteOrm store from RApplication and the HTTP API
 * inherited from ApiModel. Each method wraps its work in an RxJava Observable and hands it to
 * toSubscribe with the caller's Subscriber. Deletion is soft: delData marks a row isDel = 1 and
 * clears its reader links, and getLocalBooks reads only rows with isDel = 0, so deleted books drop
 * off the shelf. isUpload is 1 only when the server batch delete succeeded.
 */
package com.alvavex.readerlib.modules.books;

import android.text.TextUtils;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.http.ApiModel;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class MyBooksModel extends ApiModel implements MyBooksContract.IModel{
    @Override
    public void getLocalBooks(Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                // Selects rows for the current RApplication.userID that are not deleted, with the
                // latest lastReadTime first.
                List<BookRackInfo> data = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                        .whereEquals("userId", RApplication.userID)
                        .whereAppendAnd()
                        .whereEquals("isDel", 0)
                        .appendOrderDescBy("lastReadTime"));
                // built-in books with a non-http cover point to their bundled cover resource
                for (BookRackInfo bookRackInfo : data) {
                    if (bookRackInfo.bookId == 20170727090390L) {
                        if (!TextUtils.isEmpty(bookRackInfo.coverUrl) && !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_one;
                            if (!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if (bookRackInfo.bookId == 20170727150079L) {
                        if (!TextUtils.isEmpty(bookRackInfo.coverUrl) && !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_two;
                            if (!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if (bookRackInfo.bookId == 20170622110725L) {
                        if (!TextUtils.isEmpty(bookRackInfo.coverUrl) && !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_three;
                            if (!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    }
                }
                // Emits the whole list once, then completes.
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void delLocalBooks(Subscriber<Integer> subscriber,  final List<BookRackInfo> delList, final BookCollectionShadow myCollection) {
        Observable<Integer> observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Rows are changed only when RApplication.userID is 0; for any other user nothing
                // is touched here, yet 0 is still emitted, so the subscriber always gets a value
                // and completes.
                if (RApplication.userID == 0) {
                    for (BookRackInfo book : delList) {
                        delData(book, 0,myCollection);
                    }
                }
                subscriber.onNext(0);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void delRemoteBooks(Subscriber<DelBookMark> subscriber, final List<BookRackInfo> delList) {
        // For two books with ids 5 and 7, this builds the JSON body {"bookIds":[5,7]}.
        List<Long> bookIds = new ArrayList<>();
        for (BookRackInfo info : delList) {
            bookIds.add(info.bookId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bookIds", bookIds);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
        // On success each listed row is marked deleted with isUpload = 1; on error with isUpload =
        // 0. doOnError only observes, so the error still reaches the subscriber. Both paths pass a
        // null collection, so the reader service's books are not touched here.
        Observable<DelBookMark> observable = filterStatus(providesApiService().batchDelete(requestBody)).doOnNext(new Action1<DelBookMark>() {
            @Override
            public void call(DelBookMark delBookMark) {
                for (BookRackInfo book : delList) {
                    delData(book, 1, null);
                }
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                for (BookRackInfo book : delList) {
                    delData(book, 0, null);
                }
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Soft-deletes one shelf row. With a collection and a non-zero reader book id, the matching
     * book is removed from the collection if it is found. The row is then flagged deleted, stamped
     * with isUpload, unlinked from its reader book and local folder, and saved.
     */
    private void delData(BookRackInfo bookRackInfo, int isUpload, BookCollectionShadow myCollection) {
        if (myCollection != null && bookRackInfo.fbReaderBookId != 0) {
            Book book = myCollection.getBookById(bookRackInfo.fbReaderBookId);
            if (book != null) {
                myCollection.removeBook(book, false);
            }
        }
        bookRackInfo.isDel = 1;
        bookRackInfo.isUpload = isUpload;
        bookRackInfo.fbReaderBookId = 0;
        bookRackInfo.belongLocalFolder = 0;
         RApplication.getInstance();
        RApplication.getLiteOrm().update(bookRackInfo);
    }
}
