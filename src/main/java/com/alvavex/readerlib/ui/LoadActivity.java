/*
 * Loads a book, then opens it in the FBReader reader. The book arrives in the intent either as a
 * recommended-resource JSON string (type 7) or as a BookInfo. checkVipIsValidate first borrows
 * VIP-free unpaid books through LoadingPresenter. downloadBook then fetches the TXT or EPUB file.
 * When the presenter reports loadingSuccess, the activity binds the service, optionally updates
 * the stored chapter, looks up the FBReader Book, and posts a delayed message whose handler opens
 * the reader and finishes. Shared state is bookInfo, mNeedDownlaodChapter, instance and mHandler.
 * Every failure swaps the loading panel for the error panel, whose reload button reruns the check.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;

import rx.functions.Action1;

/**
 * 类描述：下载界面
 */
@Deprecated
public class LoadActivity extends RBaseActivity implements LoadingContract.IView, BookRackListContract.IView {
    /**
     * Log tag used when logging the message returned by resetDownloadInfo.
     */
    private static final String TAG = LoadActivity.class.getName();

    @Override
    protected void preCreate() {
        super.preCreate();
        // Sets the window flag that hides the status bar; the next line also hides the action bar,
        // so the loader covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }


    /**
     * Set in init and cleared first thing in onDestroy, so a delayed OPEN_FBREADER message
     * delivered after destruction is dropped by the handler.
     */
    private LoadActivity instance;

    private LinearLayout mLoading;//网络请求提示
    private LinearLayout mLoadError;//网络请求错误提示
    private TextView mBack;
    private Button mBtnReload;
    /**
     * When non-null, downloadTxt receives it and loadingSuccess updates the stored book for this
     * chapter before looking up the reader Book.
     */
    private ChapterInfo mNeedDownlaodChapter;//需要下载的章节
    private SimpleDraweeView mLoadingView;
    private LoadingPresenter mLoadingPresenter;//网络访问者
    private BookRackListPresenter mBookRackListPresenter;;//网络访问者
    /**
     * Created with the activity and handed to LoadingPresenter, which uses it for its service
     * binding and Book lookups.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private BookInfo bookInfo;
    /**
     * Created during construction, so it is bound to the main thread's looper and runs the reader
     * launch on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the Book posted by getFbrBook; the reader opens only when the
                // activity is still alive and obj really is a Book.
                case OPEN_FBREADER:
                    if (instance == null) {
                        break;
                    }
                    Book book = null;
                    if (msg.obj instanceof Book) {
                        book = (Book) msg.obj;
                    }
                    if (book != null) {
                        setVerifySource(false);
                        FBReader.openBookActivity(LoadActivity.this, bookInfo, book, null);
                        // Turns off the transition animation, and finish removes the loader from
                        // the back stack so Back does not return to it.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reset on every nonzero progress update, so the time logged in loadingSuccess runs from the
     * last update. For example, a last update at 10.0 s and success at 10.5 s logs 0.5 s.
     */
    private long startTime;
    private static final int OPEN_FBREADER = 241;
    /**
     * Delay in milliseconds before the OPEN_FBREADER message is delivered.
     */
    private static final int DELAY_TIME = 500;
    private TextView loadingNumTv;


    @Override
    protected int setView() {
        return R.layout.activity_load;
    }

    @Override
    protected void configViews() {
        mLoading = (LinearLayout) findViewById(R.id.http_requesting);
        mBtnReload = (Button)findViewById(R.id.reload);
        mBack = (TextView)findViewById(R.id.base_title_back);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadError = (LinearLayout) findViewById(R.id.http_error);
        loadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
    }

    @Override
    protected void init() {
        instance = this;
        // Both presenters receive this activity as context and as the view that receives their
        // callbacks.
        mLoadingPresenter = new LoadingPresenter(this, this, myCollection);
        mBookRackListPresenter = new BookRackListPresenter(this,this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts with the loading panel visible and the error panel hidden; the reload button
        // restores this state before rerunning the whole check.
        mLoading.setVisibility(View.VISIBLE);
        mLoadError.setVisibility(View.GONE);
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);
        mBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoading.setVisibility(View.VISIBLE);
                mLoadError.setVisibility(View.GONE);
                checkVipIsValidate();
            }
        });
        // Binds the service with no follow-up work. The real work is bound later in
        // loadingSuccess.
        mLoadingPresenter.bindService(LoadActivity.this, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type gives -1, which falls into the default branch.
            int type = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
            boolean isFromFlBook = intent.getBooleanExtra("INTENT_FLAG_IS_FROM_FLBOOKBACK", false);
            mNeedDownlaodChapter = (ChapterInfo) intent.getSerializableExtra("INTENT_FLAG_NEED_DOWNLOAD_CHAPTER");
            Serializable serializable = intent.getSerializableExtra("INTENT_FLAG_OBJ");
            // Type 7 builds the book from a JSON string. Every other type reads INTENT_FLAG_OBJ,
            // which is a JSON string when the book comes back from the FL book screen and a
            // serialized BookInfo otherwise.
            switch (type) {
                case 7: {
                    String recommandBookInfoJson = intent.getStringExtra("INTENT_FLAG_STR");
                    GetUserResourceInfo getUserResourceInfo = new Gson().fromJson(recommandBookInfoJson, GetUserResourceInfo.class);
                    // A book is accepted only when bookId and fileFormat are both positive.
                    // addBookRack must run before checkVipIsValidate because it is what sets
                    // bookInfo.
                    if (getUserResourceInfo != null && getUserResourceInfo.bookId > 0
                            && getUserResourceInfo.fileFormat > 0) {
                        addBookRack(getUserResourceInfo);
                        checkVipIsValidate();
                    }else{
                        ToastUtil.show("书籍无效！", null);
                        finish();
                    }
                    break;
                }
                default:
                    if (serializable == null) {
                        finish();
                    }
                    if (isFromFlBook) {
                        bookInfo = new Gson().fromJson((String) serializable, BookInfo.class);
                    } else {
                        bookInfo = (BookInfo) serializable;
                    }
                    checkVipIsValidate();
                    break;
            }

        }
    }

    /**
     * 下载书籍
     */
    private void downloadBook() {
        if(bookInfo != null) {
            // Only TXT and EPUB formats start a download. For any other format, or a null
            // bookInfo, nothing happens and the loading panel stays up.
            if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                mLoadingPresenter.downloadTxt(bookInfo, mNeedDownlaodChapter);
            } else if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
                if(TextUtils.isEmpty(bookInfo.downloadUrl)){//如果下载地址为空，就跳转至详情页
                    ReaderJumpManager.jumpToBookDetails(LoadActivity.this, bookInfo.bookId, -1);
                    finish();
                }else{
                    mLoadingPresenter.downlaodEpub(bookInfo);
                    mLoadingPresenter.loadingUpadte();
                }
            }
        }
    }


    /**
     * If a chapter was requested, the stored book info is updated first, and the lookup uses the
     * format, id and user of the returned BookRackInfo. Otherwise it uses bookInfo directly.
     */
    @Override
    public void loadingSuccess() {
        long endTime = System.currentTimeMillis();
        YLLog.d("_TIME","书籍下载耗时："+((double)(endTime - startTime) / 1000)+"秒");
        mLoadingPresenter.bindService(LoadActivity.this, new Runnable() {
            @Override
            public void run() {
                if (mNeedDownlaodChapter != null) {
                    mLoadingPresenter.updateBookInfo(bookInfo, mNeedDownlaodChapter, new Action1<BookRackInfo>() {
                        @Override
                        public void call(BookRackInfo bookRackInfo) {
                            getFbrBook(bookRackInfo.fileFormat, bookRackInfo.bookId, bookRackInfo.userId);
                        }
                    });
                } else {
                    getFbrBook(bookInfo.fileFormat, bookInfo.bookId, bookInfo.userId);
                }

            }
        });
    }

    /**
     * 获取fbreader里面的book
     * @param fileFormat
     * @param bookId
     * @param userId
     */
    private void getFbrBook(final int fileFormat, final long bookId, final long userId) {
        // A found Book is posted to the handler with a 500 ms delay and the service is unbound. A
        // null Book shows the error panel and resets the book's download info, logging the string
        // that comes back.
        mLoadingPresenter.getFbrBook(fileFormat, bookId, userId, new Action1<Book>() {
            @Override
            public void call(Book book) {
                // mHandler is nulled in onDestroy, so this check keeps a late lookup result from
                // posting after destruction.
                if (book != null && mHandler != null) {
                    Message msg = mHandler.obtainMessage(OPEN_FBREADER, book);
                    mHandler.sendMessageDelayed(msg, DELAY_TIME);
                    mLoadingPresenter.unBindService();
                }else{
                    mLoading.setVisibility(View.GONE);
                    mLoadError.setVisibility(View.VISIBLE);
                    //如果找不到有效的book就把下载信息都重置
                    mLoadingPresenter.resetDownloadInfo(bookInfo, new Action1<String>() {
                        @Override
                        public void call(String o) {
                            YLLog.d(TAG,o);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadingFail() {
        // Hides the spinner and shows the error panel with its reload button.
        mLoading.setVisibility(View.GONE);
        mLoadError.setVisibility(View.VISIBLE);
    }

    @Override
    public void responeError(int code, String msg) {
        mLoading.setVisibility(View.GONE);
        mLoadError.setVisibility(View.VISIBLE);
        // Same error panel as loadingFail, plus a toast of the server message.
        ToastUtil.show(msg,null);
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {

    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    @Override
    public void borrowResult(BookRackInfo bookRackInfo) {
        // Marks the VIP card as validated. The user id of the current book is copied onto the
        // returned record before it is saved, so the saved record and the converted bookInfo keep
        // that user.
        RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;
        bookRackInfo.userId = bookInfo.userId;
        mLoadingPresenter.updateBookInfoInDatabase(bookRackInfo, new Action1<BookRackInfo>() {
            @Override
            public void call(BookRackInfo bookRackInfo) {
                // Replaces bookInfo with the saved record before downloading, so the download uses
                // the borrowed book's data.
                bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
                downloadBook();
            }
        });
    }

    @Override
    public void borrowInvalidate(int code, String msg) {
        // Each listed code is handled separately. 63028 downloads the book if one is loaded and
        // marks the user as not VIP. 63030 opens the purchase screen and finishes. 61019 downloads
        // the book without changing vipCardInvalidType. Any other code shows the error panel.
        if(code == 63028){
            if(bookInfo != null) {
                downloadBook();
            }
            RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
        }else if(code == 63030){//虚拟书卡无效时
            if(bookInfo != null) {
                ReaderJumpManager.jumpToBuyActivity(this, bookInfo);
                finish();
            }
            RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
        }else if(code == 61019){
            downloadBook();
        }else{
            mLoading.setVisibility(View.GONE);
            mLoadError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before anything else, so the handler ignores an already queued OPEN_FBREADER
        // message.
        instance = null;
        super.onDestroy();
        mLoadingPresenter.updateState();
        mLoadingPresenter.unBindService();
        mNeedDownlaodChapter = null;
        mLoadingView.clearAnimation();
        // Removes pending reader launches, and nulling the handler stops getFbrBook from posting
        // new ones.
        mHandler.removeMessages(OPEN_FBREADER);
        mHandler = null;
    }

    /**
     * 将此数据添加至书架
     * @param getUserResourceInfo
     */
    private void addBookRack(GetUserResourceInfo getUserResourceInfo) {
        // Builds a bookshelf record for the current user from the recommended resource, saves it
        // through BookRackListPresenter, and converts it into bookInfo.
        BookRackInfo bookRackInfo = new BookRackInfo();
        bookRackInfo.userId = RApplication.userID;
        bookRackInfo.bookId = getUserResourceInfo.bookId;
        bookRackInfo.author = getUserResourceInfo.author;
        bookRackInfo.bookName = getUserResourceInfo.bookName;
        // EPUB counts as a trial read when a tryReadUrl exists. Other formats count as a trial
        // unless isPay is 1. For example, a TXT book with isPay 0 gives isTryRead 1.
        if (getUserResourceInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
            bookRackInfo.isTryRead = TextUtils.isEmpty(getUserResourceInfo.tryReadUrl) ? 0 : 1;
        } else {
            bookRackInfo.isTryRead = getUserResourceInfo.isPay == 1 ? 0 : 1;
        }
        bookRackInfo.isPay = getUserResourceInfo.isPay;
        bookRackInfo.coverUrl = getUserResourceInfo.coverUrl;
        bookRackInfo.fileFormat = getUserResourceInfo.fileFormat;
        // A trial EPUB downloads from tryReadUrl and a full EPUB from downUrl. Other formats
        // always use downUrl.
        if (getUserResourceInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
            if (bookRackInfo.isTryRead == 0) {
                bookRackInfo.downUrl = getUserResourceInfo.downUrl;
            } else {
                bookRackInfo.downUrl = getUserResourceInfo.tryReadUrl;
            }
        } else {
            bookRackInfo.downUrl = getUserResourceInfo.downUrl;
        }
        // Records the current time in milliseconds as the last read time.
        bookRackInfo.lastReadTime = Calendar.getInstance().getTimeInMillis();
        bookRackInfo.briefIntroduction = getUserResourceInfo.briefIntroduction;
        bookRackInfo.hasShareUrl = getUserResourceInfo.hasShareUrl;
        bookRackInfo.shareUrl = getUserResourceInfo.shareUrl;
        bookRackInfo.wordCount = getUserResourceInfo.wordCount;
        bookRackInfo.tryReadSerialNumber = getUserResourceInfo.tryReadSerialNumber;
        mBookRackListPresenter.add(bookRackInfo);
        bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
    }

    /**
     * 验证会员是否有效
     */
    private void checkVipIsValidate() {
        // Borrows only when isVipFree is 1 and isPay is not 1; for example, isVipFree 1 with isPay
        // 0 borrows, while isPay 1 downloads directly. borrowResult, and some branches of
        // borrowInvalidate, later continue to downloadBook.
        if(bookInfo != null) {
            if (bookInfo.isVipFree == 1 && bookInfo.isPay != 1) {//vip免费让及手动借阅书籍
                mLoadingPresenter.borrow(bookInfo.bookId);
            } else {
                downloadBook();
            }
        }
    }

    @Override
    public void loadingUpdate(int num) {
        // A progress of 0 is ignored. Any other value is shown as a percentage, for example 37
        // becomes "37%", and restarts the timing clock.
        if(num != 0 ) {
            loadingNumTv.setText(num + "%");
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void returnTxtChaterInfos(List<ChapterInfo> chapters) {

    }

    @Override
    public void chapterCompleted(ChapterInfo chapter) {

    }
}
