/*
 * Keeps the local book rack table in step with the server and with bundled gift books. Remote
 * calls build a form or JSON request body, pass it to the inherited API service and hand the
 * resulting observable to toSubscribe. Local reads and writes run inside Observable.create blocks
 * that query or change BookRackInfo, ChapterInfo and DownloadInfo rows through the shared LiteOrm
 * instance. Inserts and updates go through the saveOrUpdateBookInfo pair, which either insert a
 * new row or copy fields onto the first existing match. Bulk rack writes share the public object
 * monitor, while the two gift imports share lock and the lock file under the book path.
 */
package com.alvavex.readerlib.httprequest.bookrackinfo;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvavex.lib.util.AESUtil;
import com.alvavex.lib.util.BaseSystem;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookList;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.util.LocalBookFileFilter;
import com.alvavex.readerlib.util.SystemProperties;
import com.alvavex.readerlib.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Reached through getInstance; every member below works against the application-wide LiteOrm
 * database and RApplication.userID, so results depend on who is logged in when a query actually
 * runs.
 */
public class BookRackListModel extends ApiModel implements BookRackListContract.IModel {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static BookRackListModel instance;
    /**
     * Public monitor held by both adds overloads while they write rows, so two bulk adds never
     * interleave their per-row lookup and insert-or-update steps; code outside this class can hold
     * it too.
     */
    public final Object object= new Object();
    /**
     * Held by importNationalCeremonyBooks and copyGiftBookDb, so only one of them copies files,
     * imports the gift database and writes the lock file at a time.
     */
    private final Object lock = new Object();
    private final String TAG = BookRackListModel.class.getName();
    /**
     * Shared serializer for the JSON request bodies built by uploadReadProcess and both deletes
     * overloads.
     */
    private Gson mGson;

    private BookRackListModel() {
        mGson = new Gson();
    }


    /**
     * Returns the single model, building it on the first call.
     */
    public static BookRackListModel getInstance() {
        if (instance == null) {
            instance = new BookRackListModel();
        }

        return instance;
    }

    /**
     * Asks the server for one page of the user's rack, sending pNo, pSize and userId as decimal
     * strings in a form built by getRequestBody; for example pNo 2 and pSize 20 send "2" and "20".
     * Unlike the upload, add and delete calls here, the observable is not passed through
     * filterStatus before toSubscribe.
     */
    @Override
    public void getRemoteBookRackList(OnRequestCallback<BookList> subscriber, int pNo, int pSize, long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("pNo", "" + pNo);
        params.put("pSize", "" + pSize);
        params.put("userId", "" + userId);
        RequestBody requestBody = getRequestBody(params);

        Observable observable = providesApiService().getBookList(requestBody);
        toSubscribe(observable, subscriber);
    }

    /**
     * Emits the current user's rack rows that are not marked deleted, newest lastReadTime first,
     * as one list followed by completion. The query and any cover updates run when the observable
     * is subscribed, not when this method is called.
     */
    @Override
    public void getLocalBookRackList(Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> bookRackInfoList = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                    whereEquals("userId", RApplication.userID).whereAppendAnd().
                    whereEquals("isDel", 0).appendOrderDescBy("lastReadTime"));

