/*
 * Coordinates the bookshelf: it asks the model for shelf entries, stored locally or fetched from
 * the server, and pushes them to the IView. When a user is logged in, it also keeps the server
 * informed of additions, deletions and reading progress, and it removes deleted books' files from
 * the reader library. RApplication.userID picks the path: zero means work only locally, and
 * nonzero adds server calls, several of which are skipped when NetworkUtils.isConnected reports no
 * connection. The BookCollectionShadow passed to deletes is stored in mCollection and later used
 * through bindService, so file removal depends on that call having supplied it. Database writes go
 * through RApplication.getLiteOrm().
 */
package com.alvavex.readerlib.httprequest.bookrackinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookList;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.util.NetworkUtils;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;

import rx.Subscriber;
import rx.functions.Action1;

public class BookRackListPresenter implements BookRackListContract.IPresenter {

    /**
     * Log tag for the YLLog output in getLocalBookRackList and in the server-deletion error path.
     */
    private final String TAG = BookRackListPresenter.class.getName();
    /**
     * Set only in deletes(list, collection); until then bindService and unBindService do nothing,
     * and delData removes no files.
     */
    private BookCollectionShadow mCollection;
    private BookRackListContract.IView mBookRackInfoView;
    /**
     * Assigned only by the three-argument constructor, yet deletes(list, collection) calls
     * deletesResult on it in every branch, so list deletion needs a presenter built with that
     * constructor.
     */
    private BookRackListContract.IDelView mDelView;
    private BookRackListModel mBookRackListModel;
    /**
     * Overwritten by whichever context is later passed to bindService.
     */
    private Context mContext;

    /**
     * Rejects a null view with IllegalArgumentException, because the view is dereferenced in
     * almost every callback; the model comes from BookRackListModel.getInstance().
     */
    public BookRackListPresenter(Context context, BookRackListContract.IView bookRackInfoView) {
        if (bookRackInfoView == null) {
            throw new IllegalArgumentException("bookRackInfoView不能为空！");
        }
        mContext = context;
        mBookRackInfoView = bookRackInfoView;
        mBookRackListModel = BookRackListModel.getInstance();
    }

    public BookRackListPresenter(Context context, BookRackListContract.IView bookRackInfoView,BookRackListContract.IDelView delView) {
        if (bookRackInfoView == null) {
            throw new IllegalArgumentException("bookRackInfoView不能为空！");
        }
        mContext = context;
        mBookRackInfoView = bookRackInfoView;
        mDelView = delView;
        mBookRackListModel = BookRackListModel.getInstance();
    }

