/*
 * Connects the book-loading screen to LoadingModel: most methods forward straight to the model,
 * and the model reports back through the LoadListener methods that this class implements. Load
 * success, failure and server errors are handed to UIUtils.post before they reach the view, while
 * update counts and finished chapters reach the view on the calling thread. Chapter lists are
 * fetched from the server first and come from the local store when that request errors or fails.
 * The model is built once in the constructor, with this presenter as its listener.
 */
package com.alvavex.readerlib.loading;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.functions.Action1;

/**
 * 两者的中介，加入业务逻辑，判断各种情况<br>
 */

public class LoadingPresenter implements LoadingContract.IPresenter, LoadListener {
    private LoadingContract.IView mLoadingView;
    private final LoadingModel mLoadingModel;
    private int updateNum = 0;
    private Context mContext;
    private final String TAG = LoadingPresenter.class.getName();

    public LoadingPresenter(Context mContext, LoadingContract.IView loadingView, BookCollectionShadow bookCollection) {
        // Only the view and the book collection are checked; a null context is passed on to the
        // model.
        if (loadingView == null || bookCollection == null) {
            throw new IllegalArgumentException(LoadingPresenter.class.getName() + ".LoadingPresenter(Context context,LoadingContract.IView view,BookCollectionShadow collection)参数不能为空！");
        }
        this.mContext = mContext;
        this.mLoadingView = loadingView;
        // Passing this makes the presenter the model's LoadListener, so the callback methods below
        // are how downloads report back.
        mLoadingModel = new LoadingModel(mContext, this, bookCollection);
    }

    @Override
    public void downloadTxt(BookInfo bookInfo) {
        mLoadingModel.downloadTxt(bookInfo);
    }