                // Built-in books keep a local resource cover unless they already point to a web cover
                for(BookRackInfo bookRackInfo : bookRackInfoList) {
                    if(bookRackInfo.bookId == 20170727090390L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_one;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if(bookRackInfo.bookId == 20170727150079L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_two;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if(bookRackInfo.bookId == 20170622110725L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_three;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    }
                }

                // The emitted list holds the in-memory objects, including any cover that was just
                // rewritten.
                subscriber.onNext(bookRackInfoList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Lists every imported local file (bookSourceType 1) that is not deleted, newest read first;
     * unlike the rack query it does not filter on userId.
     */
    @Override
    public void getLocalImportBookRackList(Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> bookRackInfoList = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                    whereEquals("bookSourceType", 1).whereAppendAnd().
                    whereEquals("isDel", 0).appendOrderDescBy("lastReadTime"));
                subscriber.onNext(bookRackInfoList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Emits at most three rows from getBookRackListLimitThree after applying the same built-in
     * cover rewrite as getLocalBookRackList, so the short shelf and the full shelf show the same
     * covers.
     */
    @Override
    public void getLocalBookRackSmall(Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> bookRackInfoList = getBookRackListLimitThree();
                for(BookRackInfo bookRackInfo : bookRackInfoList) {
                    if(bookRackInfo.bookId == 20170727090390L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_one;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if(bookRackInfo.bookId == 20170727150079L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_two;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    } else if(bookRackInfo.bookId == 20170622110725L) {
                        if(!TextUtils.isEmpty(bookRackInfo.coverUrl) &&
                            !bookRackInfo.coverUrl.startsWith("http://")) {
                            String coverUrl = "res:///" + R.mipmap.built_in_three;
                            if(!bookRackInfo.coverUrl.equals(coverUrl)) {
                                bookRackInfo.coverUrl = coverUrl;
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        }
                    }
                }

                subscriber.onNext(bookRackInfoList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Sends reading progress as a JSON body shaped like {"userId":"42","list":[...]}. The userId
     * becomes a string through concatenation, and Gson serializes each BookRackProgress. The reply
     * goes through filterStatus before toSubscribe.
     */
    @Override
    public void uploadReadProcess(Subscriber<Object> subscriber, long userId, List<BookRackProgress> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", "" + userId);
        params.put("list", list);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            paramsJson);

        Observable observable = filterStatus(providesApiService().uploadReadProcess(requestBody));
        toSubscribe(observable, subscriber);
    }

    /**
     * Merges a server page into the local rack. Every entry is stamped with the logged-in user's
     * id and saved with isServer true, so existing rows keep a newer local reading position. The
     * emitted value is not the merged page but the refreshed top-three list.
     */
    @Override
    public void adds(BookList bookList, Subscriber<List<BookRackInfo>> subscriber) {
        final List<BookRackInfo> list = bookList.list;
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                // Holding object across the whole loop keeps each entry's lookup and
                // insert-or-update from interleaving with the other adds overload.
                synchronized (object) {
                    for(BookRackInfo bookRackInfo : list)
                    {
                        bookRackInfo.userId = RApplication.userID;
                        // The boolean result is ignored. An entry refused because a gift copy
                        // exists, or whose insert failed, still lets the loop continue.
                        add(bookRackInfo, true);
                    }
                }

                // Read after the monitor is released, so it reflects these writes plus anything
                // written since.
                List<BookRackInfo> bookRackInfoList = getBookRackListLimitThree();
                subscriber.onNext(bookRackInfoList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Turns picked files into local-import rows, saves each one keyed by its path, then emits the
     * rows it built.
     */
    @Override
    public void adds(final List<File> fileList, Subscriber<List<BookRackInfo>> subscriber) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                List<BookRackInfo> list = new ArrayList<>();
                synchronized (object) {
                    for(File file : fileList)
                    {
                        // Each new row is paid (isPay 1), has no share URL, uses the template
                        // cover, counts as read now so it sorts to the front, and is marked as a
                        // local import with bookSourceType 1. The author field receives
                        // FileUtils.getFileFormat(file), while fileFormat comes from
                        // LocalBookFileFilter.
                        BookRackInfo bookRackInfo = new BookRackInfo();
                        bookRackInfo.isPay = 1;
                        bookRackInfo.hasShareUrl = 0;
                        bookRackInfo.savePath = file.getPath();
                        bookRackInfo.coverUrl = "res:///" +  R.mipmap.img_bookcover_template;
                        bookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
                        bookRackInfo.bookSourceType = 1;
                        bookRackInfo.bookName = FileUtils.getFileName(file);
                        bookRackInfo.author = FileUtils.getFileFormat(file);
                        bookRackInfo.fileFormat = LocalBookFileFilter.getFileFormat(file);
                        // The row joins the emitted list before it is saved and the save result is
                        // ignored, so the emitted list has one entry per file in fileList whatever
                        // each save returned.
                        list.add(bookRackInfo);
                        // Importing the same path twice updates the existing row instead of
                        // creating a second one, because the private add looks rows up by
                        // savePath.
                        add(bookRackInfo);
                    }
                }

                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * Saves one rack entry keyed by userId and bookId. When RApplication.COUNTRY_GIFT is set and a
     * gift row with the same bookId and the same isDel value exists, nothing is written and false
     * is returned; for example, adding book 5 with isDel 0 while a gift row for book 5 with isDel
     * 0 exists returns false. Otherwise the result of saveOrUpdateBookInfo decides.
     */
    @Override
    public boolean add(BookRackInfo bookRackInfo, boolean isServer) {
        boolean isSuccess;
        // The user-and-book lookup runs even when the gift check later refuses the save.
        List<BookRackInfo> bookRackInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("userId", bookRackInfo.userId).whereAppendAnd().
            whereEquals("bookId", bookRackInfo.bookId));
        if(RApplication.COUNTRY_GIFT) {
            List<BookRackInfo> lifeBookList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                whereEquals("isGift", 1).whereAppendAnd().
                whereEquals("bookId", bookRackInfo.bookId).whereAppendAnd().
                whereEquals("isDel", bookRackInfo.isDel));
            if(lifeBookList.size() == 0) {
                isSuccess = saveOrUpdateBookInfo(bookRackInfo, isServer, bookRackInfos);
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = saveOrUpdateBookInfo(bookRackInfo, isServer, bookRackInfos);
        }

        return isSuccess;
    }

    /**
     * Local-import variant: it looks rows up by savePath alone, across all users, and saves with
     * isServer false, so the incoming lastReadTime always replaces the stored one.
     */
    private boolean add(BookRackInfo bookRackInfo) {
        List<BookRackInfo> bookRackInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("savePath", bookRackInfo.savePath));
        return saveOrUpdateBookInfo(bookRackInfo, false, bookRackInfos);
    }

    /**
     * Inserts the entry when bookRackInfos is empty; otherwise it copies metadata onto the first
     * match and updates that row. Returns false when the insert or the update reports zero or
     * fewer rows. Only the first match changes, even if several rows matched.
     */
    private boolean saveOrUpdateBookInfo(BookRackInfo bookRackInfo, boolean isServer, List<BookRackInfo> bookRackInfos) {
        boolean isSuccess = true;
        if(bookRackInfos.size() == 0)
        {
            long count = RApplication.getLiteOrm().insert(bookRackInfo);
            if(count <= 0)
            {
                isSuccess = false;
            }
        }
        else
        {
            // Updating the stored object rather than the incoming one keeps the fields not copied
            // below, such as bookName, author, savePath, fileFormat and isGift, as they were.
            BookRackInfo bri = bookRackInfos.get(0);
            bri.userId = bookRackInfo.userId;
            bri.coverUrl = bookRackInfo.coverUrl;
            bri.isSerialise = bookRackInfo.isSerialise;
            bri.hasShareUrl = bookRackInfo.hasShareUrl;
            bri.shareUrl = bookRackInfo.shareUrl;
            bri.briefIntroduction = bookRackInfo.briefIntroduction;
            bri.isTryRead = bookRackInfo.isTryRead;
            bri.isPay = bookRackInfo.isPay;
            bri.modifyTime = bookRackInfo.modifyTime;
            bri.downUrl = bookRackInfo.downUrl;
            bri.lastReadChapterSerialNumber = bookRackInfo.lastReadChapterSerialNumber;
            bri.lastReadChapterWord = bookRackInfo.lastReadChapterWord;
            // Re-adding clears any pending deletion and marks the row as not yet uploaded. A book
            // deleted locally and then added again becomes visible and is no longer picked up by
            // deletes(subscriber, userId).
            bri.isDel = 0;
            bri.isUpload = 0;
            bri.isVipFree = bookRackInfo.isVipFree;
            bri.isFree = bookRackInfo.isFree;
            bri.wordCount = bookRackInfo.wordCount;
            bri.tryReadSerialNumber = bookRackInfo.tryReadSerialNumber;
            bri.isBorrow = bookRackInfo.isBorrow;
            bri.bookSourceType = bookRackInfo.bookSourceType;
            // Local saves take lastReadTime unconditionally but leave lastReadChapterId,
            // readPosition and readNum untouched.
            if(!isServer) {
                bri.lastReadTime = bookRackInfo.lastReadTime;
            } else {
                // Server data only wins when it is newer than the local reading state
                if(bri.lastReadTime < bookRackInfo.lastReadTime) {
                    if(bookRackInfo.lastReadChapterId > 0) {
                        bri.lastReadChapterId = bookRackInfo.lastReadChapterId;
                    }

                    bri.lastReadTime = bookRackInfo.lastReadTime;
                    if(!TextUtils.isEmpty(bookRackInfo.readPosition)) {
                        bri.readPosition = bookRackInfo.readPosition;
                        bri.readNum = bookRackInfo.readNum;
                    }
                }
            }
            // In both branches the fields set above change only in memory until this update writes
            // them.
            int count = RApplication.getLiteOrm().update(bri);
            if(count <= 0)
            {
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Asks the server to add one book to the rack. Only bookId goes into the form, and the reply
     * passes through filterStatus.
     */
    @Override
    public void add(Subscriber<Object> subscriber, long bookId, long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", "" + bookId);
        RequestBody requestBody = getRequestBody(params);

        Observable observable = filterStatus(providesApiService().addBook(requestBody));
        toSubscribe(observable, subscriber);
    }

    /**
     * Restores a row keyed by userId and bookId, copying every reading field from the given entry
     * without the timestamp comparison used for server data.
     */
    @Override
    public boolean addForDelete(BookRackInfo bookRackInfo) {
        List<BookRackInfo> bookRackInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("userId", bookRackInfo.userId).whereAppendAnd().
            whereEquals("bookId", bookRackInfo.bookId));
        return saveOrUpdateBookInfo(bookRackInfo, bookRackInfos);
    }

    /**
     * Inserts or overwrites unconditionally. The return value is true only on the insert branch,
     * so updating an existing row yields false whatever the update count was. Here
     * lastReadChapterId, lastReadTime, readPosition and readNum always come from the incoming
     * entry, while bookSourceType is not copied.
     */
    private boolean saveOrUpdateBookInfo(BookRackInfo bookRackInfo, List<BookRackInfo> bookRackInfos) {
        boolean isSuccess = false;
        if(bookRackInfos.size() == 0)
        {
            RApplication.getLiteOrm().insert(bookRackInfo);
            isSuccess = true;
        }
        else
        {
            BookRackInfo bri = bookRackInfos.get(0);
            bri.userId = bookRackInfo.userId;
            bri.coverUrl = bookRackInfo.coverUrl;
            bri.isSerialise = bookRackInfo.isSerialise;
            bri.hasShareUrl = bookRackInfo.hasShareUrl;
            bri.shareUrl = bookRackInfo.shareUrl;
            bri.briefIntroduction = bookRackInfo.briefIntroduction;
            bri.isTryRead = bookRackInfo.isTryRead;
            bri.isPay = bookRackInfo.isPay;
            bri.modifyTime = bookRackInfo.modifyTime;
            bri.downUrl = bookRackInfo.downUrl;
            bri.lastReadChapterSerialNumber = bookRackInfo.lastReadChapterSerialNumber;
            bri.lastReadChapterWord = bookRackInfo.lastReadChapterWord;
            bri.isDel = 0;
            bri.isUpload = 0;
            bri.isVipFree = bookRackInfo.isVipFree;
            bri.isFree = bookRackInfo.isFree;
            bri.wordCount = bookRackInfo.wordCount;
            bri.tryReadSerialNumber = bookRackInfo.tryReadSerialNumber;
            bri.isBorrow = bookRackInfo.isBorrow;
            bri.lastReadChapterId = bookRackInfo.lastReadChapterId;
            bri.lastReadTime = bookRackInfo.lastReadTime;
            bri.readPosition = bookRackInfo.readPosition;
            bri.readNum = bookRackInfo.readNum;
            RApplication.getLiteOrm().update(bri);
        }

        return isSuccess;
    }

    /**
     * Reports a batch removal to the server as {"bookIds":[...]} in the order of the given list.
     * Duplicates are kept, and an empty list sends an empty array. Local rows are not changed
     * here.
     */
    @Override
    public void deletes(Subscriber<DelBookMark> subscriber, List<BookRackInfo> bookRackInfoList) {
        List<Long> bookIds = new ArrayList<>();
        for(BookRackInfo info : bookRackInfoList) {
            bookIds.add(info.bookId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bookIds", bookIds);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            paramsJson);

        Observable observable = filterStatus(providesApiService().batchDelete(requestBody));
        toSubscribe(observable, subscriber);
    }

    /**
     * Gathers the user's rows that are flagged deleted (isDel 1) but not yet uploaded (isUpload 0)
     * and sends their bookIds in one batch, in the same JSON shape as the other overload. The
     * local flags stay as they are; this method does not set isUpload.
     */
    @Override
    public void deletes(Subscriber<DelBookMark> subscriber, long userId) {
        List<BookRackInfo> bookRackInfoList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("userId", userId).whereAppendAnd().
            whereEquals("isDel", 1).whereAppendAnd().
            whereEquals("isUpload", 0));
        List<Long> bookIds = new ArrayList<>();
        for(BookRackInfo info : bookRackInfoList) {
            bookIds.add(info.bookId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bookIds", bookIds);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            paramsJson);

        Observable observable = filterStatus(providesApiService().batchDelete(requestBody));
        toSubscribe(observable, subscriber);
    }

    /**
     * Emits the non-deleted gift rows, newest read first, after removeDuplicateBook has dropped
     * repeats. The dropped rows are also deleted from the database, so reading this list changes
     * stored data.
     */
    @Override
    public void getNationalCeremonyBooks(Action1<List<BookRackInfo>> action) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                long startTime = System.currentTimeMillis();
                List<BookRackInfo> nationalCeremonyBooks = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                    whereEquals("isGift", 1).whereAppendAnd().
                    whereEquals("isDel", 0).appendOrderDescBy("lastReadTime"));
                List<BookRackInfo> filterList = removeDuplicateBook(nationalCeremonyBooks);

                subscriber.onNext(filterList);
                subscriber.onCompleted();
            }
        });

        toSubscribe(observable, action);
    }

    /**
     * Copies bundled books and their encrypted database files into app storage and imports them,
     * gated by the device IMEI recorded in the lock file. The subscriber gets either completion
     * with no value, when the import is skipped, or the imported gift list and completion. On
     * import, the isNationalCeremonyImported flag is set and, when context is non-null, a finish
     * broadcast is sent.
     */
    @Override
    public void importNationalCeremonyBooks(final Context context, Action1<List<BookRackInfo>> action) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                // Runs under lock so a concurrent copyGiftBookDb cannot copy into the same folder
                // or write the lock file at the same time.
                synchronized (lock)
                {
                    long startTime = System.currentTimeMillis();
                    String lockFilePath = BaseSystem.getBookPath() + File.separator + ".lock";
                    File lockFile = new File(lockFilePath);
                    // The lock file holds the IMEI of the device that already imported the books
                    if(lockFile.exists()) {
                        try {
                            String imei = FileUtils.readText(new FileInputStream(lockFile));
                            if(TextUtils.isEmpty(imei)) {
                                subscriber.onCompleted();
                                return;
                            }

                            imei = imei.replace("\n", "");
                            if(!imei.equals(UIUtils.getImei()))
                            {
                                subscriber.onCompleted();
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final String COUNTRY_GIFT_PATH = "/cust/common/books/";
                    String includeBookFlag = SystemProperties.get("persist.zeusis.sys.omsub", "1");
                    String localBookDbPath = "";
                    // Picks the database folder from a system property that defaults to "1". "1"
                    // and any unknown value give "standard", "2" gives "gift", and "3" and "4"
                    // give two other folder names.
                    switch (includeBookFlag){
                        case "1":
                            localBookDbPath = "standard";
                            break;
                        case "2":
                            localBookDbPath = "gift";
                            break;
                        case "3":
                            localBookDbPath = "migu";
                            break;
                        case "4":
                            localBookDbPath = "qqreader";
                            break;
                        default:
                            localBookDbPath = "standard";
                            break;
                    }

                    int dbVersion = RApplication.getLiteOrm().getDataBaseConfig().dbVersion;
                    // A LiteOrm database version of 3 overrides the property and forces the gift
                    // folder.
                    if(dbVersion == 3)
                    {
                        localBookDbPath = "gift";
                    }
                    String localBookDbSrcPath = "/cust/common/" + localBookDbPath + "/book_db/";

                    File localDbFile = new File(localBookDbSrcPath);
                    // With property "2" and dbVersion 1, the path is /cust/common/gift/book_db/.
                    // If that directory is absent, the path falls back to
                    // /cust/common/standard/book_db/, which is not itself checked.
                    if(!localDbFile.exists()) {
                        localBookDbPath = "standard";
                        localBookDbSrcPath = "/cust/common/" + localBookDbPath + "/book_db/";
                    }

                    long copyStartTime = System.currentTimeMillis();
                    // Books go into the project folder and the database files into the book path,
                    // where importGiftBookDb looks for its three JSON files. Only the first copy's
                    // result is logged, and neither result stops the import.
                    boolean copySuccess = FileUtils.copyDir(COUNTRY_GIFT_PATH, BaseSystem.getProjectFolderPath() + File.separator);
                    FileUtils.copyDir(localBookDbSrcPath, BaseSystem.getBookPath() + File.separator);
                    long copyEndTime = System.currentTimeMillis();
                    // Logs the book-copy result and the time both copies took, in seconds as (end
                    // - start) / 1000.0; for example, 2500 ms logs 2.5.
                    YLLog.d("IMPORT_BOOK_TIME", "拷贝本地书籍源->" + copySuccess + ",耗时：" + (copyEndTime - copyStartTime) / 1000.0 + "秒");

                    List<BookRackInfo> nationalCeremonyBooks = importGiftBookDb(lockFilePath);
                    long endTime = System.currentTimeMillis();
                    YLLog.d("IMPORT_BOOK_TIME", "导入人生书单耗时：" + (endTime - startTime) / 1000.0 + "秒");
                    // Set even when importGiftBookDb could not read its files and returned an
                    // empty or partial list.
                    SharedPreferencesHelper.setSharedBoolean("isNationalCeremonyImported", true);
                    subscriber.onNext(nationalCeremonyBooks);
                    subscriber.onCompleted();

                    // The broadcast goes out after onNext and onCompleted, still inside the lock.
                    if(context != null) {
                        Intent intent = new Intent("com.alvavex.breader.ACTION_IMPORT_BOOK_FINISH");
                        context.sendBroadcast(intent);
                    }
                }
            }
        });

        toSubscribe(observable, action);
    }

    /**
     * Builds the short shelf from up to three of the user's non-deleted rows, up to three
     * non-deleted gift rows when COUNTRY_GIFT is on and userID > 0, and up to three non-deleted
     * bookId 0 rows when userID is non-zero. The merged list, at most nine rows, is sorted by
     * lastReadTime descending and cut to three. For example, user rows at 900, 500 and 100 with
     * gift rows at 800 and 700 yield 900, 800, 700.
     */
    private List<BookRackInfo> getBookRackListLimitThree() {
        List<BookRackInfo> bookRackInfoList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("userId", RApplication.userID).whereAppendAnd().
            whereEquals("isDel", 0).appendOrderDescBy("lastReadTime").limit(0, 3));

        // This test is userID > 0 while the next is != 0, so a negative id skips the gift rows yet
        // still adds the bookId 0 rows.
        if(RApplication.COUNTRY_GIFT && RApplication.userID > 0) {
            List<BookRackInfo> lifeBookList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                whereEquals("isGift", 1).whereAppendAnd().
                whereEquals("isDel", 0).appendOrderDescBy("lastReadTime").limit(0,3));
            bookRackInfoList.addAll(lifeBookList);
        }

        if(RApplication.userID != 0L) {
            List<BookRackInfo> logicalBookRackInfoList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                whereEquals("bookId", 0).whereAppendAnd().
                whereEquals("isDel", 0).appendOrderDescBy("lastReadTime").limit(0,3));
            bookRackInfoList.addAll(logicalBookRackInfoList);
        }

        Collections.sort(bookRackInfoList, new Comparator<BookRackInfo>() {
            @Override
            public int compare(BookRackInfo o1, BookRackInfo o2) {
                // Compares rather than subtracts, because the difference of two long times could
                // overflow an int result. Ties keep their relative order since Collections.sort is
                // stable.
                return o1.lastReadTime > o2.lastReadTime ? -1 : (o1.lastReadTime < o2.lastReadTime ? 1 : 0);
            }
        });

        if(bookRackInfoList != null && bookRackInfoList.size() > 3) {
            // subList returns a view backed by the merged list, not a copy.
            bookRackInfoList = bookRackInfoList.subList(0, 3);
        }

        return bookRackInfoList;
    }

    /**
     * Returns the stored row matching userId, bookId and the given isDel, or null. When
     * COUNTRY_GIFT is on, a gift row with the same bookId and isDel takes precedence over the
     * user's row whenever both exist.
     */
    public BookRackInfo checkBookExist(BookRackInfo bookRackInfo) {
        BookRackInfo book = null;
        List<BookRackInfo> bookRackInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
            whereEquals("userId", bookRackInfo.userId).whereAppendAnd().
            whereEquals("bookId", bookRackInfo.bookId).whereAppendAnd().
            whereEquals("isDel", bookRackInfo.isDel));
        if(bookRackInfos != null && !bookRackInfos.isEmpty()) {
            book = bookRackInfos.get(0);
        }

        if(RApplication.COUNTRY_GIFT) {
            List<BookRackInfo> lifeBookList = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                whereEquals("isGift", 1).whereAppendAnd().
                whereEquals("bookId", bookRackInfo.bookId).whereAppendAnd().
                whereEquals("isDel", bookRackInfo.isDel));
            if(lifeBookList != null && !lifeBookList.isEmpty()) {
                book = lifeBookList.get(0);
            }
        }

        return book;
    }

    /**
     * Reads three AES-encrypted JSON files from the book path (books, chapters and download
     * records), decrypts each with AESUtil, parses it with Gson and then deletes the files. Any
     * exception in that phase returns the books parsed so far, without database writes or a lock
     * file; the files are deleted only after all three parsed. Otherwise it merges the data into
     * the database, removes duplicates and records the device IMEI in the lock file. The method
     * synchronizes on this instance, separately from lock.
     */
    private synchronized List<BookRackInfo> importGiftBookDb(String lockFilePath) {
        List<BookRackInfo> nationalCeremonyBooks = new ArrayList<>();
        List<ChapterInfo> nationalCeremonyBookChapterList = new ArrayList<>();
        List<DownloadInfo> downloadInfos;
        Gson gson = new Gson();
        try {
            String nationalCeremonyBooksJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBooks.json";
            String jsonDecode = AESUtil.decrypt(FileUtils.readText(new FileInputStream(nationalCeremonyBooksJsonPath)));
            List<BookRackInfo> books = gson.fromJson(jsonDecode, new TypeToken<List<BookRackInfo>>(){}.getType());
            nationalCeremonyBooks.addAll(books);

            String nationalCeremonyBookChapterListJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBookChapterList.json";
            String chapterJsonDecode = AESUtil.decrypt(FileUtils.readText(new FileInputStream(nationalCeremonyBookChapterListJsonPath)));
            List<ChapterInfo> chapterInfos = gson.fromJson(chapterJsonDecode, new TypeToken<List<ChapterInfo>>(){}.getType());
            nationalCeremonyBookChapterList.addAll(chapterInfos);

            String downloadInfosJsonPath = BaseSystem.getBookPath() + File.separator + "downloadInfos.json";
            String downloadInfoJsonDecode = AESUtil.decrypt(FileUtils.readText(new FileInputStream(downloadInfosJsonPath)));
            downloadInfos = gson.fromJson(downloadInfoJsonDecode, new TypeToken<List<DownloadInfo>>(){}.getType());

            FileUtils.deleteFile(nationalCeremonyBooksJsonPath);
            FileUtils.deleteFile(nationalCeremonyBookChapterListJsonPath);
            FileUtils.deleteFile(downloadInfosJsonPath);
        } catch (Exception e) {
            e.printStackTrace();
            return nationalCeremonyBooks;
        }

        List<BookRackInfo> insertBooks = new ArrayList<>();
        List<BookRackInfo> updateBooks = new ArrayList<>();
        List<ChapterInfo> insertChapters = new ArrayList<>();
        List<ChapterInfo> updateChapters = new ArrayList<>();
        List<DownloadInfo> insertDownloadInfos = new ArrayList<>();
        List<DownloadInfo> updateDownloadInfos = new ArrayList<>();
        for(BookRackInfo book : nationalCeremonyBooks)
        {
            // Every bundled book is forced to gift and paid before lookup. Matching is by bookId
            // alone, across all users, and only the first match is updated.
            book.isGift = 1;
            book.isPay = 1;
            List<BookRackInfo> bookRackInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class).
                whereEquals("bookId", book.bookId));
            if(bookRackInfos.size() == 0)
            {
                insertBooks.add(book);
            }
            else
            {
                // The update keeps the stored userId, bookName, savePath and readPosition, but
                // takes lastReadTime and lastReadChapterId from the bundled data and clears any
                // deletion.
                BookRackInfo bri = bookRackInfos.get(0);
                bri.coverUrl = book.coverUrl;
                bri.isSerialise = book.isSerialise;
                bri.hasShareUrl = book.hasShareUrl;
                bri.shareUrl = book.shareUrl;
                bri.briefIntroduction = book.briefIntroduction;
                bri.isTryRead = book.isTryRead;
                bri.isPay = book.isPay;
                bri.modifyTime = book.modifyTime;
                bri.downUrl = book.downUrl;
                bri.lastReadChapterId = book.lastReadChapterId;
                bri.lastReadChapterSerialNumber = book.lastReadChapterSerialNumber;
                bri.lastReadChapterWord = book.lastReadChapterWord;
                bri.isDel = 0;
                bri.isUpload = 0;
                bri.isVipFree = book.isVipFree;
                bri.isFree = book.isFree;
                bri.lastReadTime = book.lastReadTime;
                bri.isGift = book.isGift;
                updateBooks.add(bri);
            }
        }

