/*
 * Shows the details of one book, requested by the id in the launching intent, and lets the user
 * read, borrow, buy or download it. Each resume requests fresh details, and showSearchDetails
 * fills the text, checks the local bookshelf database, picks one of three bottom action areas
 * (free read, monthly book, non-monthly book) and asks SearchBookDetailsPresenter whether the book
 * file is already local. Click handlers build a BookRackInfo from mSearchDetails, store it through
 * BookRackListPresenter and open the loading screen, or open the reader directly through
 * LoadingPresenter when the file exists. The handlers share mSearchDetails, bookRackInfos,
 * mBookRackInfo, isOnBookRack and isRead, and most of them read mSearchDetails, so they depend on
 * details having arrived first.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsContract;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsPresenter;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.CollapsibleTextView;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;

import rx.functions.Action1;

/**
 * The activity is also the view for BookRackListPresenter and LoadingPresenter, so download
 * results (loadingSuccess, loadingFail) and borrow results (borrowResult, borrowInvalidate) come
 * back as methods of this class.
 */
public class SearchBookDetailsActivity extends RBaseActivity implements BookRackListContract.IView,LoadingContract.IView{

    private TextView mWords;
    private TextView mMoney;
    private TextView tvFreeRead;
    private TextView tvMonthlyTryRead;
    private TextView tvMonthlyDownload;
    private TextView tvMonthlyborrowRead;
    private TextView tvNotMonthlyTryRead;
    private TextView tvNotMonthlyDownload;
    private TextView tvNotMonthlyAddBookRack;
    private SimpleDraweeView mSearchBookCover;
    private Button mBtnReload;
    private TextView mBookAuthor;
    private TextView mBookName;
    private TextView mOtherMoney;
    private TextView mOtherWords;
    private TextView mMonthlyPrivileges;
    private LinearLayout llMonthlyBook;
    private LinearLayout llNotMonthlyBook;
    private LoadingPresenter mLoadingPresenter;
    private LinearLayout lLBookDetail;
    private CollapsibleTextView mBookInfo;
    private CollapsibleTextView mDirInfo;
    private LinearLayout mLoadError;
    private SearchDetailsPresenter mSearchDetailsPresenter;
    /**
     * Latest details from the server. Every response assigns it, even a null one, and nearly every
     * click handler builds its shelf entry from it.
     */
    private SearchDetails mSearchDetails;
    private BookRackListPresenter mBookRackListPresenter;
    /**
     * Read from the INTENT_FLAG_ID extra, defaulting to 0, and passed unchanged to every details
     * request (on resume and on reload).
     */
    private long bookId;
    /**
     * Filled by isOnBookRack(): the non-deleted shelf rows for this book and the current user, or
     * the gift rows when COUNTRY_GIFT is set and any exist. When it is non-empty, its first row
     * takes priority over mSearchDetails for the isPay check, the file-existence check and the
     * book that gets opened.
     */
    private ArrayList<BookRackInfo> bookRackInfos;
    /**
     * Shelf entry built by the most recent handler. jumpToBReader and openBook read it, so each
     * path assigns it before jumping.
     */
    private BookRackInfo mBookRackInfo;
    /**
     * Set from the database in showSearchDetails, and forced to true after an explicit add or a
     * try-read. loadingSuccess uses it to choose its toast, and downLoadBook uses it to decide
     * whether to copy progress from the first shelf row.
     */
    private boolean isOnBookRack;
    private PayOperatePresenter mPayOperatePresenter;
    private List<OrderRequest> orderRequests = new ArrayList<>();
    private ProgressBar pbTryRead;
    private UserAboutInfoPresenter mUserAboutInfoPresenter;
    private boolean isBookMore = true;
    private boolean isDirMore = true;
    private SearchBookDetailsPresenter mSearchBookDetailsPresenter;
    /**
     * True once the presenter reports that the book file is local, or after a download succeeds.
     * The free-read click then opens the book with openBook instead of going through the shelf and
     * loading-screen path.
     */
    private boolean isRead = false;
    /**
     * One collection object is shared by LoadingPresenter and SearchBookDetailsPresenter, and both
     * presenters' services are unbound in onDestroy.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private TextView back;
    private TextView baseTitleName;
    private PayPresenter mPayPresenter;
    /**
     * Reading progress that the server returns with the details, rebuilt on every response by
     * getProgress. The free-read and try-read paths use it to decide whether there is progress
     * worth resuming.
     */
    private BookRackProgress mBooRackProgress;
    private ScrollView scrollView;

    private LinearLayout otherWordAndPrice;
    private LinearLayout wordAndPrice;
    /**
     * Cover size passed to FrescoUtil.ImageLoader together with the cover URL.
     */
    private static final int IMG_WIDTH = 97;
    private static final int IMG_HEIGHT = 137;
    /**
     * The bottom action area currently chosen by chargeIsVipFree or loadVipBook. setDetailVisible
     * shows and hides it together with the details, so the error state never shows stale buttons.
     * It stays null until one of those methods picks an area.
     */
    private View mCurrentBottomView;

    @Override
    protected void preCreate() {
        super.preCreate();
        isChildPageUpdate = true;
        // The layout has its own title row (base_title_back and base_title_name), so the support
        // action bar is hidden.
        getSupportActionBar().hide();
    }