    /**
     * Fetches page pNo of size pSize of the user's shelf from the server, but only when online and
     * userId is nonzero, so a guest (0) or an offline device gets no request and no view update.
     * On success with a non-null list, the model merges it locally through adds, the merged list
     * is shown, and then local reading progress is uploaded. Failures, exceptions and a null list
     * are ignored silently.
     */
    @Override
    public void setBookRackList(int pNo, int pSize, long userId) {
        if (NetworkUtils.isConnected(RApplication.getApplication())) {
            if (userId != 0) {
                mBookRackListModel.getRemoteBookRackList(new OnRequestCallback<BookList>() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(BookList data) {
                            if (data.list != null) {
                                mBookRackListModel.adds(data, new Subscriber<List<BookRackInfo>>() {

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(List<BookRackInfo> bookRackInfos) {
                                        // An empty merge result leaves the view as it was, but the
                                        // progress sync below still runs.
                                        if (!(bookRackInfos.size() == 0)) {
                                            mBookRackInfoView.showBookRackList(bookRackInfos);
                                        }
                                        synAllBookRackData();
                                    }
                                });
                            }
                    }

                    @Override
                    public void onFailed(int code, String failed) {
                    }

                    @Override
                    public void onException(Throwable e) {
                    }
                }, pNo, pSize, userId);
            }
        }
    }

    /**
     * Shows the model's compact local shelf list as soon as it arrives; when isNeedSynData is
     * true, it then uploads all local reading progress through synAllBookRackData. Errors are
     * ignored and leave the view unchanged.
     */
    @Override
    public void getLocalBookRackSmall(final boolean isNeedSynData) {
        mBookRackListModel.getLocalBookRackSmall(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                mBookRackInfoView.showBookRackList(bookRackInfos);
                if (isNeedSynData) {
                    synAllBookRackData();
                }
            }
        });
    }

    /**
     * Loads the full local shelf and uploads its reading progress, but only for a non-empty list
     * and a logged-in user (RApplication.userID nonzero); synBookRackData adds the network check
     * on top.
     */
    private void synAllBookRackData() {
        mBookRackListModel.getLocalBookRackList(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                if (!(bookRackInfos.size() == 0) && !(RApplication.userID == 0)) {
                    synBookRackData(bookRackInfos);
                }
            }
        });
    }

    /**
     * Shows the full local shelf list; unlike getLocalBookRackSmall, it never triggers a sync.
     */
    @Override
    public void getLocalBookRackList() {
        mBookRackListModel.getLocalBookRackList(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                YLLog.i(TAG, "bookRackInfos = "+bookRackInfos);
                mBookRackInfoView.showBookRackList(bookRackInfos);
            }
        });
    }

    /**
     * Shows only the imported entries that the model returns for the local shelf.
     */
    @Override
    public void getLocalImportBookRackList() {
        mBookRackListModel.getLocalImportBookRackList(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                mBookRackInfoView.showBookRackList(bookRackInfos);
            }
        });
    }

    /**
     * Converts each shelf entry into a BookRackProgress, copying the book id, last read chapter id
     * and serial number, last read time, read count and read position. It then uploads the whole
     * list for RApplication.userID in one request: for three shelf entries, one request carries
     * three progress records. Nothing is built or sent while offline, and the upload result is not
     * acted on.
     */
    private void synBookRackData(List<BookRackInfo> bookRackInfos) {
        if (NetworkUtils.isConnected(RApplication.getApplication())) {
            List<BookRackProgress> bookRackProgresses = new ArrayList<>();
            for (BookRackInfo item : bookRackInfos) {
                BookRackProgress bookRackProgress = new BookRackProgress();
                bookRackProgress.bookId = item.bookId;
                bookRackProgress.lastChapterId = item.lastReadChapterId;
                bookRackProgress.lastChapterSerialNumber = item.lastReadChapterSerialNumber;
                bookRackProgress.lastReadTime = item.lastReadTime;
                bookRackProgress.readNum = item.readNum;
                bookRackProgress.readPosition = item.readPosition;
                bookRackProgresses.add(bookRackProgress);
            }
            mBookRackListModel.uploadReadProcess(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object object) {
                    int failCount = (int) object;
                }
            }, RApplication.userID, bookRackProgresses);
        }
    }


    /**
     * Stores the entry locally under the current user with isServer false, and tells the server
     * through add(long) only when the model reports the entry added and a user is logged in. The
     * modify-time broadcast goes out in every case, even when nothing was added.
     */
    @Override
    public void add(BookRackInfo bookRackInfo) {

        bookRackInfo.userId = RApplication.userID;
        boolean isAdded = mBookRackListModel.add(bookRackInfo, false);
        if (isAdded && RApplication.userID != 0) {
            add(bookRackInfo.bookId);
        }
        RApplication.getApplication().sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
    }

    /**
     * Same flow as add(BookRackInfo), but passes isServer through to the model.
     */
    @Override
    public void add(BookRackInfo bookRackInfo, boolean isServer) {
        bookRackInfo.userId = RApplication.userID;
        boolean isAdded = mBookRackListModel.add(bookRackInfo, isServer);
        if (isAdded && RApplication.userID != 0) {
            add(bookRackInfo.bookId);
        }
        RApplication.getApplication().sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
    }

    /**
     * Asks the model to add bookId to the current user's server shelf; there is no connectivity
     * check here, and every callback is ignored.
     */
    @Override
    public void add(long bookId) {
        mBookRackListModel.add(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object object) {
            }
        }, bookId, RApplication.userID);
    }

    /**
     * Imports the given files through the model and shows the list it returns.
     */
    @Override
    public void adds(List<File> fileList) {
        mBookRackListModel.adds(fileList, new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<BookRackInfo> object) {
                mBookRackInfoView.showBookRackList(object);
            }
        });
    }

    /**
     * Soft-deletes every entry locally and ends with deletesResult on each of four paths. A guest
     * user or an offline device marks the entries with isUpload 0. A logged-in, online user first
     * asks the server to delete them: entries are marked isUpload 1 when onNext arrives, or
     * isUpload 0 on error. The collection is stored first so that delData can remove the files.
     */
    @Override
    public void deletes(final List<BookRackInfo> bookRackInfoList, BookCollectionShadow collection) {
        mCollection = collection;
        if (RApplication.userID == 0) {
            for (BookRackInfo item : bookRackInfoList) {
                delData(item,0);
            }
            mDelView.deletesResult();
        } else {
            if (NetworkUtils.isConnected(RApplication.getApplication())) {
                mBookRackListModel.deletes(new Subscriber<DelBookMark>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        YLLog.e(TAG,"e = "+ e.toString());
                        for (BookRackInfo item : bookRackInfoList) {
                            delData(item,0);
                        }
                        mDelView.deletesResult();
                    }

                    @Override
                    public void onNext(DelBookMark delBookMark) {
                        for (BookRackInfo item : bookRackInfoList) {
                            delData(item,1);
                        }
                        mDelView.deletesResult();
                    }
                }, bookRackInfoList);
            } else {
                for (BookRackInfo item : bookRackInfoList) {
                    delData(item,0);
                }
                mDelView.deletesResult();
            }
        }
    }


    /**
     * Soft-deletes one entry: sets isDel to 1, records isUpload (1 when the server already removed
     * it, 0 otherwise), clears fbReaderBookId and belongLocalFolder, and writes the row.
     * fileFormat then selects the file clean-up: 1 looks up the book's chapter rows, 2 removes the
     * single file at savePath, and any other value stops after the row update.
     */
    private void delData(final BookRackInfo info,int isUpload) {
        //删除书籍实体的标记为已删除状态
        info.isDel =  1;
        info.isUpload = isUpload;
        info.fbReaderBookId = 0;
        info.belongLocalFolder = 0;
        RApplication.getInstance();
        RApplication.getLiteOrm().update(info);
        switch (info.fileFormat){
            case 1:{
                // The where clause is built by concatenating the numeric user id and book id into
                // the SQL text.
                StringBuffer where = new StringBuffer();
                where.append(" userId = "+ RApplication.userID);
                where.append(" and bookId = "+ info.bookId);
                RApplication.getInstance();
                List<ChapterInfo> chapterInfos = RApplication.getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class).where(where.toString()));
                if (chapterInfos != null && chapterInfos.size() > 0) {
                    // only the first chapter is handled
                    for (final ChapterInfo chapterInfo : chapterInfos) {
                        // The runnable runs only if bindService reaches mCollection.bindToService;
                        // with mCollection null it is dropped, and no file is removed here.
                        bindService(mContext,new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(chapterInfo.savePath)) {
                                    chapterInfo.fbReaderBookId = 0;
                                    if(mCollection!=null){
                                        // The reader-library entry is looked up by file path and
                                        // removed before the directory of the original file is
                                        // deleted.
                                        Book book = mCollection.getBookByFile(chapterInfo.savePath);
                                        if(book!=null){
                                            mCollection.removeBook(book,true);
                                        }
                                        deleteOriginalFile(chapterInfo.savePath);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    RApplication.getInstance();
                    RApplication.getLiteOrm().update(chapterInfos);
                }
                break;
            }
            case 2:{
                //在缓存中的本地书籍需要移除
                bindService(mContext,new Runnable() {
                    @Override
                    public void run() {
                        // Needs both a non-empty savePath and a collection; if either is missing,
                        // nothing is removed.
                        if (!TextUtils.isEmpty(info.savePath)&&mCollection != null) {
                            Book book = mCollection.getBookByFile(info.savePath);
                            if(book!=null){
                                mCollection.removeBook(book,true);
                            }
                            deleteOriginalFile(info.savePath);
                        }
                    }
                });
                break;
            }
        }
    }


    /**
     * 删除原始解密文件
     */
    private void deleteOriginalFile(String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            // Only paths containing .decode/ have an original. For /a/b/.decode/c/x.txt the marker
            // is stripped to give /a/b/c/x.txt, and its parent /a/b/c is deleted with everything
            // in it; other paths are left alone.
            if (savePath.contains(".decode/")) {
                String originalPath = savePath.replace(".decode/", "");
                deleteDir(new File(originalPath).getParentFile());
            }
        }
    }

    /**
     * Deletes depth-first, so each directory is empty by the time it is deleted itself. It returns
     * false at the first child that cannot be deleted and leaves the remaining children in place;
     * a plain file is simply deleted.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * When online, asks the server to delete the bookmarks of userId; local rows are not touched,
     * and the outcome is ignored.
     */
    @Override
    public void deletes(long userId) {
        if (NetworkUtils.isConnected(RApplication.getApplication())) {
            mBookRackListModel.deletes(new Subscriber<DelBookMark>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(DelBookMark delBookMark) {
                }
            }, userId);
        }
    }


    /**
     * Passes the model's national ceremony list straight to the view.
     */
    @Override
    public void getNationalCeremonyBooks() {
        mBookRackListModel.getNationalCeremonyBooks(new Action1<List<BookRackInfo>>() {
            @Override
            public void call(List<BookRackInfo> bookRackInfos) {
                mBookRackInfoView.showNationalCeremonyBooks(bookRackInfos);
            }
        });
    }


    /**
     * Imports the national ceremony books with the given context and shows the list the model
     * returns.
     */
    @Override
    public void importNationalCeremonyBooks(Context context){
        mBookRackListModel.importNationalCeremonyBooks(context, new Action1<List<BookRackInfo>>() {
            @Override
            public void call(List<BookRackInfo> bookRackInfos) {
                mBookRackInfoView.showNationalCeremonyBooks(bookRackInfos);
            }
        });
    }

    /**
     * Same flow as add(BookRackInfo), but stores the entry through the model's addForDelete.
     */
    @Override
    public void addForDelete(BookRackInfo bookRackInfo) {

        bookRackInfo.userId = RApplication.userID;
        boolean isAdded = mBookRackListModel.addForDelete(bookRackInfo);
        if (isAdded && RApplication.userID != 0) {
            add(bookRackInfo.bookId);
        }
        RApplication.getApplication().sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
    }

    /**
     * 更新阅读进度
     * 更新简要处，当简要表中没有内容时，认为是导入数据，将其插入数据库中
     */
    public void updateReadState(BookRackInfo bookRackInfo) {
        // Matches the current user's non-deleted row for this book; for bookSourceType 1, savePath
        // must also match, so the same book id at two paths gives two separate rows.
        QueryBuilder<BookRackInfo> queryBuilder = new QueryBuilder<>(BookRackInfo.class)
                .whereEquals("userId", bookRackInfo.userId)
                .whereAppendAnd()
                .whereEquals("bookId", bookRackInfo.bookId)
                .whereAppendAnd()
                .whereEquals("isDel", 0);
        if (bookRackInfo.bookSourceType == 1) {
            queryBuilder
                    .whereAppendAnd()
                    .whereEquals("savePath", bookRackInfo.savePath);
        }
        RApplication.getInstance();
        List<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(queryBuilder);
        // With no match, the whole object is inserted. Otherwise only the first match receives the
        // new read time, count, position and chapter id, and its other columns keep their stored
        // values.
        if (bookRackInfos.size() == 0) {
            RApplication.getLiteOrm().insert(bookRackInfo);
        } else {
            BookRackInfo bri = bookRackInfos.get(0);
            bri.lastReadTime = bookRackInfo.lastReadTime;
            bri.readNum = bookRackInfo.readNum;
            bri.readPosition = bookRackInfo.readPosition;
            bri.lastReadChapterId = bookRackInfo.lastReadChapterId;
            RApplication.getLiteOrm().update(bri);
        }
    }

    private void deleteFile(String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            FileUtils.deleteFile(savePath);
        }
    }

    /**
     * Records context as mContext, hands action to mCollection.bindToService and returns that
     * call's result. With no collection supplied through deletes, it returns false and never runs
     * the action.
     */
    public boolean bindService(Context context,final Runnable action){
        mContext = context;
        if(mCollection==null){
            return false;
        }
        return mCollection.bindToService(context,action);
    }

    /**
     * Does nothing when no collection has been supplied through deletes.
     */
    public void unBindService(){
        if(mCollection!=null){
            mCollection.unbind();
        }
    }

    public  BookRackInfo checkBookExist(BookRackInfo bookRackInfo){
        return mBookRackListModel.checkBookExist(bookRackInfo);
    }
}
