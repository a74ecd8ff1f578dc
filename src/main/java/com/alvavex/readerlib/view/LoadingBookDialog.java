/*
 * Shows a full-screen loading dialog over the reader activity while a book is resolved, downloaded
 * and opened. toLoadingBook reads the intent extras into bookInfo, mNeedDownloadChapter and
 * isBuyChapter, then checkVipIsValidate either opens a local file directly or asks
 * LoadingPresenter to borrow or download. The presenter answers through mLoadingBookView, and
 * after a successful load getFBReaderBook fetches the reader's Book, optionally attaches a saved
 * position as a bookmark, and calls openBook on the activity. The views are found in onCreate,
 * which Dialog runs on the first show, so the dialog must be shown before toLoadingBook or the
 * reload paths touch mLoading. Every dismissal resets presenter state and clears the pending
 * chapter.
 */
package com.alvavex.readerlib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.ReadPosition;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.yotadevices.sdk.Epd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;

import rx.functions.Action1;

public class LoadingBookDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private String TAG = LoadingBookDialog.class.getName();
    private static final String LOADING_BOOK_INTENT = "LOADING_BOOK_INTENT";

    /**
     * mLoading holds the spinner and percentage, mLoadError the reload panel; every place that
     * changes them sets one VISIBLE and the other GONE.
     */
    private LinearLayout mLoading, mLoadError;
    private TextView mBack;
    private Button mBtnReload;
    /**
     * Each dialog keeps the reader passed to newInstance, and the callbacks below always use
     * that one.
     */
    private FBReader mActivity;
    /**
     * The book being loaded. toLoadingBook and addBookRack set it, and borrowResult, checkGiftBook
     * and the chapter path can replace it, so later steps read whichever value was set last.
     */
    private BookInfo bookInfo;
    private LoadingPresenter mLoadingPresenter;
    private BookRackListPresenter mBookRackListPresenter;//添加书籍到书架
    private SimpleDraweeView mLoadingView;
    private RelativeLayout loadingBookLayout;
    private TextView loadingNumTv;//加载进度
    /**
     * When non-null, loadingSuccess writes this chapter into the stored record before fetching the
     * reader Book, and downloadTxt receives it; onDismiss clears it so the next request starts
     * without one.
     */
    private ChapterInfo mNeedDownloadChapter;//阅读章节
    /**
     * Read from the intent on each request and only passed on to downloadTxt.
     */
    private boolean isBuyChapter;
    /**
     * Callbacks from LoadingPresenter; each one works on the dialog's current bookInfo and
     * mActivity.
     */
    private LoadingContract.IView mLoadingBookView = new LoadingContract.IView() {
        @Override
        public void loadingSuccess() {
            // The reader may have been torn down while the download ran; with no static instance,
            // activity or collection there is nothing to open into, so the dialog only closes.
            if (FBReader.instance == null || mActivity == null || mActivity.getCollection() == null) {
                dismiss();
                return;
            }

            // The lookup is passed as a runnable to bindService, so it runs after the presenter
            // has bound the service.
            mLoadingPresenter.bindService(mActivity, new Runnable() {
                @Override
                public void run() {
                    // For a chapter download the Book is looked up with the ids of the updated
                    // BookRackInfo returned by updateBookInfo, not with the older bookInfo.
                    if (mNeedDownloadChapter != null) {
                        mLoadingPresenter.updateBookInfo(bookInfo, mNeedDownloadChapter, new Action1<BookRackInfo>() {
                            @Override
                            public void call(final BookRackInfo bookRackInfo) {
                                getFBReaderBook(bookRackInfo.fileFormat, bookRackInfo.bookId, bookRackInfo.userId);
                            }
                        });
                    } else {
                        getFBReaderBook(bookInfo.fileFormat, bookInfo.bookId, bookInfo.userId);
                    }
                }
            });

        }

        @Override
        public void loadingFail() {
            showDownloadFailView();
        }

        @Override
        public void responeError(int code, String msg) {
            // Always shows the reload panel and the server message. Code -3 also opens the book
            // details page and closes the reader; code 61019, for a logged-in user (userId above
            // 0), broadcasts a logout and starts login.
            showDownloadFailView();
            ToastUtil.show(msg,null);

            if (code == -3) {
                ReaderJumpManager.jumpToBookDetails(mActivity, bookInfo.bookId, -1);
                if (mActivity != null) {
                    mActivity.finish();
                }
            } else if (code == 61019) {
                if (bookInfo != null && bookInfo.userId > 0 && mActivity != null) {
                    mActivity.sendBroadcast(new Intent(RConstant.ACTION_LOGOUT));
                    UserModel.getInstance().login(mActivity);
                    showDownloadFailView();
                }
            }
        }

        @Override
        public void borrowResult(BookRackInfo bookRackInfo) {
            // A successful borrow marks the VIP state validated. The borrowed record takes this
            // book's userId before it is saved; a null result from saving shows the reload panel,
            // otherwise bookInfo is rebuilt from the saved record and the download starts.
            RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;

            bookRackInfo.userId = bookInfo.userId;
            mLoadingPresenter.updateBookInfoInDatabase(bookRackInfo, new Action1<BookRackInfo>() {
                @Override
                public void call(BookRackInfo bookRackInfo) {
                    if (bookRackInfo == null) {
                        showDownloadFailView();
                    } else {
                        bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
                        downloadBook();
                    }
                }
            });
        }

        @Override
        public void borrowInvalidate(int code, String msg) {
            // Chooses by code: 63028 downloads and records isNotVip; 63030 opens the purchase
            // screen, closes the reader and records invalidated; 61019 re-logs in a user with
            // userId above 0 but downloads for userId 0. Any other code downloads only a try-read
            // book (isTryRead 1) and otherwise shows the reload panel.
            if (code == 63028) {
                if (bookInfo != null) {
                    downloadBook();
                }

                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
            } else if (code == 63030) {
                if (bookInfo != null) {
                    ReaderJumpManager.jumpToBuyActivity(mActivity, bookInfo);

                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }

                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
            } else if (code == 61019) {
                if (bookInfo != null && bookInfo.userId > 0) {
                    if (mActivity != null) {
                        mActivity.sendBroadcast(new Intent(RConstant.ACTION_LOGOUT));
                        UserModel.getInstance().login(mActivity);
                        showDownloadFailView();
                    }
                } else {
                    downloadBook();
                }
            } else if (bookInfo.isTryRead == 1) {
                downloadBook();
            } else {
                mLoading.setVisibility(View.GONE);
                mLoadError.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void loadingUpdate(int updateNum) {
            // Zero is skipped so the label keeps its previous text; an update of 42 shows as
            // "42%".
            if (updateNum != 0) {
                loadingNumTv.setText(updateNum + "%");
            }
        }

        @Override
        public void returnTxtChaterInfos(List<ChapterInfo> chapterInfos) {

        }

        @Override
        public void chapterCompleted(ChapterInfo chapterInfo) {

        }
    };
    /**
     * Required by BookRackListPresenter; the dialog only calls add and checkBookExist on it, so
     * the list callbacks do nothing.
     */
    private BookRackListContract.IView mBookRackInfoView = new BookRackListContract.IView() {
        @Override
        public void showBookRackList(List<BookRackInfo> bookRackInfos) {

        }

        @Override
        public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

        }
    };

    /**
     * Private so that newInstance is the way to build one; it also stores the reader in mActivity,
     * which onCreate and every callback rely on.
     */
    private LoadingBookDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }


    public static LoadingBookDialog newInstance(FBReader fbReader) {
        LoadingBookDialog loadingBookDialog = new LoadingBookDialog(fbReader);
        loadingBookDialog.mActivity = fbReader;
        return loadingBookDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        // The presenter is handed the reader's book collection, so mActivity must already be set,
        // as newInstance does.
        mLoadingPresenter = new LoadingPresenter(mActivity, mLoadingBookView, mActivity.getCollection());
        mBookRackListPresenter = new BookRackListPresenter(mActivity, mBookRackInfoView);

        // Starts binding the service up front; nothing waits on this binding here.
        mLoadingPresenter.bindService(mActivity, new Runnable() {
            @Override
            public void run() {

            }
        });

        loadingBookLayout = (RelativeLayout) findViewById(R.id.loadingBookLayout);
        // With this package name the layout's Epd update mode is set instead of drawing the
        // background image.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){//黑白屏幕
            Epd.setUpdateMode(loadingBookLayout, 1);
        } else {
            loadingBookLayout.setBackgroundResource(R.mipmap.read_background);
        }

        initView();
    }

    private void initView() {
        // load error
        mLoading = (LinearLayout) findViewById(R.id.http_requesting);
        mBtnReload = (Button) findViewById(R.id.reload);
        mBack = (TextView) findViewById(R.id.base_title_back);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);

        mLoadError = (LinearLayout) findViewById(R.id.http_error);
        loadingNumTv = (TextView) findViewById(R.id.loadingNumTv);

        // The dialog always starts in the loading state.
        mLoading.setVisibility(View.VISIBLE);
        mLoadError.setVisibility(View.GONE);

        mBack.setOnClickListener(this);
        mBtnReload.setOnClickListener(this);
        // Registering here makes onDismiss run for every way the dialog closes.
        setOnDismissListener(this);


        // The animated loading picture; onDismiss clears it from the cache again.
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);
    }


    @Override
    public void onClick(View v) {
        // Back goes through dismissOrFinish. Reload switches back to the loading view and reruns
        // the whole check with the same bookInfo.
        int vId = v.getId();
        if (vId == R.id.base_title_back) {
            if (mActivity != null){
                if (mActivity instanceof FBReader){
                    dismissOrFinish();
                } else {
                    mActivity.finish();
                }
            }
        } else if (vId == R.id.reload) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadError.setVisibility(View.GONE);

            checkVipIsValidate();
        }

    }

    /**
     * Keeps the reader open only when it already holds a BookRackInfo and just dismisses the
     * dialog; without one the reader activity is finished. With no activity or reader app nothing
     * happens.
     */
    private void dismissOrFinish(){
        if (mActivity != null && mActivity.myFBReaderApp != null){
            BookRackInfo mBookRackInfo = mActivity.myFBReaderApp.mBookRackInfo;
            if (mBookRackInfo != null){
                dismiss();
            } else {
                mActivity.finish();
            }
        }
    }

    /**
     * Entry point for each load request: it resets to the loading view, copies the chapter and
     * purchase flags into fields, then branches on INTENT_FLAG_TYPE, where a missing value (-1)
     * takes the default branch.
     */
    public void toLoadingBook(Intent intent) {
        mLoading.setVisibility(View.VISIBLE);
        mLoadError.setVisibility(View.GONE);

        final int type = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
        boolean fromFlBookRack = intent.getBooleanExtra("INTENT_FLAG_IS_FROM_FLBOOKBACK", false);
        mNeedDownloadChapter = (ChapterInfo) intent.getSerializableExtra("INTENT_FLAG_NEED_DOWNLOAD_CHAPTER");
        Serializable serializable = intent.getSerializableExtra("INTENT_FLAG_OBJ");
        isBuyChapter = intent.getBooleanExtra("INTENT_FLAG_IS_BUY_CHAPTER", false);//判断是否是购买章节
        switch (type) {

            // The string extra is JSON for a GetUserResourceInfo; a missing object, or a bookId or
            // fileFormat of 0 or less, counts as invalid and closes the reader with a toast.
            // Otherwise the book is added to the shelf, which also sets bookInfo, before the check
            // runs.
            case 7:
                String recommandBookInfoJson = intent.getStringExtra("INTENT_FLAG_STR");
                GetUserResourceInfo getUserResourceInfo = new Gson().fromJson(recommandBookInfoJson, GetUserResourceInfo.class);
                if (getUserResourceInfo == null || getUserResourceInfo.bookId <= 0 || getUserResourceInfo.fileFormat <= 0) {
                    ToastUtil.show("书籍无效！",null);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                } else {
                    int userActionSource = intent.getIntExtra("USER_ACTION", 0);

                    addBookRack(getUserResourceInfo, userActionSource);
                    checkVipIsValidate();
                }
                break;

            // With no Book in the intent but a chapter to fetch, a purchased chapter with a
            // download URL loads through the check using the reader's current BookRackInfo, and an
            // unpaid one is handed to the reader, which opens its buy panel. A purchased chapter
            // with an empty URL does nothing. Otherwise the Book is opened once the collection is
            // bound.
            case 11://观看书籍
                final Book book = FBReaderIntents.getBookExtra(intent, mActivity.getCollection());

                if (book == null && mNeedDownloadChapter != null) {//章节未下载
                    if (mNeedDownloadChapter.isPay == 1) {//已购买，未下载
                        if (!TextUtils.isEmpty(mNeedDownloadChapter.downUrl)) {
                            bookInfo = ObjectUitls.bookRackInfo2BookInfo(mActivity.myFBReaderApp.mBookRackInfo);
                            checkVipIsValidate();
                        }
                    } else {//未购买
                        mActivity.mNeedDownloadChapter = mNeedDownloadChapter;
                        mActivity.showBuyPanel();
                    }
                } else {
                    mActivity.getCollection().bindToService(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            mActivity.openBook(intent, null, true);
                        }
                    });
                }
                break;

            // From the local shelf the extra is a JSON string; from anywhere else it is the
            // BookInfo object itself.
            default:
                if (serializable == null) {
                    dismiss();
                }
                //是否来自本地书架，给bookInfo赋值
                if (fromFlBookRack) {
                    bookInfo = new Gson().fromJson((String) serializable, BookInfo.class);
                } else {
                    bookInfo = (BookInfo) serializable;
                }
                checkVipIsValidate();
                break;
        }
    }

    //将书籍添加到书架中
    private void addBookRack(GetUserResourceInfo getUserResourceInfo, int userActionSource) {
        // Builds the shelf record from the resource info. Example: an EPUB with a non-empty
        // tryReadUrl gets isTryRead 1 and downUrl set to tryReadUrl; a non-EPUB with isPay 1 gets
        // isTryRead 0 and keeps downUrl.
        BookRackInfo bookRackInfo = new BookRackInfo();
        bookRackInfo.userId = RApplication.userID;
        bookRackInfo.bookId = getUserResourceInfo.bookId;
        bookRackInfo.author = getUserResourceInfo.author;
        bookRackInfo.bookName = getUserResourceInfo.bookName;
        if (getUserResourceInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
            bookRackInfo.isTryRead = TextUtils.isEmpty(getUserResourceInfo.tryReadUrl) ? 0 : 1;
        } else {
            bookRackInfo.isTryRead = getUserResourceInfo.isPay == 1 ? 0 : 1;
        }
        bookRackInfo.isPay = getUserResourceInfo.isPay;
        bookRackInfo.coverUrl = getUserResourceInfo.coverUrl;
        bookRackInfo.fileFormat = getUserResourceInfo.fileFormat;
        if (getUserResourceInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
            if (bookRackInfo.isTryRead == 0) {//是否试读
                bookRackInfo.downUrl = getUserResourceInfo.downUrl;
            } else {
                bookRackInfo.downUrl = getUserResourceInfo.tryReadUrl;
            }
        } else {
            bookRackInfo.downUrl = getUserResourceInfo.downUrl;
        }

        bookRackInfo.lastReadTime = Calendar.getInstance().getTimeInMillis();
        bookRackInfo.briefIntroduction = getUserResourceInfo.briefIntroduction;
        bookRackInfo.hasShareUrl = getUserResourceInfo.hasShareUrl;
        bookRackInfo.shareUrl = getUserResourceInfo.shareUrl;
        bookRackInfo.wordCount = getUserResourceInfo.wordCount;
        bookRackInfo.tryReadSerialNumber = getUserResourceInfo.tryReadSerialNumber;
        bookRackInfo.isVipFree = getUserResourceInfo.isVipFree;
        mBookRackListPresenter.add(bookRackInfo);

        // checkBookExist decides where bookInfo comes from: with no existing row the new record is
        // inserted and used; with one, the stored row is used, so existing shelf data wins over
        // the fresh fields.
        BookRackInfo needAddBookRackInfo = mBookRackListPresenter.checkBookExist(bookRackInfo);
        if (needAddBookRackInfo == null) {
            RApplication.getLiteOrm().insert(bookRackInfo);
            bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
        } else {
            bookInfo = ObjectUitls.bookRackInfo2BookInfo(needAddBookRackInfo);
        }

        // Only with USER_ACTION 1 is a user action row stored, with logType 2, source 0 and the
        // current time.
        if (userActionSource == 1) {
            UserActionInfo userActionInfo = new UserActionInfo();
            userActionInfo.userId = bookRackInfo.userId;
            userActionInfo.bookId = bookRackInfo.bookId;
            userActionInfo.logType = 2;
            userActionInfo.source = 0;
            userActionInfo.startTime = System.currentTimeMillis();
            RApplication.getLiteOrm().insert(userActionInfo);
        }
    }

    /**
     * 校验VIP权限
     */
    public void checkVipIsValidate() {
        // A null bookInfo does nothing. With bookSourceType 1 the file at savePath is opened
        // directly, only while the dialog is showing, and the reader's book id is written to the
        // shelf table; if the collection has no book for that file, the dialog stays on the
        // loading view.
        if (bookInfo != null) {
            if (bookInfo.bookSourceType == 1) {
                if (isShowing()) {
                    mActivity.getCollection().bindToService(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            Book book = mActivity.getCollection().getBookByFile(bookInfo.savePath);
                            if (book != null) {
                                Intent intent = FBReader.defaultIntent(mActivity);
                                FBReaderIntents.putBookExtra(intent, book);

                                // Set before openBook so the reader has this BookInfo as the
                                // current one.
                                BookModel.mCurrentBookInfo = bookInfo;
                                updateBookRackTable(bookInfo, book.getId());
                                mActivity.openBook(intent, null, true);
                            }
                        }
                    });
                }
            } else {
                // The gift lookup runs first so a gifted copy can replace bookInfo before the
                // borrow test. Example: isVipFree 1, isPay 0, isBorrow 1 and isGift 0 borrows;
                // change any one, say isPay to 1, and the book downloads directly.
                checkGiftBook();

                if (bookInfo.isVipFree == 1 && bookInfo.isPay != 1 && bookInfo.isBorrow == 1
                        && bookInfo.isGift == 0) {
                    mLoadingPresenter.borrow(bookInfo.bookId);
                } else {
                    downloadBook();
                }
            }
        }
    }

    //更新书架表信息
    private void updateBookRackTable(BookInfo bookInfo, long fbReaderBookId) {
        // Only the first row with the same savePath is updated; when none is found the table is
        // left unchanged.
        ArrayList<BookRackInfo> rackInfos = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("savePath", bookInfo.savePath));
        if (rackInfos != null && !rackInfos.isEmpty()) {
            rackInfos.get(0).fbReaderBookId = fbReaderBookId;
            RApplication.getLiteOrm().update(rackInfos.get(0));
        }
    }

    private void downloadBook() {
        // TXT books go to downloadTxt with the pending chapter and purchase flag. An EPUB needs a
        // downloadUrl; without one the details page opens and the reader closes. Any other format
        // does nothing.
        if (bookInfo != null) {
            checkGiftBook();

            if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                mLoadingPresenter.downloadTxt(bookInfo, mNeedDownloadChapter, isBuyChapter);
            } else if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) {
                if (TextUtils.isEmpty(bookInfo.downloadUrl)) {
                    ReaderJumpManager.jumpToBookDetails(mActivity, bookInfo.bookId, -1);
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                } else {
                    mLoadingPresenter.downlaodEpub(bookInfo);
                    mLoadingPresenter.loadingUpadte();
                }
            }
        }
    }

    //检查bookInfo是不是属于国内礼包转赠的书籍
    private void checkGiftBook() {
        // Only when COUNTRY_GIFT is on and the current book is not a gift, it looks on the shelf
        // for a non-deleted gift row with the same bookId and, if found, switches bookInfo to the
        // first one. Both callers check bookInfo for null first, and since both call it, the swap
        // can happen on either path.
        if (RApplication.COUNTRY_GIFT && bookInfo.isGift == 0) {
            ArrayList<BookRackInfo> giftBooks = RApplication.getLiteOrm().query(
                    new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", bookInfo.bookId)
                            .whereAppendAnd().whereEquals("isGift", 1)
            .whereAppendAnd().whereEquals("isDel", 0));
            if (giftBooks != null && !giftBooks.isEmpty()) {
                bookInfo = ObjectUitls.bookRackInfo2BookInfo(giftBooks.get(0));
            }
        }
    }

    public void showDownloadFailView(){
        mLoading.setVisibility(View.GONE);
        // Uses the same package check as onCreate; Epd.fullUpdate runs on the hidden loading view
        // before the error panel appears.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){//黑白屏幕
            Epd.fullUpdate(mLoading, true);
        }
        mLoadError.setVisibility(View.VISIBLE);
    }

    private void getFBReaderBook(int fileFormat, long bookId, long userId) {
        // Asks the presenter for the reader's Book by format, book id and user id. A null Book
        // shows the reload panel and resets the download info, logging the result text.
        mLoadingPresenter.getFbrBook(fileFormat, bookId, userId, new Action1<Book>() {
            @Override
            public void call(final Book book) {
                if (FBReader.instance == null || mActivity == null || mActivity.getCollection() == null) {
                    dismiss();
                    return;
                }
                if (book != null) {
                    if (mActivity != null) {
                        final Intent intent = FBReader.defaultIntent(mActivity);
                        // A saved read position is applied only when the reader holds no
                        // BookRackInfo yet and bookInfo carries a non-empty position string.
                        if ((mActivity.myFBReaderApp == null || mActivity.myFBReaderApp.mBookRackInfo == null)
                                && !TextUtils.isEmpty(bookInfo.readPosition)) {
                            ReadPosition readPosition = null;
                            try {
                                // Malformed JSON is caught and printed, leaving readPosition null,
                                // so the book opens without a bookmark.
                                readPosition = new Gson().fromJson(bookInfo.readPosition, ReadPosition.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (readPosition != null) {
                                // The range must be non-empty: start (3,0,0) to end (3,0,5)
                                // differs in charIndex and becomes a bookmark, while an identical
                                // start and end add nothing.
                                if (readPosition.start_paragraphIndex != readPosition.end_paragraphIndex
                                        || readPosition.start_elementIndex != readPosition.end_elementIndex
                                        || readPosition.start_charIndex != readPosition.end_charIndex) {
                                    Bookmark bookmark = new Bookmark(0L, null, null, book.getId(), book.getTitle(),
                                            null, null, 0L, 0L, 0L, null,
                                            readPosition.start_paragraphIndex, readPosition.start_elementIndex, readPosition.start_charIndex,
                                            readPosition.end_paragraphIndex, readPosition.end_elementIndex, readPosition.end_charIndex, 0, 0, 0L, 0L, 0L, 0);

                                    FBReaderIntents.putBookmarkExtra(intent, bookmark);
                                }
                            }
                        }
                        FBReaderIntents.putBookExtra(intent, book);
                        // The book opens only while the dialog is still showing, so a dismissed
                        // dialog does not open it afterwards.
                        if (isShowing()) {
                            mActivity.getCollection().bindToService(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    BookModel.mCurrentBookInfo = bookInfo;
                                    mActivity.openBook(intent, null, true);
                                }
                            });
                        }
                    }
                } else {
                    mLoading.setVisibility(View.GONE);
                    mLoadError.setVisibility(View.VISIBLE);
                    mLoadingPresenter.resetDownloadInfo(bookInfo, new Action1<String>() {
                        @Override
                        public void call(String o) {
                            YLLog.d(TAG, o);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each dismissal resets presenter state, drops the pending chapter so a later request
        // cannot reuse it, and frees the cached loading picture.
        mLoadingPresenter.updateState();

        mNeedDownloadChapter = null;
        mLoadingView.clearAnimation();
        FrescoUtil.clearCacheByResId(R.drawable.loading);
    }

    @Override
    public void onBackPressed() {
        // dismissOrFinish runs first, then the base handler, which also cancels the dialog when it
        // is cancelable.
        dismissOrFinish();
        super.onBackPressed();
    }
}
