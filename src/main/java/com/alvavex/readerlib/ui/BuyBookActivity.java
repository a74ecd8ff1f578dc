/*
 * Shows a purchase screen for one book passed in the intent as a BookInfoBean and hosts a purchase
 * view chosen by its chargeType (1 uses BuyChapterView, 2 uses BuyBookView). init reads the bean
 * and builds that view, loadData fills the header and attaches it, and onResume either drops to
 * the retry layout when no user is logged in or asks the view to load its data. A reload, started
 * by the retry button or a login broadcast, refetches book info through BookInfoPresenter, whose
 * callback replaces the bean and shows the content. The user-info callback records the monthly
 * card state in RApplication and toggles the card row, and WeChat pay results arriving over
 * EventBus go to the per-book view.
 */
package com.alvavex.readerlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.event.WxPayEvent;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoContract;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoPresenter;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.BuyBookView;
import com.alvavex.readerlib.view.BuyChapterView;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yotadevices.sdk.Epd;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BuyBookActivity
 */
public class BuyBookActivity extends RBaseActivity implements BookRackListContract.IView {

    /**
     * Receives the activity as both context and view; only its add call is used here, from
     * jumpToLoading.
     */
    private BookRackListPresenter mBookRackListPresenter;

    private TextView tvMonthlyPrivileges;
    private TextView tvMoney;
    private TextView tvWords;
    private TextView tvBookAuthor;
    private TextView tvBookName;
    private SimpleDraweeView bookCoverUnOriginal;
    private ImageButton back;
    private LinearLayout mLoading;
    private Button mBtnReload;
    private SimpleDraweeView mLoadingView;
    private LinearLayout mLoadError;
    private FrameLayout mFl;
    private RelativeLayout mAll;

    private BookInfoBean mBookInfoBean;
    private RelativeLayout mRlTitleBar;
    private TextView mTitleBack;

    /**
     * Tag for YLLog output, such as the login broadcast message.
     */
    private final String TAG = BuyBookActivity.class.getName();
    /**
     * Per-book purchase view; it is created only when chargeType is 2, so it is null for
     * chapter-priced books and must be checked before use.
     */
    private BuyBookView mBBV;
    /**
     * Per-chapter purchase view, created only when chargeType is 1; null otherwise.
     */
    private BuyChapterView mBCV;
    private BookInfoPresenter mBookInfoBeanPresenter;
    private UserAboutInfoPresenter mUserAboutInfoPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();//去掉actionbar
        getWindow().setBackgroundDrawable(null);
        // Passes false to setVerifySource in the base activity before the layout is set up.
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_buy_book;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 实例化view组件
     */
    @Override
    protected void configViews() {
        tvMonthlyPrivileges = (TextView) findViewById(R.id.monthly_privileges);
        tvMoney = (TextView) findViewById(R.id.money);
        tvWords = (TextView) findViewById(R.id.words);
        tvBookAuthor = (TextView) findViewById(R.id.book_author);
        tvBookName = (TextView) findViewById(R.id.book_name);
        bookCoverUnOriginal = (SimpleDraweeView) findViewById(R.id.book_cover_un_original);
        back = (ImageButton) findViewById(R.id.back);
        mLoading = (LinearLayout) findViewById(R.id.http_requesting);
        mBtnReload = (Button) findViewById(R.id.reload);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mRlTitleBar = (RelativeLayout) findViewById(R.id.base_title_container);
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);
        mLoadError = (LinearLayout) findViewById(R.id.http_error);
        // Both presenters report back through the callback fields below rather than the activity
        // itself.
        mBookRackListPresenter = new BookRackListPresenter(this, this);
        mBookInfoBeanPresenter = new BookInfoPresenter(mBookInfoCallBack);
        mFl = (FrameLayout) findViewById(R.id.fl_buy);
        mAll = (RelativeLayout) findViewById(R.id.rl_all);