    @Override
    public void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter) {
        mLoadingModel.downloadTxt(bookInfo, needDownlaodChapter);
    }

    @Override
    public void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter, boolean isBuyChapter) {
        mLoadingModel.downloadTxt(bookInfo, needDownlaodChapter, isBuyChapter);
    }


    @Override
    public void downlaodEpub(BookInfo bookInfo) {
        // The empty Action1 discards whatever the model passes back from the EPUB download.
        mLoadingModel.downlaodEpub(bookInfo, new Action1() {
            @Override
            public void call(Object o) {

            }
        });
    }


    @NonNull
    public boolean checkEpubExists(BookInfo bookInfo) {
        return mLoadingModel.checkEpubExists(bookInfo);
    }

    @NonNull
    public boolean checkChapterExist(ChapterInfo chapterInfo) {
        return mLoadingModel.checkChapterExist(chapterInfo);
    }

    /**
     * Builds an absolute URL under RApplication.BASE_URL and strips one leading slash:
     * "/books/1.txt" becomes BASE_URL + "books/1.txt", and "books/1.txt" gives the same result. A
     * null downUrl throws at startsWith.
     */
    private String getFullDownloadUrl(String downUrl) {
        String mDownUrl;
        if (downUrl.startsWith("/")) {
            downUrl = downUrl.substring(1);
            mDownUrl = RApplication.BASE_URL + downUrl;
        } else {
            mDownUrl = RApplication.BASE_URL + downUrl;
        }
        return mDownUrl;
    }

    public void updateState() {
        mLoadingModel.updateState();
    }

    @Override

    public void getFbrBook(int type, long bookId, long userId, Action1 action1) {
        mLoadingModel.getFbrBook(type,bookId,userId, action1);
    }

    public void updateBookInfo(BookInfo bookInfo, ChapterInfo needDownlaodChapter, Action1<BookRackInfo> action1) {
        mLoadingModel.updateBookInfo(bookInfo, needDownlaodChapter, action1);
    }

    public void updateBookInfoInDatabase(BookRackInfo bookInfo, Action1<BookRackInfo> action1) {
        mLoadingModel.updateBookInfoInDatabase(bookInfo,action1);
    }

    public boolean bindService(Context mContext, Runnable runnable) {
        // The given context replaces the constructor's one before binding, so later uses of
        // mContext see this one.
        this.mContext = mContext;
        return mLoadingModel.bindService(this.mContext, runnable);
    }

    public void unBindService() {
        mLoadingModel.unBindService();
    }

    @Override
    public void loadSuccess() {
        // Wrapped in a Runnable for UIUtils.post rather than calling the view directly, like
        // loadFail and responeError below.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.loadingSuccess();
            }
        });
    }

    @Override
    public void loadFail() {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.loadingFail();
            }
        });
    }

    @Override
    public void responeError(int code, String msg) {
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.responeError(code,msg);
            }
        });
    }

    @Override
    public void loadUpdate() {
        // Unlike the three posted callbacks above, this and chapterCompleted call the view
        // directly; a fresh count is read from the model each time instead of using updateNum.
        mLoadingView.loadingUpdate(mLoadingModel.updateLoadingEpub());
    }

    @Override
    public void chapterCompleted(ChapterInfo chapterInfo) {
        mLoadingView.chapterCompleted(chapterInfo);
    }

    /**
     * Borrow results go straight to the view as either borrowResult or borrowInvalidate.
     */
    public void borrow(long bookId){
        mLoadingModel.borrow(bookId, new OnRequestCallback<BookRackInfo>() {
            @Override
            public void onSuccess(BookRackInfo bookRackInfo) {
                mLoadingView.borrowResult(bookRackInfo);
            }

            @Override
            public void onException(Throwable e) {
                // A null exception is dropped, so the view hears nothing in that case; other
                // exceptions are reported with code -1 and their message.
                if(e != null) {
                    mLoadingView.borrowInvalidate(-1, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mLoadingView.borrowInvalidate(code, msg);
            }



            @Override
            public void onFinish() {

            }
        });
    }

    public void resetDownloadInfo(BookInfo bookInfo, Action1 action1){
        mLoadingModel.resetDownloadInfo(bookInfo, action1);
    }

    @Override
    public void loadingUpadte() {
        // Stores the count in updateNum without telling the view; loadUpdate is the path that
        // reports a count.
        updateNum = mLoadingModel.updateLoadingEpub();
    }

    public void getRemoteChapterInfos(final BookInfo bookInfo) {
        // Exceptions and server failures both fall back to the local chapter list, so the view can
        // still get chapters offline.
        mLoadingModel.getRemoteChapterInfos(bookInfo.bookId, new OnRequestCallback<BasePage<ChapterInfo>>() {
            @Override
            public void onSuccess(BasePage<ChapterInfo> chapterInfoBasePage) {
                // A null page or list on success is neither saved nor reported, and no local
                // fallback follows.
                if(chapterInfoBasePage != null && chapterInfoBasePage.list != null) {
                    // The view receives the list the model hands back after saving, not the raw
                    // server page.
                    mLoadingModel.saveOrUpdateAllChapterInfos(bookInfo, chapterInfoBasePage.list, new Action1<List<ChapterInfo>>() {
                        @Override
                        public void call(List<ChapterInfo> chapterInfos) {
                            // An empty chapter list is not sent on, so the view gets no call at
                            // all rather than an empty list.
                            if(chapterInfos != null && chapterInfos.size() > 0) {
                                mLoadingView.returnTxtChaterInfos(chapterInfos);
                            }
                        }
                    });
                }
            }

            @Override
            public void onException(Throwable e) {
                mLoadingModel.getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
                    @Override
                    public void call(List<ChapterInfo> chapterInfos) {
                        if(chapterInfos != null && chapterInfos.size() > 0) {
                            mLoadingView.returnTxtChaterInfos(chapterInfos);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                mLoadingModel.getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
                    @Override
                    public void call(List<ChapterInfo> chapterInfos) {
                        if(chapterInfos != null && chapterInfos.size() > 0) {
                            mLoadingView.returnTxtChaterInfos(chapterInfos);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * userId is not used; the lookup depends on bookInfo alone.
     */
    public void getLocalChapterInfos(long userId, BookInfo bookInfo) {
        mLoadingModel.getLocalChapterInfos(bookInfo, new Action1<List<ChapterInfo>>() {
            @Override
            public void call(List<ChapterInfo> chapterInfos) {
                if(chapterInfos != null && chapterInfos.size() > 0) {
                    mLoadingView.returnTxtChaterInfos(chapterInfos);
                }
            }
        });

    }

    public String getEpubFilePath(BookInfo bookInfo) {
        return mLoadingModel.getEpubFilePath(bookInfo);
    }

    public String getTxtFilePath(ChapterInfo chapterInfo) {
        return mLoadingModel.getTxtFilePath(chapterInfo);
    }

    public void downloadPurchasedChapters(BookInfo bookInfo) {
        mLoadingModel.downloadPurchasedChapters(bookInfo);
    }
}