    /**
     * Receives the file-existence answers requested in showSearchDetails. The EPUB and TXT
     * callbacks behave the same: they record the answer in isRead and switch the three read
     * buttons between the "open" labels and the "free/try read" labels.
     */
    private SearchBookDetailsContract.IView mBookDetailsView = new SearchBookDetailsContract.IView() {
        @Override
        public void isEpubExist(boolean isExist) {
            isRead = isExist;
            if (isExist){
                tvFreeRead.setText(getString(R.string.book_on_bookRack));
                tvNotMonthlyTryRead.setText(R.string.open_try_read);
                tvMonthlyTryRead.setText(R.string.open_try_read);
            }else {
                tvFreeRead.setText(getString(R.string.free_read));
                tvNotMonthlyTryRead.setText(R.string.search_try_read);
                tvMonthlyTryRead.setText(R.string.search_try_read);
            }
        }

        @Override
        public void isTxtExist(boolean isExist) {
            isRead = isExist;
            if (isExist){
                tvFreeRead.setText(getString(R.string.book_on_bookRack));
                tvNotMonthlyTryRead.setText(R.string.open_try_read);
                tvMonthlyTryRead.setText(R.string.open_try_read);
            }else {
                tvFreeRead.setText(getString(R.string.free_read));
                tvNotMonthlyTryRead.setText(R.string.search_try_read);
                tvMonthlyTryRead.setText(R.string.search_try_read);
            }
        }
    };


    /**
     * Callbacks for the details request. onSearchStart shows the loading dialog, and every result
     * path dismisses it before updating the layout.
     */
    private SearchDetailsContract.IView mSearchDetailView = new SearchDetailsContract.IView() {
        @Override
        public void showSearchDetails(SearchDetails searchDetails) {
            LoadingDialog.dismissDialog();
            mLoadError.setVisibility(View.GONE);
            mSearchDetails = searchDetails;
            // Copies the server-side progress out of the response so later taps on free-read or
            // try-read can offer to resume.
            mBooRackProgress = getProgress(searchDetails);
            if (mSearchDetails != null){
                // This must run before chargeIsVipFree, which reads both the bookRackInfos list
                // refreshed here and the isOnBookRack result.
                isOnBookRack = isOnBookRack();
                chargeIsVipFree();
                if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB){
                    // If the book is already on the shelf, the existence check uses the shelf row.
                    // Otherwise it uses a BookInfo converted from the details. The answer arrives
                    // later in mBookDetailsView.
                    if (bookRackInfos != null && !bookRackInfos.isEmpty()){
                        mSearchBookDetailsPresenter.isEpubExist(ObjectUitls.bookRackInfo2BookInfo(bookRackInfos.get(0)));
                    }else {
                        mSearchBookDetailsPresenter.isEpubExist(ObjectUitls.bookDetail2BookInfo(mSearchDetails));
                    }
                }else if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT){
                    if (bookRackInfos != null && !bookRackInfos.isEmpty()){
                        mSearchBookDetailsPresenter.isTxtExist(ObjectUitls.bookRackInfo2BookInfo(bookRackInfos.get(0)));
                    }else {
                        mSearchBookDetailsPresenter.isTxtExist(ObjectUitls.bookDetail2BookInfo(mSearchDetails));
                    }
                }

                // For a book that is already paid for, the non-monthly try-read button is greyed
                // out and stops accepting clicks.
                if (mSearchDetails.isPay == 1){
                    tvNotMonthlyTryRead.setTextColor(getResources().getColor(R.color.chapter_and_time));
                    tvNotMonthlyTryRead.setClickable(false);
                }
	            String  dir = "";
                FrescoUtil.ImageLoader(mSearchBookCover, mSearchDetails.coverUrl,IMG_WIDTH,IMG_HEIGHT);
                mBookName.setText(mSearchDetails.bookName);
                mBookAuthor.setText(mSearchDetails.author);

            	// Word count in units of ten thousand, rounded to two decimals. For example,
            	// 123456 words gives 12.3456 * 100 = 1234.56, which rounds to 1235, so the value
            	// is 12.35.
            	float mws = Math.round(mSearchDetails.wordCount / 10000f * 100) / 100f;

                String language = getLanguage();
                if ("zh".equals(language)){
                    mWords.setText(mws  + getString(R.string.words));
                    mOtherWords.setText(mws  + getString(R.string.words));
                }else if ("ru".equals(language)){
                    mWords.setText(mws * 10 + getString(R.string.words));
                    mWords.setVisibility(View.GONE);
                    mOtherWords.setText(mws * 10  + getString(R.string.words));
                }else if ("en".equals(language)){
                    mWords.setText(mws * 10  + getString(R.string.words));
                    mWords.setVisibility(View.GONE);
                    mOtherWords.setText(mws * 10  + getString(R.string.words));
                }
                // When chargeType is 1, the price shown is unitPrice per thousand. Any other
                // charge type shows totalPrice per book. The three language branches build
                // identical text, and other languages leave the price text unset.
                if (mSearchDetails.chargeType == 1){
                    if ("zh".equals(language)){
                        mMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                        mOtherMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                    }else if ("ru".equals(language)){
                        mMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                        mOtherMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                    }else if ("en".equals(language)){
                        mMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                        mOtherMoney.setText(StringUtils.getBalance(mSearchDetails.unitPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
                    }
                    // A zero or negative price hides both price views with INVISIBLE, which keeps
                    // their layout space rather than collapsing the row.
                    if(mSearchDetails.unitPrice <= 0){
                        mMoney.setVisibility(View.INVISIBLE);
                        mOtherMoney.setVisibility(View.INVISIBLE);
                    }else {
                        mMoney.setVisibility(View.VISIBLE);
                        mOtherMoney.setVisibility(View.VISIBLE);
                    }
                }else {
                    mMoney.setText(StringUtils.getBalance(mSearchDetails.totalPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.book));
                    mOtherMoney.setText(StringUtils.getBalance(mSearchDetails.totalPrice,false) + getString(R.string.yuan) + "/" + getString(R.string.book));
                    if (mSearchDetails.totalPrice <= 0){
                        mMoney.setVisibility(View.INVISIBLE);
                        mOtherMoney.setVisibility(View.INVISIBLE);
                    }else {
                        mMoney.setVisibility(View.VISIBLE);
                        mOtherMoney.setVisibility(View.VISIBLE);
                    }
                }
                // The introduction view is only updated when there is text. With an empty
                // introduction, its visibility stays as the layout set it.
                if (!TextUtils.isEmpty(mSearchDetails.briefIntroduction)){
                    mBookInfo.setDesc(mSearchDetails.briefIntroduction.trim(), TextView.BufferType.NORMAL);
                    mBookInfo.setVisibility(View.VISIBLE);
                }
                // Builds the table-of-contents preview, one chapter per line followed by a
                // "......" line. The trim drops the final newline: chapters [A, B] give
                // "A\nB\n......".
                for (int i = 0; i < mSearchDetails.chapterList.size(); i++) {
                    dir = dir + mSearchDetails.chapterList.get(i) + "\n";
                }
                dir = dir + "......\n";
                mDirInfo.setDesc(dir.trim(), TextView.BufferType.NORMAL);
                mDirInfo.setVisibility(View.VISIBLE);
                // If there is nothing to fetch (an EPUB without a downloadUrl, or a TXT with no
                // try-read chapter number above 0), both add-to-shelf and try-read are disabled
                // for non-monthly books.
                if ((TextUtils.isEmpty(mSearchDetails.downloadUrl) && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) || (mSearchDetails.tryReadSerialNumber <= 0 && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT)){
                    tvNotMonthlyAddBookRack.setClickable(false);
                    tvNotMonthlyAddBookRack.setTextColor(getResources().getColor(R.color.chapter_and_time));
                    tvNotMonthlyTryRead.setClickable(false);
                    tvNotMonthlyTryRead.setTextColor(getResources().getColor(R.color.chapter_and_time));
                }
            }
            // The detail layout is shown after any successful response, including one that carries
            // no details.
            setDetailVisible(true);
        }

        @Override
        public void onSearchException(Throwable e) {
            LoadingDialog.dismissDialog();
            setDetailVisible(false);
        }

        @Override
        public void onSearchFailed(int code, String msg) {
            LoadingDialog.dismissDialog();
            setDetailVisible(false);
        }

        @Override
        public void onSearchFinish() {

        }

        @Override
        public void onSearchStart() {
            LoadingDialog.showDialog(SearchBookDetailsActivity.this,false);
        }
    };

