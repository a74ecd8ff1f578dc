/*
 * Loads a book's content so the reader can open it: for text books it fetches or reads the chapter
 * catalogue, merges it into LiteOrm, works out which chapters have no complete decrypted file, and
 * starts downloads for a small batch of them; for EPUB books it checks for a finished file or
 * starts one download. Each outcome goes back through mLoadListener as loadSuccess, loadFail,
 * responeError, chapterCompleted or loadUpdate. A finished download is decrypted into a ".decode"
 * folder beside it and looked up in the reader's book collection, which runs inside runnables
 * passed to bindService. The current batch lives in mUndownloadList, mDownloadInfos and
 * mDownloadFinishCount, which the download listeners read and updateState persists, and loadNum
 * holds the EPUB percentage.
 */
package com.alvavex.readerlib.loading;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvavex.lib.util.BaseSystem;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.MD5Util;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.DownloadState;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.http.ReturnCode;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListModel;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FileDecrypt;
import com.alvavex.readerlib.util.NetworkUtils;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Works through the ApiModel helpers getRequestBody, providesApiService and toSubscribe. Each
 * asynchronous method wraps its database or file work in an Observable and hands the result to the
 * caller's callback through toSubscribe.
 */
public class LoadingModel extends ApiModel implements LoadingContract.IModel {

    /**
     * Chapters in the batch now downloading. The chapter listener compares its size with
     * mDownloadFinishCount to decide when to call loadSuccess.
     */
    private List<ChapterInfo> mUndownloadList;
    /**
     * Receives every success, failure, progress and per-chapter completion signal this model
     * produces.
     */
    private LoadListener mLoadListener;
    /**
     * Used by network checks and service binding. Every bindService call replaces it with the
     * context that call was given.
     */
    private Context mContext;
    private final String TAG = LoadingModel.class.getName();
    /**
     * EPUB download percentage, 0 to 99, set by the EPUB listener and returned by
     * updateLoadingEpub.
     */
    public int loadNum = 0;

    public LoadingModel(Context ctx, LoadListener loadListener, BookCollectionShadow collection) {
        this.mLoadListener = loadListener;
        this.mContext = ctx;
        this.mCollection = collection;
    }

    /**
     * Reader book collection used to find books by file or id and to bind to the reading service.
     * When it is null, bindService returns false without handing over its runnable.
     */
    private BookCollectionShadow mCollection;

    /**
     * 获取书籍的章节信息
     *
     * @param bookId
     * @param subscriber
     */
    public void getRemoteChapterInfos(long bookId, OnRequestCallback<BasePage<ChapterInfo>> subscriber) {
        // Sends bookId with page 1. Page size "0" asks for the whole catalogue in one page, and
        // the server's BasePage goes to subscriber.
        Map<String, String> params = new HashMap<>();
        params.put("bookId", "" + bookId);
        params.put("pNo", "1");
        params.put("pSize", "0"); //表示获取所有的数据
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().getChapterInfos(requestBody);
        toSubscribe(observable, subscriber);
    }