        for(ChapterInfo chapter : nationalCeremonyBookChapterList)
        {
            // Chapters match on bookId and chapterId. An existing chapter is updated only when the
            // bundled downUrl is non-empty and different, and then its paid flag, serial number
            // and word count are refreshed too; otherwise it is left alone.
            chapter.isPay = 1;
            List<ChapterInfo> infos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(ChapterInfo.class).
                whereEquals("bookId", chapter.bookId).whereAppendAnd().
                whereEquals("chapterId", chapter.chapterId));
            if(infos == null || infos.isEmpty()) {
                insertChapters.add(chapter);
            } else {
                ChapterInfo chapterInfo = infos.get(0);
                if(!TextUtils.isEmpty(chapter.downUrl) && !chapter.downUrl.equals(chapterInfo.downUrl)) {
                    chapterInfo.downUrl = chapter.downUrl;
                    chapterInfo.isPay = chapter.isPay;
                    chapterInfo.chapterSerialNumber = chapter.chapterSerialNumber;
                    chapterInfo.wordCount = chapter.wordCount;
                    updateChapters.add(chapterInfo);
                }
            }
        }

        // Download records match on url and userId. A match receives every listed field from the
        // bundle, and a miss is inserted as is. A null parse result skips this step.
        if(downloadInfos != null) {
            for(DownloadInfo downloadInfo : downloadInfos) {
                List<DownloadInfo> downloads = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(DownloadInfo.class).
                    whereEquals("url", downloadInfo.getUrl()).whereAppendAnd().
                    whereEquals("userId", downloadInfo.getUserId()));
                if(downloads != null && !downloads.isEmpty()) {
                    DownloadInfo existingDownloadInfo = downloads.get(0);
                    existingDownloadInfo.setSavePath(downloadInfo.getSavePath());
                    existingDownloadInfo.setCountLength(downloadInfo.getCountLength());
                    existingDownloadInfo.setReadLength(downloadInfo.getReadLength());
                    existingDownloadInfo.setConnectonTime(downloadInfo.getConnectonTime());
                    existingDownloadInfo.setState(downloadInfo.getState());
                    existingDownloadInfo.setStateInte(downloadInfo.getStateInte());
                    existingDownloadInfo.setUrl(downloadInfo.getUrl());
                    existingDownloadInfo.setUserId(downloadInfo.getUserId());
                    updateDownloadInfos.add(existingDownloadInfo);
                } else {
                    insertDownloadInfos.add(downloadInfo);
                }
            }
        }

        // Writes happen only after all lookups, as insert and update batches in the order books,
        // chapters, downloads.
        RApplication.getLiteOrm().insert(insertBooks);
        RApplication.getLiteOrm().update(updateBooks);
        RApplication.getLiteOrm().insert(insertChapters);
        RApplication.getLiteOrm().update(updateChapters);
        RApplication.getLiteOrm().insert(insertDownloadInfos);
        RApplication.getLiteOrm().update(updateDownloadInfos);

        // The re-query covers all non-deleted gift rows, not only this import's, so earlier
        // duplicates are also removed and their chapters de-duplicated.
        List<BookRackInfo> books = RApplication.getInstance().getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
            .whereEquals("isGift", 1).whereAppendAnd().
                whereEquals("isDel", 0).appendOrderDescBy("lastReadTime"));
        List<BookRackInfo> filterList = removeDuplicateBook(books);
        for(BookRackInfo bookRackInfo : filterList) {
            removeDuplicateChapter(bookRackInfo);
        }

        // Written last, so a run that stops before this point leaves no new lock file and a later
        // call repeats the import.
        FileUtils.writeFileFromString(lockFilePath, UIUtils.getImei(), false);

        return filterList;
    }

    /**
     * Imports the gift database from /cust/common/gift/book_db/ without consulting the lock file
     * and without copying book files. If that directory does not exist, the subscriber receives
     * neither a value nor completion.
     */
    public void copyGiftBookDb(Action1<List<BookRackInfo>> action) {
        Observable<List<BookRackInfo>> observable = Observable.create(new Observable.OnSubscribe<List<BookRackInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookRackInfo>> subscriber) {
                synchronized (lock)
                {
                    String localBookDbSrcPath = "/cust/common/gift/book_db/";
                    File localBookDbFile = new File(localBookDbSrcPath);
                    if (localBookDbFile.exists()) {
                        FileUtils.copyDir(localBookDbSrcPath, BaseSystem.getBookPath() + File.separator);
                        String lockFilePath = BaseSystem.getBookPath() + File.separator + ".lock";
                        List<BookRackInfo> nationalCeremonyBooks = importGiftBookDb(lockFilePath);
                        // Same flag as importNationalCeremonyBooks, set after the import however
                        // many books it returned.
                        SharedPreferencesHelper.setSharedBoolean("isNationalCeremonyImported", true);

                        subscriber.onNext(nationalCeremonyBooks);
                        subscriber.onCompleted();
                    }
                }
            }
        });

        toSubscribe(observable, action);
    }

    /**
     * Keeps the first occurrence of each book as judged by BookRackInfo.equals and deletes the
     * later ones from the database. With input ordered by lastReadTime descending, the most
     * recently read copy of each is kept. Returns the kept rows in input order and deletes nothing
     * when there are no repeats.
     */
    @NonNull
    private List<BookRackInfo> removeDuplicateBook(List<BookRackInfo> books) {
        List<BookRackInfo> filterList = new ArrayList<>();
        List<BookRackInfo> delList = new ArrayList<>();

        for(BookRackInfo bookRackInfo : books) {
            if(!filterList.contains(bookRackInfo)) {
                filterList.add(bookRackInfo);
            } else {
                delList.add(bookRackInfo);
            }
        }

        if(!delList.isEmpty()) {
            RApplication.getLiteOrm().delete(delList);
        }
        return filterList;
    }

    /**
     * Loads the chapters stored for the book's userId and bookId, then removes repeats through the
     * list overload and returns the kept chapters.
     */
    @NonNull
    public List<ChapterInfo> removeDuplicateChapter(BookRackInfo bookRackInfo) {
        List<ChapterInfo> chapters = RApplication.getLiteOrm().query(new QueryBuilder(ChapterInfo.class).
            whereEquals("userId", bookRackInfo.userId).whereAppendAnd().
            whereEquals("bookId", bookRackInfo.bookId));
        List<ChapterInfo> filterList = removeDuplicateChapter(chapters);
        return filterList;
    }

    /**
     * Applies the removeDuplicateBook rule to chapters: the first occurrence by ChapterInfo.equals
     * is kept and the rest are deleted from the database. An empty input returns an empty list
     * with no delete.
     */
    @NonNull
    public List<ChapterInfo> removeDuplicateChapter(List<ChapterInfo> chapters) {
        List<ChapterInfo> filterList = new ArrayList<>();
        List<ChapterInfo> delList = new ArrayList<>();

        for(ChapterInfo chapterInfo : chapters) {
            if(!filterList.contains(chapterInfo)) {
                filterList.add(chapterInfo);
            } else {
                delList.add(chapterInfo);
            }
        }

        if(!delList.isEmpty()) {
            RApplication.getLiteOrm().delete(delList);
        }

        return filterList;
    }
}