    /**
     * Result of judgeReadCard, which chargeIsVipFree requests for logged-in users on monthly
     * books. Exceptions and failures treat the user as not a VIP. A success stores the card state
     * in RApplication.vipCardInvalidType and lets loadVipBook rebuild the monthly buttons.
     */
    private UserAboutInfoContract.IView mUserAboutCallBack = new UserAboutInfoContract.IView() {
        @Override
        public void onUserAboutException(Throwable e) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            loadVipBook(false);
        }

        @Override
        public void showUserAbout(UserAboutInfo userAboutInfo) {
            LoadingDialog.dismissDialog();
            long current_time = System.currentTimeMillis();
            if (userAboutInfo == null){
                loadVipBook(false);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
            }else if ( current_time > userAboutInfo.endTime){
                loadVipBook(false);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
            }else {
                loadVipBook(true);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;
            }
        }

        @Override
        public void onUserAboutFailed(int code,String msg) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            loadVipBook(false);
        }

        @Override
        public void onUserAboutFinish() {

        }


    };

    /**
     * Payment callbacks only close the loading dialog and report errors. A successful payment
     * changes nothing here, because the next onResume request reloads the details.
     */
    private PayContract.IView mPayCallBack = new PayContract.IView() {
        @Override
        public void showPayResult(boolean isSuccess) {
            LoadingDialog.dismissDialog();
        }

        @Override
        public void showYOTAPayResult(int requestCode, boolean isSuccess) {
            LoadingDialog.dismissDialog();
        }

        @Override
        public void onPayException(Throwable e) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }

        @Override
        public void onPayFailed(int code, String msg) {
            LoadingDialog.dismissDialog();
	        // A failed payment shows the server message only when it is non-empty; otherwise the
	        // failure is silent.
	        if (!TextUtils.isEmpty(msg)){
		        ToastUtil.show(msg, null);
	        }
        }

    };

    @Override
    protected int setView() {
        return R.layout.activity_search_book_details;
    }

    @Override
    protected void configViews() {
        lLBookDetail = (LinearLayout) findViewById(R.id.book_details);
        mBtnReload = (Button) findViewById(R.id.reload);
        otherWordAndPrice = (LinearLayout) findViewById(R.id.other_words_and_price);
        wordAndPrice = (LinearLayout) findViewById(R.id.words_and_price);
        mLoadError = (LinearLayout) findViewById(R.id.http_error);
        pbTryRead = (ProgressBar) findViewById(R.id.try_read_progress);
        tvNotMonthlyTryRead = (TextView) findViewById(R.id.qq_try_read);
        tvNotMonthlyAddBookRack = (TextView) findViewById(R.id.qq_add_bookrack);
        tvNotMonthlyDownload = (TextView) findViewById(R.id.qq_download);
        tvMonthlyborrowRead = (TextView) findViewById(R.id.jv_borrow_read);
        tvMonthlyTryRead = (TextView) findViewById(R.id.jv_try_read);
        tvMonthlyDownload = (TextView) findViewById(R.id.jv_download);
        tvFreeRead = (TextView) findViewById(R.id.free_read);
        llNotMonthlyBook = (LinearLayout) findViewById(R.id.source_qq);
        llMonthlyBook = (LinearLayout) findViewById(R.id.source_jv);
        mBookAuthor = (TextView) findViewById(R.id.book_author);
        mBookName = (TextView) findViewById(R.id.book_name);
        mSearchBookCover = (SimpleDraweeView) findViewById(R.id.book_cover);
        mWords = (TextView) findViewById(R.id.words);
        mOtherWords = (TextView) findViewById(R.id.other_words);
        mMoney = (TextView) findViewById(R.id.money);
        mOtherMoney = (TextView) findViewById(R.id.other_money);
        mMonthlyPrivileges = (TextView) findViewById(R.id.monthly_privileges);
        back = (TextView) findViewById(R.id.base_title_back);
        baseTitleName = (TextView) findViewById(R.id.base_title_name);
        mBookInfo = (CollapsibleTextView) findViewById(R.id.search_book);
        mDirInfo = (CollapsibleTextView) findViewById(R.id.dir_info);
        mPayPresenter = new PayPresenter(mPayCallBack);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Chinese locales use the wordAndPrice row. Every other language uses the
        // otherWordAndPrice row.
        if ("zh".equals(getLanguage())){
            wordAndPrice.setVisibility(View.VISIBLE);
            otherWordAndPrice.setVisibility(View.GONE);
        }else {
            wordAndPrice.setVisibility(View.GONE);
            otherWordAndPrice.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void init() {
        // mOtherWords starts hidden, so only the views left visible by configViews and
        // showSearchDetails show the word count.
        mOtherWords.setVisibility(View.GONE);
        baseTitleName.setText(getResources().getString(R.string.books_details));
        mBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload hides the error view and requests the same bookId again. onSearchStart
                // then shows the loading dialog, and the result callbacks decide which layout
                // returns.
                mLoadError.setVisibility(View.GONE);
                mSearchDetailsPresenter.getSearchDetails(bookId);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMonthlyPrivileges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown. A userID of 0 starts login,
                // and logged-in users go to the card purchase.
                if (NetworkUtils.isConnected(getApplicationContext())){
                    if (RApplication.userID == 0L){
                        UserModel.getInstance().login(SearchBookDetailsActivity.this);
                    }else {
                        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
                            mPayPresenter.requestBuyMoyueCard(SearchBookDetailsActivity.this);
                        }else {
                            ReaderJumpManager.jumpToCardActivity(SearchBookDetailsActivity.this);
                        }
                    }
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        // Free-read tap. If the file is local (isRead), the book opens directly. If a shelf row
        // exists, the loading screen opens with it. Otherwise guests try to restore progress from
        // a deleted local row, and logged-in users may be asked whether to resume the server
        // progress.
        tvFreeRead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    if (!isRead){
                        if (bookRackInfos == null || bookRackInfos.isEmpty()){
                            if (RApplication.userID == 0L){
                                RApplication.getInstance();
                                // Guests (userID 0) look up rows with isDel 1, meaning earlier
                                // deleted shelf entries, to recover their reading position. The
                                // local list shadows the bookRackInfos field, which stays
                                // unchanged.
                                List<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                                        .whereEquals("userId", RApplication.userID)
                                        .whereAppendAnd()
                                        .whereEquals("bookId", mSearchDetails.bookId)
                                        .whereAppendAnd()
                                        .whereEquals("isDel", 1));
                                // With no deleted row, a fresh shelf entry is stored and the
                                // reader opens without progress.
                                if (bookRackInfos == null || bookRackInfos.size() <= 0){
                                    jumpToReaderWithoutProgress();
                                }else {
                                    // Re-creates the entry from the current details but carries
                                    // over the chapter, percentage and position of the deleted
                                    // row, and stamps the current time as the last read time.
                                    mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                                    mBookRackInfo.lastReadChapterId = bookRackInfos.get(0).lastReadChapterId;
                                    mBookRackInfo.readNum = bookRackInfos.get(0).readNum;
                                    mBookRackInfo.readPosition = bookRackInfos.get(0).readPosition;
                                    mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
                                    mBookRackListPresenter.add(mBookRackInfo, true);
                                    BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
                                    ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
                                }
                            }else {
                                // For logged-in users the resume dialog appears only when the
                                // server progress is meaningful. TXT needs readNum > 0, a chapter
                                // id > 0 and a position; EPUB needs readNum > 0 and a position.
                                // For example, an EPUB at readNum 35 with a position asks "35%".
                                // Other formats, or no progress object, do nothing.
                                if (mBooRackProgress != null){
                                    if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT){
                                        if (mBooRackProgress.readNum > 0 && (mBooRackProgress.lastChapterId > 0 && !TextUtils.isEmpty(mBooRackProgress.readPosition))){
                                            showDeleteDialog(mBooRackProgress);
                                        }else {
                                            jumpToReaderWithoutProgress();
                                        }
                                    }else if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB){
                                        if (mBooRackProgress.readNum > 0 && !TextUtils.isEmpty(mBooRackProgress.readPosition)){
                                            showDeleteDialog(mBooRackProgress);
                                        }else {
                                            jumpToReaderWithoutProgress();
                                        }
                                    }
                                }

                            }
                        }else {
                            // The book is already on the shelf, so its stored row opens as is and
                            // no resume prompt is shown.
                            BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(bookRackInfos.get(0));
                            ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
                        }
                    }else {
                        openBook();
                    }
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        // Borrow tap. It needs a network connection and a logged-in user, then borrows after a 500
        // ms delay through checkIsVip. The answer comes back in borrowResult or borrowInvalidate.
        tvMonthlyborrowRead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    if (RApplication.userID == 0L){
                        UserModel.getInstance().login(SearchBookDetailsActivity.this);
                    }else {
                        checkIsVip(false);
                    }
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        // Both try-read buttons share tryRead, and both download buttons share downLoadBook.
        tvMonthlyTryRead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    tryRead();
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        tvMonthlyDownload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                downLoadBook();
            }
        });

        // Adds the book to the shelf from the loaded details, then greys and disables the button.
        // isOnBookRack is set to true so later download toasts and downLoadBook treat the book as
        // shelved. Nothing happens before details arrive.
        tvNotMonthlyAddBookRack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (mSearchDetails != null){
                    mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                    mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
                    mBookRackListPresenter.add(mBookRackInfo, true);
                    ToastUtil.show(getResources().getString(R.string.has_add_bookrack), null);
                    tvNotMonthlyAddBookRack.setText(R.string.has_been_bookrack);
                    tvNotMonthlyAddBookRack.setClickable(false);
                    tvNotMonthlyAddBookRack.setTextColor(getResources().getColor(R.color.chapter_and_time));
                    isOnBookRack = true;
                }
            }
        });

        tvNotMonthlyTryRead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())){
                    tryRead();
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        tvNotMonthlyDownload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                downLoadBook();
            }
        });

        // View.setOnScrollChangeListener only exists from API 23, so older devices get no scroll
        // listener.
        if (Build.VERSION.SDK_INT >= 23){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    YLLog.i("onScrollChange","Epd.UPDATE_MODE_ADAPTIVE");
                    // The e-paper update mode is changed only in the com.alvavex.breader
                    // package.
                    if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
                        Epd.setUpdateMode(getRootView(SearchBookDetailsActivity.this), 2);
                    }
                }
            });
        }

    }

    /**
     * Stores a fresh shelf entry built from the details, with no progress, and opens it.
     * jumpToBReader reads the row back from the database rather than using mBookRackInfo directly.
     */
    private void jumpToReaderWithoutProgress() {
        mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
        mBookRackListPresenter.add(mBookRackInfo);
        jumpToBReader();
    }

    /**
     * Guests take progress from any local row for this book, deleted or not. Logged-in users take
     * the server progress when it passes the same TXT and EPUB tests as the free-read path. The
     * entry is then stored, the action logged and the loading screen opened.
     */
    private void tryRead() {
        RApplication.SOURCE = 12;
        if (RApplication.userID == 0L){
            RApplication.getInstance();
            ArrayList<BookRackInfo> newBookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                    .whereEquals("userId", RApplication.userID)
                    .whereAppendAnd()
                    .whereEquals("bookId", mSearchDetails.bookId));
            if (newBookRackInfos != null && newBookRackInfos.size() > 0){
                mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                mBookRackInfo.lastReadChapterId = newBookRackInfos.get(0).lastReadChapterId;
                mBookRackInfo.readNum = newBookRackInfos.get(0).readNum;
                mBookRackInfo.readPosition = newBookRackInfos.get(0).readPosition;
                mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
            }else {
                mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
            }
        }else {
            // When no branch here assigns mBookRackInfo (no progress object, or another format),
            // it keeps whatever an earlier handler left, which is why the jump below checks it for
            // null.
            if (mBooRackProgress != null){
                if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT){
                    if (mBooRackProgress.readNum > 0 && (mBooRackProgress.lastChapterId > 0 && !TextUtils.isEmpty(mBooRackProgress.readPosition))){
                        getBookRackInfo();
                    }else {
                        mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                    }
                }else if (mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB){
                    if (mBooRackProgress.readNum > 0 && !TextUtils.isEmpty(mBooRackProgress.readPosition)){
                        getBookRackInfo();
                    }else {
                        mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                    }
                }
            }

        }
        // Marking the book as shelved makes a following loadingSuccess show the plain "download
        // success" toast instead of the "added to shelf" one.
        isOnBookRack = true;
        mBookRackListPresenter.add(mBookRackInfo, true);
        actionLog(mSearchDetails);
        if (mBookRackInfo != null){
            jumpToBReader();
        }
    }

    private void getBookRackInfo() {
        // Builds the shelf entry from the details and overlays the server progress: chapter id,
        // percentage, position, and the current time as the last read time.
        mBookRackInfo  = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
        mBookRackInfo.lastReadChapterId = mBooRackProgress.lastChapterId;
        mBookRackInfo.readNum = mBooRackProgress.readNum;
        mBookRackInfo.readPosition = mBooRackProgress.readPosition;
        mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
    }

    /**
     * Reads the first shelf row stored for mBookRackInfo's user and book, converts it to a
     * BookInfo and opens the loading screen with it.
     */
    private void jumpToBReader() {
        RApplication.getInstance();
        BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo((BookRackInfo) RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                .whereEquals("userId", mBookRackInfo.userId)
                .whereAppendAnd()
                .whereEquals("bookId", mBookRackInfo.bookId)).get(0));
        ReaderJumpManager.jumpToLoading(this, bookInfo);
    }

    /**
     * Binds the loading service and, once it is ready, fetches the reader Book for the shelf row,
     * taking the first row of bookRackInfos over mBookRackInfo when there is one. The reader
     * activity opens only if a Book comes back; a null result leaves the screen unchanged.
     */
    private void openBook() {
        mLoadingPresenter.bindService(SearchBookDetailsActivity.this, new Runnable() {
            @Override
            public void run() {
                if (bookRackInfos != null && !bookRackInfos.isEmpty()){
                    mBookRackInfo = bookRackInfos.get(0);
                }
                if (mBookRackInfo != null){
                    mLoadingPresenter.getFbrBook(mBookRackInfo.fileFormat, mBookRackInfo.bookId,
                            mBookRackInfo.userId, new Action1<Book>() {
                                @Override
                                public void call(Book book) {
                                    if (book != null) {
                                        setVerifySource(false);
                                        FBReader.openBookActivity(SearchBookDetailsActivity.this,
                                                ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo), book, null);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Requires details, a network connection and a logged-in user. An unpaid book (isPay 0) starts
     * payment through a new PayOperatePresenter. A paid book is stored on the shelf, keeping the
     * first shelf row's progress when isOnBookRack is set, and then the loading screen opens.
     */
    private void downLoadBook() {
        RApplication.SOURCE = 11;
        if (mSearchDetails != null){
            if (NetworkUtils.isConnected(getApplicationContext())){
                if (RApplication.userID == 0L){
                    UserModel.getInstance().login(SearchBookDetailsActivity.this);
                }else {
                    if (mSearchDetails.isPay == 0){
                        mPayOperatePresenter = new PayOperatePresenter(SearchBookDetailsActivity.this);
                        mPayOperatePresenter.pay(mSearchDetails.bookId);
                    }else {
                        mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
                        if (isOnBookRack){
                            BookRackInfo bookRackInfo = bookRackInfos.get(0);
                            mBookRackInfo.lastReadTime = bookRackInfo.lastReadTime;
                            mBookRackInfo.lastReadChapterId = bookRackInfo.lastReadChapterId;
                            mBookRackInfo.readPosition = bookRackInfo.readPosition;
                            mBookRackInfo.readNum = bookRackInfo.readNum;
                            mBookRackListPresenter.add(mBookRackInfo, true);
                            BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
                            ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
                        }else {
                            mBookRackListPresenter.add(mBookRackInfo);
                            BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
                            ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
                        }
                    }
                }
            }else {
                // Any loading dialog is closed before the offline toast so the screen does not
                // stay blocked.
                LoadingDialog.dismissDialog();
                ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            }
        }
    }

    /**
     * Called with the server's row after a successful borrow. The entry is built from the details,
     * then takes the download URL and the pay, borrow and try-read flags from that row before it
     * is stored and opened.
     */
    private void borrow(BookRackInfo bookRackInfo) {
        if (mSearchDetails != null){
            mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
            mBookRackInfo.downUrl = bookRackInfo.downUrl;
            mBookRackInfo.isPay = bookRackInfo.isPay;
            mBookRackInfo.isBorrow = bookRackInfo.isBorrow;
            mBookRackInfo.isTryRead = bookRackInfo.isTryRead;
            mBookRackListPresenter.add(mBookRackInfo, true);
            jumpToBReader();
        }
    }


    /**
     * Records one UserActionInfo row, with the current user, this book, logType 2 and the current
     * time, only when the launching intent carried INTENT_FLAG_ACTION. The default of -1 means the
     * extra was absent. For example, a source of 5 inserts a row with source 5.
     */
    private void actionLog(SearchDetails searchDetails) {
        Intent intent = getIntent();
        if (intent != null){
            int source = intent.getIntExtra("INTENT_FLAG_ACTION", -1);
            if (source != -1){
                UserActionInfo userActionInfo = new UserActionInfo();
                userActionInfo.userId = RApplication.userID;
                userActionInfo.bookId = searchDetails.bookId;
                userActionInfo.logType = 2;
                userActionInfo.source = source;
                userActionInfo.startTime = System.currentTimeMillis();
                RApplication.getLiteOrm().insert(userActionInfo);
            }
        }
    }

    /**
     * Copies the server progress fields out of the details. The details' lastReadChapterId becomes
     * lastChapterId, and the other fields keep their names.
     */
    private BookRackProgress getProgress(SearchDetails searchDetails) {
        BookRackProgress bookRackProgress = new BookRackProgress();
        bookRackProgress.bookId = searchDetails.bookId;
        bookRackProgress.lastChapterId = searchDetails.lastReadChapterId;
        bookRackProgress.lastChapterSerialNumber = searchDetails.lastChapterSerialNumber;
        bookRackProgress.readNum = searchDetails.readNum;
        bookRackProgress.readPosition = searchDetails.readPosition;
        return bookRackProgress;
    }
    
    /**
     * The error view and the detail layout are mutually exclusive. The chosen bottom area follows
     * the details, so failed loads hide the action buttons too.
     */
    private void setDetailVisible(boolean isViseble) {
        mLoadError.setVisibility(isViseble ? View.GONE : View.VISIBLE);
        lLBookDetail.setVisibility(isViseble ? View.VISIBLE : View.GONE);
        if (mCurrentBottomView != null){
            mCurrentBottomView.setVisibility(isViseble ? View.VISIBLE : View.GONE);
        }
    }

    @Override

    protected void loadData() {
        // Builds every presenter the callbacks and handlers rely on. The loading service is bound
        // here once with no follow-up action, and openBook binds again with its own action.
        mSearchDetailsPresenter = new SearchDetailsPresenter(mSearchDetailView);
        bookId = getIntent().getLongExtra("INTENT_FLAG_ID", 0);
        mLoadingPresenter = new LoadingPresenter(this,this, myCollection);
        mLoadingPresenter.bindService(SearchBookDetailsActivity.this,null);
        mBookRackListPresenter = new BookRackListPresenter(SearchBookDetailsActivity.this,this);
        mSearchBookDetailsPresenter = new SearchBookDetailsPresenter(SearchBookDetailsActivity.this, mBookDetailsView, myCollection);
        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mUserAboutCallBack);
    }

    /**
     * Chooses the bottom area. A paid or free book shows only the free-read button. A non-monthly
     * book shows the non-monthly area, greying add-to-shelf when it is already shelved. A monthly
     * book hides the non-monthly area and resolves VIP status before loadVipBook picks the area.
     */
    private void chargeIsVipFree() {
        //ISPAY 是否付费 0:未付费，1:已付费/可免费阅读 // isPay优先级大于isVipFree
        //bookRackInfos 存在、以书架图书为准
        int isPay;
        if (bookRackInfos != null && !bookRackInfos.isEmpty()){
            isPay = bookRackInfos.get(0).isPay;
        }else {
            isPay = mSearchDetails.isPay;
        }
        if (isPay == 1){
            mMonthlyPrivileges.setVisibility(View.VISIBLE);
            mMonthlyPrivileges.setText(R.string.free);
            mMonthlyPrivileges.setClickable(false);
            llNotMonthlyBook.setVisibility(View.GONE);
            llMonthlyBook.setVisibility(View.GONE);
            tvFreeRead.setVisibility(View.VISIBLE);
            mCurrentBottomView = tvFreeRead;
        }else {
            if (mSearchDetails.isVipFree == 0){
                llMonthlyBook.setVisibility(View.GONE);
                tvFreeRead.setVisibility(View.GONE);
                llNotMonthlyBook.setVisibility(View.VISIBLE);
                mCurrentBottomView = llNotMonthlyBook;
                mMonthlyPrivileges.setVisibility(View.GONE);
                if (isOnBookRack){
                    tvNotMonthlyAddBookRack.setText(R.string.has_been_bookrack);
                    tvNotMonthlyAddBookRack.setClickable(false);
                    tvNotMonthlyAddBookRack.setTextColor(getResources().getColor(R.color.chapter_and_time));
                    tvFreeRead.setText(R.string.book_on_bookRack);
                }
            }else if (mSearchDetails.isVipFree == 1){
                llNotMonthlyBook.setVisibility(View.GONE);
                // Offline, nothing else happens for monthly books, so the monthly area keeps its
                // earlier visibility. Guests go straight to the non-VIP layout. Logged-in users
                // trigger judgeReadCard after 500 ms, and its answer reaches mUserAboutCallBack.
                if (NetworkUtils.isConnected(RApplication.getApplication())){
                    if (RApplication.userID == 0L){
                        loadVipBook(false);
                    }else {
                        UIUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mUserAboutInfoPresenter.judgeReadCard();
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * Optionally shows the loading dialog, then asks LoadingPresenter to borrow the book after 500
     * ms.
     */
    private void checkIsVip(boolean isNeedShowDialog) {
        if (isNeedShowDialog){
            LoadingDialog.showDialog(SearchBookDetailsActivity.this,false);
        }
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingPresenter.borrow(mSearchDetails.bookId);
            }
        }, 500);
    }

    /**
     * With a valid card, the privileges label says it is open and cannot be clicked. With no card,
     * it gets a right arrow and stays clickable. In both cases try-read is disabled when there is
     * nothing to try or the book is already borrowed. The final block then chooses the free-read
     * button or the monthly area from the details' isPay.
     */
    private void loadVipBook(boolean isVipNow) {
        if (isVipNow){
       		mMonthlyPrivileges.setText(R.string.open_monthly_borrow);
       	 	mMonthlyPrivileges.setClickable(false);
            if (mSearchDetails != null){
                if ((TextUtils.isEmpty(mSearchDetails.downloadUrl) && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) || (mSearchDetails.tryReadSerialNumber <= 0 && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT)){
                    setTryReadButtonUnClickable();
                    // For a VIP user an already borrowed book (isBorrow 1) shows "begin read" on
                    // the borrow button; otherwise it shows "borrow read".
                    if (mSearchDetails.isBorrow == 1){
                        tvMonthlyborrowRead.setText(R.string.begin_read);
                    }else {
                        tvMonthlyborrowRead.setText(R.string.borrow_read);
                    }
                }else {
                    if (mSearchDetails.isBorrow == 1){
                        tvMonthlyborrowRead.setText(R.string.begin_read);
                        setTryReadButtonUnClickable();
                    }else {
                        tvMonthlyborrowRead.setText(R.string.borrow_read);
                    }
                }
            }
        }else {
	        Drawable drawable = getResources().getDrawable(R.mipmap.more_right);
	        // 这一步必须要做,否则不会显示.
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        mMonthlyPrivileges.setCompoundDrawables(null, null, drawable, null);
	        mMonthlyPrivileges.setText(R.string.no_open_monthly_borrow);
       	    mMonthlyPrivileges.setClickable(true);
            tvMonthlyborrowRead.setText(R.string.borrow_read);
            if (mSearchDetails != null){
                if ((TextUtils.isEmpty(mSearchDetails.downloadUrl) && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB) || (mSearchDetails.tryReadSerialNumber <= 0 && mSearchDetails.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT)){
                    setTryReadButtonUnClickable();
                }else {
                    if (mSearchDetails.isBorrow == 1){
                        setTryReadButtonUnClickable();
                    }
                }
            }
        }
        //ISPAY 是否付费 0:未付费，1:已付费/可免费阅读 // isPay优先级大于isVipFree
	    if (mSearchDetails.isPay == 1){
		    mMonthlyPrivileges.setText(R.string.free);
		    mMonthlyPrivileges.setClickable(false);
		    llMonthlyBook.setVisibility(View.GONE);
		    tvFreeRead.setVisibility(View.VISIBLE);
            mCurrentBottomView = tvFreeRead;
		    // Calling isOnBookRack() here re-runs the shelf queries and refreshes bookRackInfos,
		    // but the isOnBookRack field keeps its earlier value.
		    if (isOnBookRack()){
			    tvFreeRead.setText(getString(R.string.book_on_bookRack));
		    }else {
			    tvFreeRead.setText(getString(R.string.free_read));
		    }
	    }else {
		    llMonthlyBook.setVisibility(View.VISIBLE);
            mCurrentBottomView = llMonthlyBook;
		    tvFreeRead.setVisibility(View.GONE);
	    }
    }

    /**
     * Besides greying and disabling monthly try-read, this also removes the arrow drawable from
     * the privileges label.
     */
    private void setTryReadButtonUnClickable(){
        mMonthlyPrivileges.setCompoundDrawables(null, null, null, null);
        tvMonthlyTryRead.setTextColor(getResources().getColor(R.color.chapter_and_time));
        tvMonthlyTryRead.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are requested on every resume, so the buttons are rebuilt from fresh data each
        // time the screen returns to the foreground, for example after the reader or a payment
        // closes.
        mSearchDetailsPresenter.getSearchDetails(bookId);
        pbTryRead.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog left open while the screen goes to the background.
        LoadingDialog.dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Queries the non-deleted shelf rows for this book and the current user. When COUNTRY_GIFT is
     * set, non-deleted gift rows for the book (not filtered by user) replace the list if any
     * exist. For example, a user with no row but one gift row still counts as shelved.
     */
    private boolean isOnBookRack() {
        boolean isOnBookRack;
        bookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                .whereEquals("bookId", mSearchDetails.bookId)
                .whereAppendAnd()
                .whereEquals("isDel", 0)
                .whereAppendAnd()
                .whereEquals("userId", RApplication.userID));
        if (bookRackInfos.isEmpty()){
            isOnBookRack = false;
        }else {
            isOnBookRack = true;
        }
        if (RApplication.COUNTRY_GIFT){
            ArrayList<BookRackInfo> lifeBookList = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                    .whereEquals("bookId", mSearchDetails.bookId)
                    .whereAppendAnd()
                    .whereEquals("isDel", 0)
                    .whereAppendAnd()
                    .whereEquals("isGift", 1));
            if (lifeBookList != null && !lifeBookList.isEmpty()){
                bookRackInfos = lifeBookList;
                if (bookRackInfos.isEmpty()){
                    isOnBookRack = false;
                }else {
                    isOnBookRack = true;
                }
            }
        }
        return isOnBookRack;
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {

    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    @Override
    public void loadingSuccess() {
        pbTryRead.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
        // A book that was neither local nor shelved gets the "downloaded and added to shelf"
        // toast. A shelved one gets "download success", and an already local one gets no toast.
        if (!isRead && !isOnBookRack){
            ToastUtil.show(getResources().getString(R.string.download_and_add_bookrack),null);
        }else if (!isRead && isOnBookRack){
            ToastUtil.show(getResources().getString(R.string.download_success),null);
        }
        if (mSearchDetails.isVipFree == 1){
            tvMonthlyTryRead.setText(R.string.open_try_read);
        }else if (mSearchDetails.isVipFree == 0){
            tvNotMonthlyTryRead.setText(R.string.open_try_read);
        }
        isRead = true;
        openBook();
    }

    @Override
    public void loadingFail() {
        // A failed download only hides the progress and reports the failure; isRead stays as it
        // was.
        pbTryRead.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.download_fail),null);
    }

    @Override
    public void responeError(int code,String msg) {
        // Server errors show their message only when it is non-empty.
        LoadingDialog.dismissDialog();
	    if (!TextUtils.isEmpty(msg)){
	    	ToastUtil.show(msg, null);
	    }
    }

    @Override
    public void borrowResult(BookRackInfo bookRackInfo) {
        // A successful borrow closes the dialog and continues in borrow, which stores the entry
        // and opens the reader.
        LoadingDialog.dismissDialog();
        borrow(bookRackInfo);
    }

    @Override
    public void borrowInvalidate(int code, String msg) {
        LoadingDialog.dismissDialog();
        if (code == 63028 || code == 63030){
            if (code == 63028){
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
            }else {
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
            }
            // Only the com.alvavex.breader package buys the card through PayPresenter; every
            // other package opens the card activity. The same split is used by the monthly
            // privileges click.
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
                LoadingDialog.showDialog(SearchBookDetailsActivity.this,false);
                mPayPresenter.requestBuyMoyueCard(this);
            }else {
                ReaderJumpManager.jumpToCardActivity(this);
            }
        }else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
	        finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both presenters bound services in this activity, so both are unbound before the base
        // class tears down.
        mLoadingPresenter.unBindService();
    	mSearchBookDetailsPresenter.unBindService();
        super.onDestroy();
    }

    @Override
    public void loadingUpdate(int updataNum  ) {

    }

    @Override
    public void returnTxtChaterInfos(List<ChapterInfo>  chapterInfos) {

    }

	@Override
	public void chapterCompleted(ChapterInfo chapterInfo) {
	
	}

	/**
	 * Language code of the current configuration's locale, such as "zh", "ru" or "en"; the
	 * word-count, price and layout choices compare against these values.
	 */
	public String getLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * Asks whether to continue from the saved percentage. The dialog cannot be dismissed by back
     * or outside touches, so the user must choose; it is pinned to the bottom and raised by a
     * tenth of the screen height (1920 px gives an offset of 192). Confirm keeps the progress and
     * cancel discards it.
     */
    private void showDeleteDialog(final BookRackProgress booRackProgress) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(this);
          View layout = getLayoutInflater().inflate(R.layout.book_progress_choice_dialog, null);
          builder.setView(layout);
          TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
          tvTitle.setText(getString(R.string.book_progress_tip,booRackProgress.readNum+"%"));

          TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
          TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);

          final AlertDialog dialog = builder.create();
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
		dialog.show();

        // The listeners are set after show(), which still works because the buttons belong to the
        // same inflated layout the dialog uses.
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataProcessing(true,booRackProgress);
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataProcessing(false,booRackProgress);
                dialog.dismiss();
            }
        });
    }

    private void dataProcessing(boolean isJumpBookProgress,BookRackProgress booRackProgress){
        // Confirm stores the entry with the server progress through add(..., true). Cancel zeroes
        // the chapter, percentage and position and stores the entry through addForDelete. Both
        // then open the loading screen with the entry just built.
        if (isJumpBookProgress){
            mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
            mBookRackInfo.lastReadChapterId = booRackProgress.lastChapterId;
            mBookRackInfo.readNum = booRackProgress.readNum;
            mBookRackInfo.readPosition = booRackProgress.readPosition;
            mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
            mBookRackListPresenter.add(mBookRackInfo, true);
            BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
            ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
        }else {
            mBookRackInfo = ObjectUitls.bookDetail2BookRackInfo(mSearchDetails);
            mBookRackInfo.lastReadChapterId = 0;
            mBookRackInfo.readNum = 0;
            mBookRackInfo.readPosition = "";
            mBookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
            mBookRackListPresenter.addForDelete(mBookRackInfo);
            BookInfo bookInfo = (BookInfo) ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
            ReaderJumpManager.jumpToLoading(SearchBookDetailsActivity.this,bookInfo);
        }
    }

}