    /**
     * Asynchronous version of queryLocalChapterInfos. It emits this user's stored chapters for the
     * book once, after BookRackListModel removes duplicates, and then completes.
     */
    public void getLocalChapterInfos(final BookInfo bookInfo, Action1<List<ChapterInfo>> action) {
        Observable<List<ChapterInfo>> observable = Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                List<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) RApplication.getInstance().getLiteOrm().query(
                        new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("userId", bookInfo.userId)
                                .whereAppendAnd()
                                .whereEquals("bookId", bookInfo.bookId));
                List<ChapterInfo> filterChapters = BookRackListModel.getInstance().removeDuplicateChapter(chapterInfos);
                subscriber.onNext(filterChapters);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * 保存或更新书籍的章节信息
     *
     * @param bookInfo
     * @param chapterInfos
     */
    public void saveOrUpdateChapterInfos(final BookInfo bookInfo, final List<ChapterInfo> chapterInfos, Action1<List<ChapterInfo>> action) {
        // Only chapters that have a download URL are merged, so catalogue entries without one are
        // never written. The action then receives the freshly queried and deduplicated stored
        // list, not the input list.
        Observable<List<ChapterInfo>> observable = Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                long startTime = System.currentTimeMillis();
                ArrayList<ChapterInfo> updateChapters = new ArrayList<>();
                for (ChapterInfo c : chapterInfos) {
                    if (!TextUtils.isEmpty(c.downUrl)) {
                        updateChapters.add(c);
                    }
                }
                saveOrUpdateChapterInfo(updateChapters, bookInfo);
                long endTime = System.currentTimeMillis();
                // Logs the merge time in seconds. For example, 1500 ms prints 1.5.
                YLLog.d("_TIME", "TXT章节目录存储耗时：" + (double) (endTime - startTime) / 1000 + "秒");
                List<ChapterInfo> queriedChapterInfos = queryLocalChapterInfos(bookInfo.userId, bookInfo.bookId);
                subscriber.onNext(queriedChapterInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * Same as saveOrUpdateChapterInfos, but merges every chapter given, including those without a
     * download URL.
     */
    public void saveOrUpdateAllChapterInfos(final BookInfo bookInfo, final List<ChapterInfo> chapterInfos, Action1<List<ChapterInfo>> action) {
        Observable<List<ChapterInfo>> observable = Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                long startTime = System.currentTimeMillis();
                saveOrUpdateChapterInfo(chapterInfos, bookInfo);
                long endTime = System.currentTimeMillis();
                YLLog.d("_TIME", "TXT章节目录存储耗时：" + (double) (endTime - startTime) / 1000 + "秒");
                List<ChapterInfo> queriedChapterInfos = queryLocalChapterInfos(bookInfo.userId, bookInfo.bookId);
                subscriber.onNext(queriedChapterInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * Synchronous query of the stored chapters for one user and book, with duplicates removed.
     * Both save methods use it to return what ended up in the database.
     */
    public List<ChapterInfo> queryLocalChapterInfos(long userId, long bookId) {
        List<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) RApplication.getInstance().getLiteOrm().query(
                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("userId", userId)
                        .whereAppendAnd()
                        .whereEquals("bookId", bookId));
        List<ChapterInfo> filterChapters = BookRackListModel.getInstance().removeDuplicateChapter(chapterInfos);
        return filterChapters;
    }

    /**
     * Merges incoming chapters into the stored rows for this book and user. A stored match is
     * found with indexOf, which uses ChapterInfo.equals. A match gets the new URL, pay flag,
     * serial number and word count while keeping its own savePath and fbReaderBookId; a chapter
     * with no match is added as it came. Stored rows missing from the input are neither written
     * nor deleted. If the query returns null, nothing is merged and an empty list is saved.
     */
    public void saveOrUpdateChapterInfo(List<ChapterInfo> chapterInfos, final BookInfo bookInfo) {
        ArrayList<ChapterInfo> chapters = (ArrayList<ChapterInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("bookId", bookInfo.bookId)
                        .whereAppendAnd()
                        .whereEquals("userId", bookInfo.userId));

        List<ChapterInfo> allChapters = new ArrayList<>();
        if (chapters != null) {
            for (ChapterInfo c : chapterInfos) {
                // Stamps the book's user on each incoming chapter before matching, so inserted
                // rows belong to that user.
                c.userId = bookInfo.userId;
                int index = chapters.indexOf(c);
                if (index > -1) { //update
                    ChapterInfo chapterInfo = chapters.get(index);
                    chapterInfo.downUrl = c.downUrl;
                    chapterInfo.isPay = c.isPay;
                    chapterInfo.chapterSerialNumber = c.chapterSerialNumber;
                    chapterInfo.wordCount = c.wordCount;
                    allChapters.add(chapterInfo);
                } else {  //insert
                    allChapters.add(c);
                }
            }
        }
        //按章节ID排序，使序列正确
        Collections.sort(allChapters, new Comparator<ChapterInfo>() {
            @Override
            public int compare(ChapterInfo c1, ChapterInfo c2) {
                // Comparing with > and == rather than subtracting keeps the order right for ids of
                // any size. For example, ids 12, 3 and 7 save as 3, 7, 12.
                return c1.chapterId > c2.chapterId ? 1 : (c1.chapterId == c2.chapterId ? 0 : -1);
            }
        });
        // One save call writes the updated stored rows and the new rows together, in chapterId
        // order.
        RApplication.getLiteOrm().save(allChapters);
    }

    @Override
    public void downloadTxt(BookInfo bookInfo) {
        // Plain load with no requested chapter, which downloads the first undownloaded chapters.
        this.downloadTxt(bookInfo, null);
    }

    @Override
    public void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter) {
        // Load that starts from the given chapter, without refreshing the catalogue first.
        this.downloadTxt(bookInfo, needDownlaodChapter, false);
    }

    /**
     * Picks the catalogue source before loading. With no network, getChapterInfosAfterDisconect
     * judges from local files only. After a purchase, the remote catalogue is fetched again so new
     * URLs are stored. Gift books, or a requested chapter that already has a URL, use the stored
     * catalogue. Everything else fetches the remote catalogue.
     */
    public void downloadTxt(final BookInfo bookInfo, final ChapterInfo needDownlaodChapter, boolean isBuyChapter) {
        if (NetworkUtils.isConnected(mContext)) {
            if (isBuyChapter) {  // 购买章节后，先获取最新的目录再下载
                getRemoteChapterInfos(bookInfo, needDownlaodChapter);
            } else {
                // && binds tighter than ||, so isGift == 1 alone selects the local catalogue
                // whatever the requested chapter is.
                if(bookInfo.isGift==1 || needDownlaodChapter != null && !TextUtils.isEmpty(needDownlaodChapter.downUrl)) {
                    getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
                        @Override
                        public void call(List<ChapterInfo> localChapterInfos) {
                            loadChapters(localChapterInfos, bookInfo, needDownlaodChapter);
                        }
                    });
                }else{
                    getRemoteChapterInfos(bookInfo, needDownlaodChapter);
                }
            }
        } else {
            getChapterInfosAfterDisconect(bookInfo, needDownlaodChapter);
        }
    }

    /**
     * Fetches the full catalogue, stores the chapters that have URLs, and then runs loadChapters
     * on the stored list. Only a non-null page with a non-null list goes on to saving.
     */
    private void getRemoteChapterInfos(final BookInfo bookInfo, final ChapterInfo needDownlaodChapter) {
        getRemoteChapterInfos(bookInfo.bookId, new OnRequestCallback<BasePage<ChapterInfo>>() {
            @Override
            public void onSuccess(BasePage<ChapterInfo> chapterInfoBasePage) {
                if (chapterInfoBasePage != null && chapterInfoBasePage.list != null) {
                    //保存章节目录
                    saveOrUpdateChapterInfos(bookInfo, chapterInfoBasePage.list, new Action1<List<ChapterInfo>>() {
                        @Override
                        public void call(List<ChapterInfo> localChapterInfos) {
                            loadChapters(localChapterInfos, bookInfo, needDownlaodChapter);
                        }
                    });
                }
            }

            @Override
            public void onException(Throwable e) {
                if (e != null) {
                    YLLog.d(TAG, "getRemoteChapterInfos---->onException:" + e.getMessage());
                }
                // A network exception falls back to the offline check, so chapters already on disk
                // can still open.
                getChapterInfosAfterDisconect(bookInfo, needDownlaodChapter);
            }

            @Override
            public void onFailed(int code, String msg) {
                YLLog.d(TAG, "getRemoteChapterInfos---->onFailed-->code:" + code + "-->msg:" + msg);
                // Only code -2 gets the same local fallback as an exception. Every other failure
                // code goes to responeError with the server message.
                if (code == -2) {
                    getChapterInfosAfterDisconect(bookInfo, needDownlaodChapter);
                } else {
                    mLoadListener.responeError(code, msg);
                }
            }

            @Override
            public void onFinish() {
                YLLog.d(TAG, "getRemoteChapterInfos---->onFinish()");
            }
        });
    }