        // The title bar starts hidden; only the error and reload states show it, so the user still
        // has a back button when the content is gone.
        mRlTitleBar.setVisibility(View.GONE);
        mTitleBack = (TextView) findViewById(R.id.base_title_back);
        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mUserAboutCallBack);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void init() {
        registerReceiver();
        //重新加载书详情
        mBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The card row is only clickable while checkIsNeedOpenVip(true) is in effect.
        tvMonthlyPrivileges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast. Online, for the package checked here, the
                // purchase goes through whichever view matches chargeType; if that view was never
                // built, the tap does nothing. For any other package, the card screen opens
                // instead.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    //判断购书类型
                    if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                        if (mBookInfoBean.chargeType == 1 && mBCV != null) {
                            mBCV.requestBuyMoyueCard();
                        } else if (mBookInfoBean.chargeType == 2 && mBBV != null) {
                            mBBV.requestBuyMoyueCard();
                        }
                    }else{
                        ReaderJumpManager.jumpToCardActivity(BuyBookActivity.this);
                    }

                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }

            }
        });
        // Must be read before loadView, which picks the purchase view from this bean and falls
        // back to the error layout if it is missing.
        mBookInfoBean = (BookInfoBean) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");

        loadView();
    }

    /**
     * Switches to the loading layout and refetches book info after a 1000 ms delay; the result
     * arrives in mBookInfoCallBack. With no bean there is no bookId to ask for, so the loading
     * layout stays up.
     */
    public void reloadData() {
        mRlTitleBar.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        mLoadError.setVisibility(View.GONE);
        if (mBookInfoBean != null) {
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBookInfoBeanPresenter.getBookInfo(mBookInfoBean.bookId);
                }
            }, 1000);
        }


    }

    /**
     * Listens only for RConstant.ACTION_LOGIN; onDestroy unregisters the same receiver, so each
     * registration here needs that matching call.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RConstant.ACTION_LOGIN);
        registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the cached user id from the local model before checking the action, so
            // onResume and the statistics event see the new login.
            RApplication.userID = UserModel.getInstance().getLocalUserId();
            String action = intent.getAction();
            if (RConstant.ACTION_LOGIN.equals(action)) {
                reloadData();
                YLLog.i(TAG, "微信账号登录广播! --UserId:" + RApplication.userID);
            }
        }
    };

    /**
     * Builds at most one purchase view; a chargeType other than 1 or 2 builds none and leaves the
     * frame empty. Both views send load errors to failedForRetry.
     */
    private void loadView() {
        if (mBookInfoBean != null) {
            if (mBookInfoBean.chargeType == 1) {
                mBCV = new BuyChapterView(this);
                mBCV.setOnErrorListener(new BuyChapterView.OnErrorListener() {
                    @Override
                    public void onError() {
                        failedForRetry();
                    }
                });
            } else if (mBookInfoBean.chargeType == 2) {
                mBBV = new BuyBookView(this);
                mBBV.setOnErrorListener(new BuyBookView.OnErrorListener() {
                    @Override
                    public void onError() {
                        failedForRetry();
                    }
                });
            }
        } else {
            failedForRetry();
        }

    }

    @Override
    protected void loadData() {
        // Adds the view that loadView built for the same chargeType, so loadView must have run
        // first.
        if (mBookInfoBean != null) {
            loadBookInfoData();
            if (mBookInfoBean.chargeType == 1) {
                mFl.addView(mBCV);
            } else if (mBookInfoBean.chargeType == 2) {
                mFl.addView(mBBV);
            }
        }
    }

    /**
     * Requested cover size passed to FrescoUtil.ImageLoader.
     */
    private static final int IMG_WIDTH = 97;
    private static final int IMG_HEIGHT = 137;

    /**
     * Fills the header from mBookInfoBean; it reads fields without a null check, so callers check
     * the bean first.
     */
    private void loadBookInfoData() {
        FrescoUtil.ImageLoader(bookCoverUnOriginal, mBookInfoBean.coverUrl, IMG_WIDTH, IMG_HEIGHT);
        tvBookName.setText(mBookInfoBean.bookName);
        tvBookAuthor.setText(mBookInfoBean.author);
        // Shows the count in units of ten thousand, rounded to two decimals: 123456 words gives
        // 12.3456, times 100 is 1234.56, rounded to 1235, divided by 100 is 12.35.
        tvWords.setText(Math.round(mBookInfoBean.wordCount / 10000f * 100) / 100f + getString(R.string.words));
        // Chapter-priced books show unitPrice per thousand words; every other chargeType shows
        // totalPrice per book.
        if (mBookInfoBean.chargeType == 1) {
            tvMoney.setText(StringUtils.getBalance(mBookInfoBean.unitPrice, false) + getString(R.string.yuan) + "/" + getString(R.string.thousand));
        } else {
            tvMoney.setText(StringUtils.getBalance(mBookInfoBean.totalPrice, false) + getString(R.string.yuan) + "/" + getString(R.string.book));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isConnected(RApplication.getApplication())) {
            // A zero user id or an empty token counts as logged out, so the content is swapped for
            // the retry layout; a later login broadcast triggers the reload. When offline, neither
            // check runs and the current layout stays as it is.
            if (RApplication.userID == 0 || TextUtils.isEmpty(UserModel.getInstance().getLocalToken())) {
                //未登录
                failedForRetry();
                return;
            }

            refreshView();


        }
        // Records the screen view on every resume, whatever the network or login state.
        StatisticsUtils.clickEvent(this, "buy_book", RApplication.userID + "", "", "", "");
    }

    /**
     * Runs only while the content layout is visible, which showBookInfo sets and failedForRetry
     * clears, so a first resume before book info arrives does nothing. The card check is made only
     * for books with isVipFree equal to 1, and its answer arrives in mUserAboutCallBack.
     */
    private void refreshView() {
        if (mAll.getVisibility() == View.VISIBLE) {
            //判断是否开通
            if (mBookInfoBean.isVipFree == 1) {
                mUserAboutInfoPresenter.judgeReadCard();
            }
            if (mBookInfoBean != null) {
                if (mBookInfoBean.chargeType == 1) {
                    mBCV.loadData(mBookInfoBean);
                } else if (mBookInfoBean.chargeType == 2) {
                    mBBV.loadData(mBookInfoBean);
                }
            }
        }
    }

    /**
     * @param need 是否需要开通月卡
     */
    private void checkIsNeedOpenVip(boolean need) {
        // When a card is needed, the row gets a right arrow drawn at its intrinsic size and
        // package-specific text, and becomes clickable. Otherwise it is hidden and clicks are
        // disabled.
        if (need) {
            Drawable right = getResources().getDrawable(R.mipmap.more_right);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            tvMonthlyPrivileges.setCompoundDrawables(null, null, right, null);
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                tvMonthlyPrivileges.setText(R.string.no_open_monthly_borrow_vip);
            } else {
                tvMonthlyPrivileges.setText(R.string.no_open_monthly_borrow);
            }
            tvMonthlyPrivileges.setClickable(true);
            tvMonthlyPrivileges.setVisibility(View.VISIBLE);
        } else {
            tvMonthlyPrivileges.setText(R.string.open_monthly_borrow);
            tvMonthlyPrivileges.setClickable(false);
            tvMonthlyPrivileges.setVisibility(View.GONE);
        }
    }

    private BookInfoContract.IView mBookInfoCallBack = new BookInfoContract.IView() {


        @Override
        public void showBookInfo(BookInfoBean bookInfoBean) {
            // The server copy replaces the intent copy, so later price and chargeType reads use
            // fresh data; the purchase view built earlier stays in place.
            mBookInfoBean = bookInfoBean;
            loadBookInfoData();
            mAll.setVisibility(View.VISIBLE);
            mRlTitleBar.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mLoadError.setVisibility(View.GONE);
            refreshView();
            // For the package checked here, calls Epd.fullUpdate on the root view once the new
            // content is visible.
            if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                Epd.fullUpdate(getRootView(BuyBookActivity.this), true);
            }

        }

        @Override
        public void onBookInfoException(Throwable e) {
            failedForRetry();
        }

        @Override
        public void onBookInfoFailed(int code, String msg) {
            // A failure code of 61019 also starts the login flow; every failure ends on the retry
            // layout.
            if (code == 61019) {
                UserModel.getInstance().login(BuyBookActivity.this);
            }
            failedForRetry();
        }

        @Override
        public void onBookInfoFinish() {

        }
    };
    private UserAboutInfoContract.IView mUserAboutCallBack = new UserAboutInfoContract.IView() {
        @Override
        public void showUserAbout(UserAboutInfo userAboutInfo) {
            // endTime is compared with the current epoch milliseconds. A null result means no
            // card; an endTime in the past means expired; anything else means the card is valid
            // and the row is hidden.
            long current_time = System.currentTimeMillis();
            if (userAboutInfo == null) {//未开通月卡
                checkIsNeedOpenVip(true);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
            } else if (current_time > userAboutInfo.endTime) {//月卡已过期
                checkIsNeedOpenVip(true);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
            } else {//月卡有效期内
                checkIsNeedOpenVip(false);
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;
            }

        }

        @Override
        public void onUserAboutException(Throwable e) {
            failedForRetry();
        }

        @Override
        public void onUserAboutFailed(int code, String msg) {
            // Only code 115 shows the server message to the user; all failure codes still switch
            // to the retry layout.
            if (code == 115) {
                ToastUtil.show(msg, null);
            }
            failedForRetry();
        }

        @Override
        public void onUserAboutFinish() {

        }
    };

    /**
     * Shared error state: closes any loading dialog, shows the title bar and error layout, and
     * hides both the loading layout and the content.
     */
    private void failedForRetry() {
        LoadingDialog.dismissDialog();
        mRlTitleBar.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mAll.setVisibility(View.GONE);
        mLoadError.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the book to the rack, then opens the reader's loading screen. Only TXT books pass the
     * chapter download flag, and only when an FBReader instance exists. This activity then closes.
     */
    private void jumpToLoading(SearchDetails searchDetails) {
        BookRackInfo bookRackInfo = ObjectUitls.bookDetail2BookRackInfo(searchDetails);
        mBookRackListPresenter.add(bookRackInfo);
        BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
        if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            if (FBReader.instance != null) {
                ReaderJumpManager.jumpToLoading(this, bookInfo, FBReader.instance.mNeedDownloadChapter);
            } else {
                ReaderJumpManager.jumpToLoading(this, bookInfo);
            }
        } else {
            ReaderJumpManager.jumpToLoading(this, bookInfo);
        }
        finish();
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {

    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.dismissDialog();
        unregisterReceiver(mReceiver);
    }

    /**
     * Shows a non-cancelable dialog anchored to the bottom and raised by one eighth of the screen
     * height (a 1920 px screen gives a 240 px offset). Its button closes both the dialog and this
     * activity.
     */
    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LoginDialog);
        View layout1 = getLayoutInflater().inflate(R.layout.buy_failed_dialog, null);
        builder.setView(layout1);
        TextView tvKnow = (TextView) layout1.findViewById(R.id.dialog_know);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得屏幕高度
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());

        lp.y = screenHeight / 8;
        dialogWindow.setAttributes(lp);
        dialog.show();

        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * The EventBus subscription lasts from onStart to onStop, so pay results posted while the
     * activity is stopped are not delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WxPayEvent event) {
        // Only the per-book view receives this result; it is dropped for chapter-priced books.
        if (mBBV != null) {
            //按本购买支付结果回传
            mBBV.mPayCallBack.showPayResult(event.payResult);
        }
    }
}