    /**
     * Decides what to download for a text book and starts it. The "validated" chapters use the
     * same URL and isPay filter as getUnDownloadChapterList. So an empty undownloaded list with
     * validated chapters means every downloadable chapter is already on disk (loadSuccess), and no
     * validated chapters at all means error -3.
     */
    private void loadChapters(final List<ChapterInfo> localChapterInfos, final BookInfo bookInfo, final ChapterInfo needDownlaodChapter) {
        // 获取所有有下载地址且 isPay 不为 0 的章节
        List<ChapterInfo> allValidatedChapters = new ArrayList<>();
        for (ChapterInfo c : localChapterInfos) {
            if (!TextUtils.isEmpty(c.downUrl) && c.isPay != 0) {
                allValidatedChapters.add(c);
            }
        }
        // 获取未下载的章节
        getUnDownloadChapterList(localChapterInfos, new Action1<List<ChapterInfo>>() {
            @Override
            public void call(List<ChapterInfo> undownloadChapterInfos) {
                if (undownloadChapterInfos == null || undownloadChapterInfos.size() <= 0) {
                    if (!allValidatedChapters.isEmpty()) {
                        mLoadListener.loadSuccess();
                    } else {
                        mLoadListener.responeError(-3, ReturnCode.getMessage(-3));
                    }
                } else {
                    // Finds the last-read chapter among the undownloaded ones, so it can be added
                    // to the batch even when it falls outside the seven-chapter window.
                    ChapterInfo lastReadChapterInfo = null;
                    for(ChapterInfo ci:undownloadChapterInfos){
                        if(ci.chapterId == bookInfo.lastReadChapterId){
                            lastReadChapterInfo = ci;
                            break;
                        }
                    }
                    // 从点击的章节开始下载，最多7章；否则下载前7个未下载的章节
                    if (needDownlaodChapter != null) {
                        if (undownloadChapterInfos.contains(needDownlaodChapter)) {
                            // Example with 20 undownloaded chapters: a requested chapter at index
                            // 3 gives subList(3, 10), seven chapters. One at index 15 gives
                            // endIndex 22, which is not below 20, so subList(15, 20) gives five.
                            int startIndex = undownloadChapterInfos.indexOf(needDownlaodChapter);
                            int endIndex = startIndex + 7;
                            if (endIndex < undownloadChapterInfos.size()) {
                                List<ChapterInfo> subList = undownloadChapterInfos.subList(startIndex, endIndex);
                                mUndownloadList = subList;
                            } else {
                                List<ChapterInfo> subList = undownloadChapterInfos.subList(startIndex, undownloadChapterInfos.size());
                                mUndownloadList = subList;
                            }
                        } else {
                            // A requested chapter that is not in the undownloaded list is already
                            // complete, so the batch falls back to the first seven undownloaded
                            // chapters.
                            if (undownloadChapterInfos.size() > 7) {
                                mUndownloadList = undownloadChapterInfos.subList(0, 7);
                            } else {
                                mUndownloadList = undownloadChapterInfos;
                            }
                        }
                    } else {
                        if (undownloadChapterInfos.size() > 7) {
                            mUndownloadList = undownloadChapterInfos.subList(0, 7);
                        } else {
                            mUndownloadList = undownloadChapterInfos;
                        }
                    }
                    // Appends the last-read chapter when the window missed it, so a batch can hold
                    // eight chapters. When mUndownloadList is an ArrayList subList view, the add
                    // also inserts into the backing list.
                    if(lastReadChapterInfo != null && !mUndownloadList.contains(lastReadChapterInfo)){
                        mUndownloadList.add(lastReadChapterInfo);
                    }
                    if (mUndownloadList == null || mUndownloadList.isEmpty()) {
                        mLoadListener.loadFail();
                    } else {
                        // The action is empty. Completion is reported per chapter by
                        // mDownloadChapterOnNextListener, which counts against mUndownloadList.
                        downloadMultiChapter(mUndownloadList, new Action1() {
                            @Override
                            public void call(Object o) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Offline decision that downloads nothing. With no stored chapters it fails. Otherwise the
     * target is the requested chapter if one was given, else the last-read chapter when
     * lastReadChapterId > 0, else the first stored chapter. The load succeeds only when the target
     * is not in the undownloaded list, or when nothing is left undownloaded.
     */
    private void getChapterInfosAfterDisconect(final BookInfo bookInfo, final ChapterInfo needDownlaodChapter) {
        getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
            @Override
            public void call(final List<ChapterInfo> localChapterInfos) {
                // 获取未下载的章节
                getUnDownloadChapterList(localChapterInfos, new Action1<List<ChapterInfo>>() {
                    @Override
                    public void call(List<ChapterInfo> undownloadChapterInfos) {
                        if (localChapterInfos == null || localChapterInfos.isEmpty()) {  //没有数据
                            mLoadListener.loadFail();
                        } else {
                            if (undownloadChapterInfos != null && !undownloadChapterInfos.isEmpty()) {
                                //有未下载的章节，检查要阅读的章节是否已下载
                                ChapterInfo lastChapter = null;
                                if(bookInfo.lastReadChapterId > 0){
                                   for(ChapterInfo lc:localChapterInfos){
                                       if(bookInfo.lastReadChapterId == lc.chapterId){
                                           lastChapter = lc;
                                           break;
                                       }
                                   }
                                }else{
                                    lastChapter = localChapterInfos.get(0);
                                }
                                if (needDownlaodChapter != null) {
                                    if (!undownloadChapterInfos.contains(needDownlaodChapter)) {
                                        mLoadListener.loadSuccess();
                                    } else {
                                        mLoadListener.loadFail();
                                    }
                                } else {
                                    if(!undownloadChapterInfos.contains(lastChapter)){
                                        mLoadListener.loadSuccess();
                                    }else{
                                        mLoadListener.loadFail();
                                    }
                                }
                            } else {  //没有未下载的章节，即所有章节都已经下载了
                                mLoadListener.loadSuccess();
                            }
                        }
                    }
                });
            }
        });
    }

    @NonNull
    private void getUnDownloadChapterList(final List<ChapterInfo> chapterInfos, Action1<List<ChapterInfo>> action) {
        Observable<List<ChapterInfo>> observable = Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                List<ChapterInfo> undownloadList = new ArrayList<>();
                for (ChapterInfo c : chapterInfos) {
                    if (!TextUtils.isEmpty(c.downUrl) && c.isPay != 0) {
                        if (!checkChapterExist(c)) {
                            if (!undownloadList.contains(c)) {
                                undownloadList.add(c);
                            }
                        }
                    }
                }
                subscriber.onNext(undownloadList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * Decides whether a chapter is fully downloaded and readable. It looks up the chapter's
     * DownloadInfo by URL and user, checks the encrypted file's length, makes sure a decrypted
     * copy exists, and records the decrypted path on the chapter. Every "not downloaded" outcome
     * that can be resumed leaves the record's readLength either trusted or reset to 0.
     */
    public boolean checkChapterExist(final ChapterInfo chapterInfo) {
        boolean isExists = false;
        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", chapterInfo.downUrl)
                        .whereAppendAnd()
                        .whereEquals("userId", chapterInfo.userId));
        if (downloadInfos != null && downloadInfos.size() > 0 && chapterInfo != null) {
            DownloadInfo downloadInfo = downloadInfos.get(0);
            if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
                // The record's savePath must point at the encrypted download, not the decrypted
                // copy. For example, a path of the form dir/.decode/x.txt is rewritten to
                // dir/x.txt and persisted.
                if (downloadInfo.getSavePath().contains(".decode/")) {
                    String originalPath = downloadInfo.getSavePath().replace(".decode/", "");
                    downloadInfo.setSavePath(originalPath);
                    RApplication.getLiteOrm().update(downloadInfo);
                }
                File file = new File(downloadInfo.getSavePath());
                if (file.exists()) {
                    //存在且完成的文件才算下载完成
                    if (file.length() == downloadInfo.getCountLength()) {
                        String decryptFilePath = getDecryptFilePath(downloadInfo.getSavePath());
                        if (!TextUtils.isEmpty(decryptFilePath)) {
                            File decryptFile = new File(decryptFilePath);
                            if (!decryptFile.exists()) {
                                // When the decrypted copy is missing and decryption now fails, the
                                // progress is reset and false is returned, so the chapter is
                                // downloaded again from byte 0.
                                if (decryptFile(downloadInfo.getSavePath()) == null) {
                                    downloadInfo.setReadLength(0);
                                    RApplication.getLiteOrm().update(downloadInfo);
                                    return false;
                                }
                            }
                            chapterInfo.savePath = decryptFile.getAbsolutePath();
                        }
                        // The book-id lookup and the chapter row update happen inside the runnable
                        // handed to bindService. If mCollection is null, that runnable is never
                        // handed over, yet the method still reports the chapter as existing.
                        bindService(mContext, new Runnable() {
                            @Override
                            public void run() {
                                Book book = mCollection.getBookByFile(chapterInfo.savePath);
                                if (book != null) {
                                    chapterInfo.fbReaderBookId = book.getId();
                                }
                                RApplication.getLiteOrm().update(chapterInfo);
                            }
                        });
                        isExists = true;
                    } else {
                        //如果存在的文件不完整，重置下载进度，重新下载章节。
                        if (file.length() != downloadInfo.getReadLength()) {
                            downloadInfo.setReadLength(0);
                            RApplication.getLiteOrm().update(downloadInfo);
                        }
                    }
                } else {
                    // The record exists but its file is gone, so progress restarts from 0.
                    downloadInfo.setReadLength(0);
                    RApplication.getLiteOrm().update(downloadInfo);
                }
            }
        }
        return isExists;
    }

    @NonNull
    public boolean checkEpubExists(BookInfo bookInfo) {
        boolean isExists = false;
        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", bookInfo.downloadUrl)
                        .whereAppendAnd()
                        .whereEquals("userId", bookInfo.userId));
        ArrayList<BookRackInfo> bookRackInfos = (ArrayList<BookRackInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", bookInfo.bookId)
                        .whereAppendAnd()
                        .whereEquals("userId", bookInfo.userId).whereAppendAnd().whereEquals("downloadUrl", bookInfo.downloadUrl));
        if (downloadInfos != null && downloadInfos.size() > 0 && bookRackInfos != null && !bookRackInfos.isEmpty()) {
            final DownloadInfo downloadInfo = downloadInfos.get(0);
            final BookRackInfo bookRackInfo = bookRackInfos.get(0);
            if (downloadInfo != null && bookRackInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
                if (downloadInfo.getSavePath().contains(".decode/")) {
                    String originalPath = downloadInfo.getSavePath().replace(".decode/", "");
                    downloadInfo.setSavePath(originalPath);
                    RApplication.getLiteOrm().update(downloadInfo);
                }
                File file = new File(downloadInfo.getSavePath());
                if (file.exists()) {
                    //存在且完成的文件才算下载完成
                    if (file.length() == downloadInfo.getCountLength()) {
                        String decryptFilePath = getDecryptFilePath(downloadInfo.getSavePath());
                        if (!TextUtils.isEmpty(decryptFilePath)) {
                            File decryptFile = new File(decryptFilePath);
                            if (!decryptFile.exists()) {
                                if (decryptFile(downloadInfo.getSavePath()) == null) {
                                    downloadInfo.setReadLength(0);
                                    RApplication.getLiteOrm().update(downloadInfo);
                                    return false;
                                }
                            }
                            bookRackInfo.savePath = decryptFile.getAbsolutePath();
                        }
                        bindService(mContext, new Runnable() {
                            @Override
                            public void run() {
                                Book book = mCollection.getBookByFile(bookRackInfo.savePath);
                                if (book != null) {
                                    bookRackInfo.fbReaderBookId = book.getId();
                                }
                                RApplication.getLiteOrm().update(bookRackInfo);
                            }
                        });
                        isExists = true;
                    } else {
                        //如果存在的文件不完整，重置下载进度，重新下载。
                        if (file.length() != downloadInfo.getReadLength()) {
                            downloadInfo.setReadLength(0);
                            RApplication.getLiteOrm().update(downloadInfo);
                        }
                    }
                } else {
                    downloadInfo.setReadLength(0);
                    RApplication.getLiteOrm().update(downloadInfo);
                }
            }
        }
        return isExists;
    }

    /**
     * TXT章节文件的存储路径
     *
     * @return String 文件路径
     */
    @NonNull
    public String getTxtFilePath(ChapterInfo chapterInfo) {
        // Builds book path / local user id / book id / MD5 of the chapter id + ".txt". All
        // chapters of a book share one directory, which resetDownloadInfo deletes as a whole.
        String path = BaseSystem.getBookPath() + File.separator + UserModel.getInstance().getLocalUserId() + File.separator + chapterInfo.bookId + File.separator
                + MD5Util.MD5("" + chapterInfo.chapterId) + ".txt";
        return path;
    }

    /**
     * Epub电子书的存储路径
     *
     * @return String 文件路径
     */
    @NonNull
    public String getEpubFilePath(BookInfo bookInfo) {
        // Same directory scheme as the chapter files, with the file named after the MD5 of the
        // book id.
        String path = BaseSystem.getBookPath() + File.separator + UserModel.getInstance().getLocalUserId() + File.separator + bookInfo.bookId +
                File.separator + MD5Util.MD5("" + bookInfo.bookId) + ".epub";
        return path;
    }

    /**
     * 下载多个章节
     */
    private void downloadMultiChapter(List<ChapterInfo> undownloadList, Action1 action) {
        // Clears the finished count and the tracked records for a new batch, then starts one
        // download per chapter. onNext fires once all downloads have been started, not when they
        // finish.
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                mDownloadFinishCount = 0;
                if (mDownloadInfos == null) {
                    mDownloadInfos = new ArrayList<>();
                } else {
                    mDownloadInfos.clear();
                }
                for (ChapterInfo chapterInfo : undownloadList) {
                    downloadSingleChapter(chapterInfo);
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }


    private void downloadSingleChapter(ChapterInfo chapterInfo) {
        // Reuses an existing record for this URL and user, which keeps its stored progress, or
        // creates and saves one in START state at the chapter's text path. The listener is
        // attached in both cases, so the completion of a reused record also reaches this model.
        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", chapterInfo.downUrl)
                        .whereAppendAnd()
                        .whereEquals("userId", chapterInfo.userId));
        DownloadInfo downloadInfo = null;
        if (downloadInfos == null || downloadInfos.size() <= 0) {//插入
            if(TextUtils.isEmpty(chapterInfo.downUrl)) {
                // Reports failure for a chapter without a URL. The record is still created and
                // started below.
                mLoadListener.loadFail();
            }
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(chapterInfo.downUrl);
            downloadInfo.setUserId(chapterInfo.userId);
            downloadInfo.setSavePath(getTxtFilePath(chapterInfo));
            downloadInfo.setState(DownloadState.START);
            downloadInfo.setListener(mDownloadChapterOnNextListener);
            RApplication.getLiteOrm().save(downloadInfo);
        } else {//更新
            downloadInfo = downloadInfos.get(0);
            downloadInfo.setListener(mDownloadChapterOnNextListener);
        }

        // Tracked so updateState can pause this batch and persist its progress.
        mDownloadInfos.add(downloadInfo);
        DownloadModel.getInstance().startDown(downloadInfo);
    }

    /**
     * Handles one finished chapter download. It drops the task from DownloadModel, then inside the
     * bound service decrypts the file and registers it with the collection. Each registered
     * chapter is reported and counted; for example, in a batch of seven, loadSuccess fires on the
     * seventh. A chapter that could not be registered triggers loadFail.
     */
    private DownloadOnNextListener mDownloadChapterOnNextListener = new DownloadOnNextListener<DownloadInfo>() {

        @Override
        public void onNext(final DownloadInfo downloadInfo) {
            DownloadModel.getInstance().remove(downloadInfo);
            bindService(mContext, new Runnable() {
                @Override
                public void run() {
                    downloadFinishUpdateChapterInfo(downloadInfo, new Action1<ChapterInfo>() {
                        @Override
                        public void call(ChapterInfo chapterInfo) {
                            if (chapterInfo != null) {
                                mLoadListener.chapterCompleted(chapterInfo);
                                YLLog.d(TAG, chapterInfo.toString());
                                mDownloadFinishCount++;
                                if (mUndownloadList != null && mUndownloadList.size() == mDownloadFinishCount) {
                                    mLoadListener.loadSuccess();
                                }
                            } else {
                                mLoadListener.loadFail();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onStart() {
            YLLog.d(TAG, "开始下载......!");
        }

        /**
         * 响应结束
         */
        @Override
        public void onComplete() {
            YLLog.d(TAG, "txt下载完成--->");
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
            YLLog.d(TAG, "下载中--->readLength：" + readLength + "，countLength：" + countLength);
        }

        @Override
        public void onError(Throwable e) {
            // Any transfer error fails the whole load through loadFail.
            super.onError(e);
            YLLog.d(TAG, "下载出错--->" + e.getMessage());
            mLoadListener.loadFail();
        }
    };

    /**
     * Finds the chapter row that owns this download URL for this user, decrypts the file into the
     * ".decode" folder, and looks the result up in the collection. On a hit, the row stores the
     * decrypted path and reader book id and is emitted; when no book is found, null is emitted.
     * With no matching row, nothing is emitted before completion.
     */
    private void downloadFinishUpdateChapterInfo(final DownloadInfo downloadInfo, Action1 action) {
        Observable<ChapterInfo> observable = Observable.create(new Observable.OnSubscribe<ChapterInfo>() {
            @Override
            public void call(Subscriber<? super ChapterInfo> subscriber) {
                ArrayList<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) RApplication.getLiteOrm().query(
                        new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("downUrl", downloadInfo.getUrl())
                                .whereAppendAnd()
                                .whereEquals("userId", downloadInfo.getUserId()));
                if (chapterInfos != null && !chapterInfos.isEmpty()) {
                    String destFilePath = decryptFile(downloadInfo.getSavePath());
                    Book book = mCollection.getBookByFile(destFilePath);
                    if (book != null) {
                        long fbReaderBookId = book.getId();
                        chapterInfos.get(0).savePath = destFilePath;
                        chapterInfos.get(0).fbReaderBookId = fbReaderBookId;
                        RApplication.getLiteOrm().update(chapterInfos.get(0));
                        subscriber.onNext(chapterInfos.get(0));
                    } else {
                        subscriber.onNext(null);
                    }
                }
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }


    /**
     * Download records of the current batch. They are reset at the start of each batch and paused
     * and saved by updateState.
     */
    private List<DownloadInfo> mDownloadInfos;
    /**
     * Chapters from the current batch that finished and were registered. It is reset only when a
     * batch starts.
     */
    private int mDownloadFinishCount;

    /**
     * 绑定阅读服务
     *
     * @param context
     * @param action
     */
    public boolean bindService(Context context, Runnable action) {
        // Keeps the latest context so listener callbacks bind with it. With no collection, it
        // returns false and the runnable is not passed on.
        mContext = context;
        if (mCollection == null)
            return false;
        return mCollection.bindToService(context, action);
    }

    /**
     * Releases the collection's service binding, if there is a collection.
     */
    public void unBindService() {
        if (mCollection != null)
            mCollection.unbind();
    }

    /**
     * epub电子书下载
     *
     * @param bookInfo
     */
    @Override
    public void downlaodEpub(final BookInfo bookInfo, Action1 action) {
        // If checkEpubExists finds a complete file, it reports loadSuccess at once. Otherwise it
        // resets the batch state, reuses or creates the download record, and starts it. The action
        // receives onNext only on the path that starts a download.
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (bookInfo != null) {
                    if (checkEpubExists(bookInfo)) {
                        mLoadListener.loadSuccess();
                    } else {
                        mDownloadFinishCount = 0;
                        if (mDownloadInfos == null) {
                            mDownloadInfos = new ArrayList<>();
                        } else {
                            mDownloadInfos.clear();
                        }
                        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                                new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", bookInfo.downloadUrl)
                                        .whereAppendAnd()
                                        .whereEquals("userId", bookInfo.userId));
                        DownloadInfo downloadInfo = null;
                        if (downloadInfos == null || downloadInfos.size() <= 0) { //插入
                            // A new record needs a URL. Without one, the load fails and the
                            // Observable ends without emitting.
                            if(TextUtils.isEmpty(bookInfo.downloadUrl)) {
                                mLoadListener.loadFail();
                                return;
                            }
                            downloadInfo = new DownloadInfo();
                            downloadInfo.setUrl(bookInfo.downloadUrl);
                            downloadInfo.setUserId(bookInfo.userId);
                            String epubFilePath = getEpubFilePath(bookInfo);
                            // A leftover file at the target path is deleted before a fresh record
                            // points at it, but only when RApplication.userID is above 0.
                            if (FileUtils.isFileExist(epubFilePath) && RApplication.userID > 0) {
                                FileUtils.deleteFile(epubFilePath);
                            }
                            downloadInfo.setSavePath(epubFilePath);
                            downloadInfo.setState(DownloadState.START);
                            downloadInfo.setListener(mDownloadEpubOnNextListener);
                            RApplication.getLiteOrm().save(downloadInfo);
                        } else { //更新
                            downloadInfo = downloadInfos.get(0);
                            downloadInfo.setListener(mDownloadEpubOnNextListener);
                        }
                        mDownloadInfos.add(downloadInfo);
                        DownloadModel.getInstance().startDown(downloadInfo);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
            }
        });
        toSubscribe(observable, action);
    }

    @Override
    public int updateLoadingEpub(){
        // Returns the latest EPUB percentage, 0 to 99.
        return  loadNum;
    }

    /**
     * Handles the finished EPUB download. It accepts it only when readLength equals countLength,
     * then decrypts the file and updates the bookrack row inside the bound service. A null row
     * result means failure.
     */
    private DownloadOnNextListener mDownloadEpubOnNextListener = new DownloadOnNextListener<DownloadInfo>() {

        @Override
        public void onNext(final DownloadInfo downloadInfo) {
            DownloadModel.getInstance().remove(downloadInfo);
            if (downloadInfo != null) {
                //仅下载 100%，才能认为是一次成功下载
                if( downloadInfo.getReadLength() != downloadInfo.getCountLength()){
                    mLoadListener.loadFail();
                    return;
                }
            }
            bindService(mContext, new Runnable() {
                @Override
                public void run() {
                    downloadFinishUpdateBookRackInfo(downloadInfo, new Action1<BookRackInfo>() {
                        @Override
                        public void call(BookRackInfo bookRackInfo) {
                            if (bookRackInfo != null) {
                                mLoadListener.loadSuccess();
                                YLLog.d(TAG, bookRackInfo.toString());
                            } else {
                                mLoadListener.loadFail();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onStart() {
            YLLog.d(TAG, "开始下载......!");
        }

        /**
         * 响应结束
         */
        @Override
        public void onComplete() {
            YLLog.d(TAG, "epub下载完成--->");
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
            if (countLength != 0) {
                // Integer percentage. For example, 512 of 2048 bytes gives 25. A full 2048 of 2048
                // gives 100, which is held at 99 so completion is signalled by loadSuccess. When
                // countLength is 0, loadNum stays unchanged but loadUpdate still fires.
                loadNum = (int)(readLength * 100 / countLength);
                if( loadNum == 100) loadNum = 99;
            }
            mLoadListener.loadUpdate();
            YLLog.d(TAG, "下载中--->readLength：" + readLength + "，countLength：" + countLength + ",loadNum = " + loadNum);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            YLLog.d(TAG, "下载出错--->" + e.getMessage());
            mLoadListener.loadFail();
        }
    };


    /**
     * Finds the bookrack row by download URL and user, decrypts the EPUB, and registers it with
     * the collection. If the row already had a reader book id above 0, the old book is passed to
     * merageBook with the new one before the row takes the new id and decrypted path. An empty
     * decryption result emits null.
     */
    private void downloadFinishUpdateBookRackInfo(final DownloadInfo downloadInfo, Action1 action) {
        Observable<BookRackInfo> observable = Observable.create(new Observable.OnSubscribe<BookRackInfo>() {
            @Override
            public void call(final Subscriber<? super BookRackInfo> subscriber) {
                ArrayList<BookRackInfo> bookInfos = (ArrayList<BookRackInfo>) RApplication.getLiteOrm().query(
                        new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("downloadUrl", downloadInfo.getUrl())
                                .whereAppendAnd()
                                .whereEquals("userId", downloadInfo.getUserId()));
                if (bookInfos != null && !bookInfos.isEmpty()) {
                    String destFilePath = decryptFile(downloadInfo.getSavePath());
                    if (TextUtils.isEmpty(destFilePath)) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }
                    Book book = mCollection.getBookByFile(destFilePath);
                    if (book != null) {
                        long fbReaderBookId = book.getId();
                        bookInfos.get(0).savePath = destFilePath;
                        if (bookInfos.get(0).fbReaderBookId > 0) {
                            Book original = mCollection.getBookById(bookInfos.get(0).fbReaderBookId);
                            mCollection.merageBook(book, original);
                        }
                        bookInfos.get(0).fbReaderBookId = fbReaderBookId;
                        RApplication.getLiteOrm().update(bookInfos.get(0));
                        subscriber.onNext(bookInfos.get(0));
                    } else {
                        subscriber.onNext(null);
                    }
                }
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    @Nullable
    private String decryptFile(String srcFilePath) {
        String decryptedPath = null;
        boolean result = false;
        File src = new File(srcFilePath);
        if (!TextUtils.isEmpty(srcFilePath) && src.exists()) {
            String decryptFilePath = getDecryptFilePath(srcFilePath);
            if (!TextUtils.isEmpty(decryptFilePath)) {
                File dest = new File(decryptFilePath);
                result = FileDecrypt.decryptFile(src, dest);
                if (result) {
                    decryptedPath = dest.getAbsolutePath();
                }
            }
        }
        return decryptedPath;
    }

    /**
     * Splits at the last "/". For example, /a/b/c.txt becomes prefix /a/b and name /c.txt, giving
     * /a/b/.decode/c.txt. It returns null when the source file does not exist.
     */
    private String getDecryptFilePath(String srcFilePath) {
        String path = null;
        File src = new File(srcFilePath);
        if (!TextUtils.isEmpty(srcFilePath) && src.exists()) {
            int index = srcFilePath.lastIndexOf("/");
            String prePath = srcFilePath.substring(0, index);
            String fileName = srcFilePath.substring(index, srcFilePath.length());
            path = prePath + File.separator + ".decode" + fileName;
        }
        return path;
    }

    /**
     * 暂停所有下载并保存下载状态
     */
    public void updateState() {
        // Does nothing when no batch has been started or the batch is empty. Otherwise it pauses
        // every DownloadModel task and saves the tracked records so their progress survives.
        if (mDownloadInfos == null || mDownloadInfos.isEmpty()) {
            return;
        }
        DownloadModel.getInstance().pauseAll();
        RApplication.getLiteOrm().update(mDownloadInfos);
    }

    /**
     * 获取fbReaderBook
     *
     * @param fileFormat
     * @param bookId
     * @param userId
     * @param action
     */
    public void getFbrBook(final int fileFormat, final long bookId, final long userId, Action1 action) {
        // Finds the reader Book to open for a shelf entry. It takes the first bookrack row for
        // this book and user. When COUNTRY_GIFT is on and userId > 0, it also appends non-deleted
        // gift rows for the book, after the user's own rows. With no rows, or a format that is
        // neither TXT nor EPUB, it emits null.
        Observable<Book> observable = Observable.create(new Observable.OnSubscribe<Book>() {
            @Override
            public void call(Subscriber<? super Book> subscriber) {
                ArrayList<BookRackInfo> bookRackInfos = (ArrayList<BookRackInfo>) RApplication.getLiteOrm().query(
                        new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", bookId)
                                .whereAppendAnd()
                                .whereEquals("userId", userId));
                if(RApplication.COUNTRY_GIFT && userId>0){
                    List<BookRackInfo> lifeBookList = (ArrayList<BookRackInfo>) RApplication.getInstance().getLiteOrm().query(
                            new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("isGift", 1)
                                    .whereAppendAnd()
                                    .whereEquals("bookId", bookId).whereAppendAnd()
                                    .whereEquals("isDel", 0));
                    if(lifeBookList!=null && !lifeBookList.isEmpty()){
                        bookRackInfos.addAll(lifeBookList);
                    }
                }
                if (bookRackInfos == null || bookRackInfos.isEmpty()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                BookRackInfo bookRackInfo = bookRackInfos.get(0);

                Book book = null;
                // Text books open the last-read chapter's file, or the first stored chapter when
                // there is no last-read id or its row is gone. The book is looked up by the stored
                // reader id first, then by the chapter's savePath.
                if (fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                    if(bookRackInfo.lastReadChapterId > 0) {
                        ArrayList<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) RApplication.getLiteOrm().query(
                                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("chapterId", bookRackInfo.lastReadChapterId)
                                        .whereAppendAnd()
                                        .whereEquals("userId", bookRackInfo.userId));
                        ChapterInfo chapterInfo = null;
                        if(chapterInfos != null && chapterInfos.size()>0){
                            chapterInfo = chapterInfos.get(0);
                        }else{
                            // 获取第一章
                            chapterInfo =getFirstChapter(bookRackInfo);
                        }
                        if (chapterInfo != null) {
                            long localBookId = chapterInfo.fbReaderBookId;
                            book = mCollection.getBookById(localBookId);
                            if (book == null) {
                                book = mCollection.getBookByFile(chapterInfo.savePath);
                            }
                        }
                    }else{
                        ChapterInfo chapterInfo =getFirstChapter(bookRackInfo);
                        if (chapterInfo != null) {
                            long localBookId = chapterInfo.fbReaderBookId;
                            book = mCollection.getBookById(localBookId);
                            if (book == null) {
                                book = mCollection.getBookByFile(chapterInfo.savePath);
                            }
                        }
                    }
                } else if (fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
                    // EPUB books are looked up by the row's reader book id, then by its decrypted
                    // savePath.
                    book = mCollection.getBookById(bookRackInfo.fbReaderBookId);
                    if (book == null) {
                        book = mCollection.getBookByFile(bookRackInfo.savePath);
                    }
                }
                subscriber.onNext(book);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }


    /**
     * Records the given chapter as last read on the first bookrack row for this book and user, and
     * emits that row, or null when there is none.
     */
    public void updateBookInfo(final BookInfo bookInfo, final ChapterInfo chapterInfo, Action1<BookRackInfo> action) {
        Observable<BookRackInfo> observable = Observable.create(new Observable.OnSubscribe<BookRackInfo>() {
            @Override
            public void call(Subscriber<? super BookRackInfo> subscriber) {
                ArrayList<BookRackInfo> bookRackInfos = (ArrayList<BookRackInfo>) RApplication.getLiteOrm().query(
                        new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", bookInfo.bookId)
                                .whereAppendAnd()
                                .whereEquals("userId", bookInfo.userId));
                if (bookRackInfos == null || bookRackInfos.isEmpty()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                BookRackInfo bookRackInfo = bookRackInfos.get(0);
                bookRackInfo.lastReadChapterId = chapterInfo.chapterId;
                RApplication.getLiteOrm().update(bookRackInfo);
                subscriber.onNext(bookRackInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * Copies only the URL, borrow, pay and try-read flags from the given entry onto the stored
     * row, so paths and reader ids stay untouched. It emits null when no row exists.
     */
    public void updateBookInfoInDatabase(final BookRackInfo bookInfo, Action1<BookRackInfo> action) {
        Observable<BookRackInfo> observable = Observable.create(new Observable.OnSubscribe<BookRackInfo>() {
            @Override
            public void call(Subscriber<? super BookRackInfo> subscriber) {
                ArrayList<BookRackInfo> bookRackInfos = (ArrayList<BookRackInfo>) RApplication.getLiteOrm().query(
                        new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", bookInfo.bookId)
                                .whereAppendAnd()
                                .whereEquals("userId", bookInfo.userId));
                if (bookRackInfos == null || bookRackInfos.isEmpty()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                BookRackInfo bookRackInfo = bookRackInfos.get(0);
                bookRackInfo.downUrl = bookInfo.downUrl;
                bookRackInfo.isBorrow = bookInfo.isBorrow;
                bookRackInfo.isPay = bookInfo.isPay;
                bookRackInfo.isTryRead = bookInfo.isTryRead;

                RApplication.getLiteOrm().update(bookRackInfo);
                subscriber.onNext(bookRackInfo);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, action);
    }

    /**
     * Posts a borrow request for bookId, and the server result goes to subscriber.
     */
    public void borrow(long bookId, final OnRequestCallback<BookRackInfo> subscriber) {
        Map<String, String> params = new HashMap<>();
        params.put("bookId", "" + bookId);
        RequestBody requestBody = getRequestBody(params);
        Observable observable = providesApiService().borrow(requestBody);
        toSubscribe(observable, subscriber);
    }

    /**
     * Deletes downloaded files and their download records so the book is fetched again. Chapter
     * and bookrack rows are kept, so the next checkChapterExist finds no record and treats the
     * chapters as undownloaded. A null bookInfo does nothing, and the action is never called.
     */
    public void resetDownloadInfo(final BookInfo bookInfo, Action1 action) {
        if (bookInfo != null) {
            Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                        List<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) RApplication.getInstance().getLiteOrm().query(
                                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("userId", bookInfo.userId).whereAppendAnd()
                                        .whereEquals("bookId", bookInfo.bookId));
                        if (chapterInfos != null && chapterInfos.size() > 0) {
                            for (ChapterInfo c : chapterInfos) {
                                if (!TextUtils.isEmpty(c.downUrl)) {
                                    ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                                            new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", c.downUrl)
                                                    .whereAppendAnd()
                                                    .whereEquals("userId", c.userId));
                                    if (downloadInfos != null && downloadInfos.size() > 0) {
                                        DownloadInfo downloadInfo = downloadInfos.get(0);
                                        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
                                            File file = new File(downloadInfo.getSavePath());
                                            if (file.exists()) {
                                                // Deletes the parent folder, which holds every
                                                // chapter file of the book. Later chapters in the
                                                // loop then find their file already gone and only
                                                // lose their records.
                                                FileUtils.deleteDir(file.getParentFile());
                                            }
                                        }
                                        RApplication.getLiteOrm().delete(downloadInfos);
                                    }
                                }
                            }
                        }
                    } else if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
                        ArrayList<DownloadInfo> downloadInfos = (ArrayList<DownloadInfo>) RApplication.getLiteOrm().query(
                                new QueryBuilder<DownloadInfo>(DownloadInfo.class).whereEquals("url", bookInfo.downloadUrl)
                                        .whereAppendAnd()
                                        .whereEquals("userId", bookInfo.userId));
                        if (downloadInfos != null && downloadInfos.size() > 0) {
                            DownloadInfo downloadInfo = downloadInfos.get(0);
                            if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
                                File file = new File(downloadInfo.getSavePath());
                                if (file.exists()) {
                                    FileUtils.deleteDir(file.getParentFile());
                                }
                            }
                            RApplication.getLiteOrm().delete(downloadInfos);
                        }
                    }
                    subscriber.onNext("下载数据重置成功！");
                    subscriber.onCompleted();
                }
            });
            toSubscribe(observable, action);
        }
    }

    /**
     * Returns the first row the query yields for the book and user, or null when there is none.
     * The query sets no ordering.
     */
    private ChapterInfo getFirstChapter(BookRackInfo bookRackInfo){
        ChapterInfo chapterInfo = null;
        ArrayList<ChapterInfo> infos = (ArrayList<ChapterInfo>) RApplication.getLiteOrm().query(
                new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("bookId", bookRackInfo.bookId)
                        .whereAppendAnd()
                        .whereEquals("userId", bookRackInfo.userId));
        if(infos!=null && infos.size()>0){
            chapterInfo = infos.get(0);
        }
        return chapterInfo;
    }

    /**
     * Downloads every stored chapter that is not yet complete, with no seven-chapter limit.
     * mUndownloadList is set to the whole list, so loadSuccess fires only after all of them
     * finish.
     */
    public void downloadPurchasedChapters(BookInfo bookInfo){
        // 获取本地所有的目录
        getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
            @Override
            public void call(final List<ChapterInfo> localChapterInfos) {
                if(localChapterInfos != null && !localChapterInfos.isEmpty()){
                    // 获取所有未下载的目录
                    getUnDownloadChapterList(localChapterInfos, new Action1<List<ChapterInfo>>() {
                        @Override
                        public void call(List<ChapterInfo> unDownloadChapters) {
                            if(unDownloadChapters != null && !unDownloadChapters.isEmpty()){
                                mUndownloadList = unDownloadChapters;
                                downloadMultiChapter(unDownloadChapters, new Action1() {
                                    @Override
                                    public void call(Object o) {
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
