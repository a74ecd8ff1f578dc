/*
 * Shows the end-of-trial panel for a book passed in the launching intent and sends the user on to
 * download, buy, borrow with a card, or buy a card. loadData reads the BookInfo and creates the
 * presenters. onResume then either asks UserAboutInfoPresenter for the card state or sets it
 * directly, and the card callback writes the static RApplication.vipCardInvalidType before calling
 * setViewData to choose the tip and button texts. Clicks pass through a 1500 ms throttle before
 * they are dispatched, and a login broadcast starts a fresh card check. isRequestBuyMoyueCard
 * links a buy-card tap to a later successful card check, which then opens the reader directly.
 */
package com.alvavex.readerlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsContract;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsPresenter;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yotadevices.sdk.Epd;

import java.util.Calendar;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class BuyActivity extends RBaseActivity implements View.OnClickListener, View.OnTouchListener, SearchDetailsContract.IView {
    private static final String TAG = BuyActivity.class.getName();
    // 两次点击按钮之间的点击间隔不能少于1500毫秒
    public static final long MIN_CLICK_DELAY_TIME = 1500;
    // 实例
    public static BuyActivity instance;
    // 购买按钮
    private Button buyButton;
    // 最后一次点击按钮的时间
    public long lastClickTime;
    /**
     * Read from the "INTENT_FLAG_OBJ" extra and possibly null; userId, isBorrow and downloadUrl
     * are written into it before it is handed to the rack and the loading screen.
     */
    private BookInfo bookInfo;
    private SearchDetailsPresenter mSearchDetailsPresenter;
    private PayOperatePresenter mPayOperatePresenter;
    private PayPresenter mPayPresenter;

    /**
     * setViewData, loadFailForRetry and the reload handler each leave exactly one of mLoading,
     * mLoadError and mLBuyBook visible.
     */
    private LinearLayout mLoading;
    private Button mBtnReload;
    private LinearLayout mLoadError;
    private LinearLayout mLBuyBook;
    private TextView mTip, mTvBorrow;
    private LinearLayout mLlBorrow;

    //是否为第一次加载;
    private boolean isFristLoadData = true;
    /**
     * Set once in loadData from the incoming isBorrow; it is not updated when jumpToFBReader later
     * marks the book borrowed.
     */
    private boolean hasBorrow = false;

    private BookRackListPresenter mBookRackListPresenter;
    private UserAboutInfoPresenter mUserAboutInfoPresenter;

    //加载动画
    private SimpleDraweeView mLoadingView;


    /**
     * The card state comes from the response: a null info means isNotVip, an endTime earlier than
     * System.currentTimeMillis() means invalidated, and anything else means validated.
     */
    private UserAboutInfoContract.IView mUserAboutCallBack = new UserAboutInfoContract.IView() {
        @Override
        public void showUserAbout(UserAboutInfo info) {
            long current_time = System.currentTimeMillis();
            if (info == null) {
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                isRequestBuyMoyueCard = false;
            } else if (current_time > info.endTime) {
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.invalidated;
                isRequestBuyMoyueCard = false;
            } else {
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;
                // The reader opens automatically only when a buy-card request was made from this
                // screen and the book was already borrowed on entry.
                if (isRequestBuyMoyueCard && hasBorrow) {
                    jumpToFBReader();
                }
            }
            setViewData();
        }

        @Override
        public void onUserAboutException(Throwable ex) {
            if (ex != null) {
                YLLog.d(TAG, ex.getMessage());
            }
            loadFailForRetry();
        }

        @Override
        public void onUserAboutFailed(int code, String errorMsg) {
            YLLog.d(TAG, "code:" + code + ",msg:" + errorMsg);
            // Code 115 shows the server message and the error panel, code 61019 is treated as
            // having no card and still shows the purchase panel, and every other code shows the
            // error panel.
            if (code == 115) {
                ToastUtil.show(errorMsg, null);
                loadFailForRetry();
            } else if (code == 61019) {
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                setViewData();
            } else {
                loadFailForRetry();
            }
        }

        @Override
        public void onUserAboutFinish() {

        }
    };

    /**
     * Both callbacks are empty; in this class the rack presenter is used only for add().
     */
    private BookRackListContract.IView mBookRackListCallback = new BookRackListContract.IView() {
        @Override
        public void showBookRackList(List<BookRackInfo> bookInfos) {

        }

        @Override
        public void showNationalCeremonyBooks(List<BookRackInfo> bookInfos) {

        }
    };

    /**
     * Pay results only close the loading dialog, and the two failure paths also show a toast;
     * nothing else on this screen depends on them.
     */
    private PayContract.IView mPayCallBack = new PayContract.IView() {
        @Override
        public void showPayResult(boolean buySuccess) {
            LoadingDialog.dismissDialog();

        }

        @Override
        public void showYOTAPayResult(int requestCode, boolean result) {
            LoadingDialog.dismissDialog();
        }

        @Override
        public void onPayException(Throwable ex) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }

        @Override
        public void onPayFailed(int errorCode, String errorMsg) {
            LoadingDialog.dismissDialog();
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtil.show(errorMsg, null);
            }

        }
    };

    /**
     * Set to true in the borrow branch of onClick when a logged-in user has no valid card, and
     * cleared when a card check returns isNotVip or invalidated.
     */
    private boolean isRequestBuyMoyueCard;


    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        // A positive userID at creation means the first onResume may query the card. Otherwise
        // isFristLoadData stays true until a login broadcast, and until then onResume treats the
        // user as having no card.
        if (RApplication.userID > 0) {
            isFristLoadData = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy clears the static reference only if it still points to this object, so an
        // older instance being destroyed cannot null out a newer one.
        instance = this;
        if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
            // Called with mode 0 on the root view only when the package name matches the fixed
            // value.
            Epd.setUpdateMode(getRootView(BuyActivity.this), 0);
        }

    }

    @Override
    protected int setView() {
        return R.layout.activity_buy;
    }


    @Override
    protected void configViews() {
        findViewById(R.id.base_title_back).setOnClickListener(this);
        // onTouch finishes the activity when a press lands in the left third of this row.
        findViewById(R.id.ll_back).setOnTouchListener(this);
        buyButton = (Button) findViewById(R.id.buy_panel_buy);
        buyButton.setOnClickListener(this);

        mTip = (TextView) findViewById(R.id.tv_tip);
        mTvBorrow = (TextView) findViewById(R.id.tv_borrow);

        mLlBorrow = (LinearLayout) findViewById(R.id.ll_borrow);
        mLlBorrow.setOnClickListener(this);

        mLBuyBook = (LinearLayout) findViewById(R.id.ll_buy_book);
        mLoading = (LinearLayout) findViewById(R.id.http_requesting);
        mBtnReload = (Button) findViewById(R.id.reload);
        mLoadingView= (SimpleDraweeView) findViewById(R.id.iv_loading);
        FrescoUtil.loadGifPicInApp(mLoadingView,R.drawable.loading);
        mLoadError = (LinearLayout) findViewById(R.id.http_error);
    }

    @Override
    protected void init() {
        mTvBorrow.setText(Html.fromHtml(UIUtils.getString(R.string.to_buy_card)));
        mSearchDetailsPresenter = new SearchDetailsPresenter(this);
        mPayPresenter = new PayPresenter(mPayCallBack);
        // Shows the loading panel, then waits MIN_CLICK_DELAY_TIME (1500 ms) before re-running the
        // card check; mUserAboutInfoPresenter must already exist, because it is created in
        // loadData.
        mBtnReload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                mLBuyBook.setVisibility(View.GONE);
                mLoadError.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                UIUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUserAboutInfoPresenter.judgeReadCard();
                    }
                }, MIN_CLICK_DELAY_TIME);

            }
        });


    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            bookInfo = (BookInfo) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        }
        if (bookInfo != null && bookInfo.isBorrow == 1) {
            hasBorrow = true;
        }
        // This receiver is unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(mReceiver, new IntentFilter(RConstant.ACTION_LOGIN));

        //获取买断
        mPayOperatePresenter = new PayOperatePresenter(this);
        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mUserAboutCallBack);
        mBookRackListPresenter = new BookRackListPresenter(this, mBookRackListCallback);

    }

    /**
     * Cases are tried in this order: a paid book whose trial has ended gets the download label; a
     * VIP-free book is handled by card state; a TXT book gets an empty tip; every other book gets
     * the trial-finished tip. Inside the validated case, isBorrow 0 offers a free borrow and
     * isBorrow 1 offers buy-forever with the borrow row INVISIBLE, which keeps its space; any
     * other isBorrow value leaves the texts unchanged.
     */
    private void setViewData() {
        mLoading.setVisibility(View.GONE);
        mLoadError.setVisibility(View.GONE);
        mLBuyBook.setVisibility(View.VISIBLE);
        if (bookInfo != null) {
            //购买的免费试看结束
            if (bookInfo.isPay == 1 && bookInfo.isTryRead == 1) {
                mTip.setText(getResources().getString(R.string.free_reading_end));
                buyButton.setText(getResources().getString(R.string.free_reading_end_download));
            } else if (bookInfo.isVipFree == 1) { //免费的
                if (RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.isNotVip) { //无在线卡
                    mTvBorrow.setText(Html.fromHtml(UIUtils.getString(R.string.to_buy_card)));
                    mTip.setText(getResources().getString(R.string.probation_finish));
                    mLlBorrow.setVisibility(View.VISIBLE);
                } else if (RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.validated) { //有卡 卡有效
                    //书列表借阅信息： 0：未借阅 1：借阅
                    if (bookInfo.isBorrow == 0) {
                        //免费试读结束  免费借阅
                        mTip.setText(getResources().getString(R.string.probation_finish));
                        mTvBorrow.setText(Html.fromHtml(UIUtils.getString(R.string.free_borrow)));
                        mLlBorrow.setVisibility(View.VISIBLE);
                    } else if (bookInfo.isBorrow == 1) { //已借阅
                        //在线阅读结束，可永久购买
                        mTip.setText(getResources().getString(R.string.online_read_finish));
                        buyButton.setText(getResources().getString(R.string.buy_forever));
                        mLlBorrow.setVisibility(View.INVISIBLE);
                    }
                } else if (RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.invalidated) { //有卡 卡无效
                    mTip.setText(getResources().getString(R.string.free_borrow_time_invalite));
                    mTvBorrow.setText(Html.fromHtml(UIUtils.getString(R.string.to_buy_card)));
                    mLlBorrow.setVisibility(View.VISIBLE);
                }
            } else if (bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                mTip.setText("");
            } else {
                mTip.setText(getResources().getString(R.string.probation_finish));
            }
        }
    }

    /**
     * 限定每次点击之间的时间间隔：
     * 通过记录上次点击时间，和当前时间差值比较，间隔过短则忽略本次点击。
     */
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // lastClickTime starts at 0, so the first click passes. With a click at t, a second click
        // at t+1000 or at exactly t+1500 is ignored, and one at t+1600 is handled because the
        // check is strictly greater.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            int i = v.getId();
            if (i == R.id.base_title_back) {
                finish();
            } else if (i == R.id.buy_panel_buy) {
                if (NetworkUtils.isConnected(UIUtils.getContext())) {
                    // The button's current label acts as the mode. setViewData sets it to the
                    // download text only in the paid-trial case, and only that label leads to a
                    // search-details request; every other label leads to a pay request.
                    if (buyButton.getText().toString().equals(getResources().getString(R.string.free_reading_end_download))) {
                        LoadingDialog.showDialog(this);
                        mSearchDetailsPresenter.getSearchDetails(bookInfo.bookId);
                    } else {
                        if (bookInfo != null) {
                            mPayOperatePresenter.pay(bookInfo.bookId, true);
                        }
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            } else if (i == R.id.ll_borrow) {
                if (NetworkUtils.isConnected(UIUtils.getContext())) {
                    //vipCard无效  或者是没有卡
                    if (RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.isNotVip || RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.invalidated) {
                        if (RApplication.userID != 0) { //登录了 但还没有有效的卡
                            isRequestBuyMoyueCard = true;
                            requestBuyMoyueCard();
                        } else { //没有登录
                            UserModel.getInstance().login(this);
                        }
                    } else {
                        jumpToFBReader();
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        }
    }

    /**
     * Does nothing unless a user is logged in. Otherwise it marks the book borrowed for that user,
     * adds it to the rack, closes any open FBReader instance, opens the loading screen and
     * finishes this screen.
     */
    private void jumpToFBReader() {
        if (RApplication.userID != 0) {
            bookInfo.userId = RApplication.userID;
            bookInfo.isBorrow = 1;


            BookRackInfo info = ObjectUitls.bookInfo2BookRackInfo(bookInfo);
            mBookRackListPresenter.add(info);
            if (FBReader.instance != null) {
                FBReader.instance.finish();
            }
            ReaderJumpManager.jumpToLoading(BuyActivity.this, bookInfo);
            finish();
        }

    }

    private void requestBuyMoyueCard() {
        if (NetworkUtils.isConnected(RApplication.getApplication())) {
            // For the matching package the card is bought through PayPresenter with this activity;
            // every other package opens the card activity instead.
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                mPayPresenter.requestBuyMoyueCard(this);
            } else {
                ReaderJumpManager.jumpToCardActivity(this);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取控件的宽度
        int width = v.getMeasuredWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 控件的x坐标
                float x = event.getX();
                // width / 3 is integer division: for a width of 300 the limit is 100, so a press
                // at x = 99.5 closes the screen. Returning false lets the touch continue to other
                // handlers.
                if (x < width / 3) { // 按下左侧三分之一区域时返回
                    finish();
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null bookInfo leaves the panels as they are. A VIP-free book needs a card check only
        // when online, logged in and past the first load; offline shows the error panel; any other
        // book is drawn at once.
        if (bookInfo != null) {
            if (bookInfo.isVipFree == 1) {
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    if (RApplication.userID != 0 && !isFristLoadData) {
                        mUserAboutInfoPresenter.judgeReadCard();
                    } else {
                        RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                        setViewData();
                    }
                } else {
                    loadFailForRetry();
                }
            } else {
                setViewData();
            }
        }

    }

    private void loadFailForRetry() {
        mLBuyBook.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mLoadError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void showSearchDetails(SearchDetails info) {
        // Copies the download URL from the search result into bookInfo, adds the book to the rack
        // and opens the loading screen before finishing.
        bookInfo.userId = RApplication.userID;
        bookInfo.downloadUrl = info.downloadUrl;
        BookRackInfo bInfo = ObjectUitls.bookInfo2BookRackInfo(bookInfo);
        mBookRackListPresenter.add(bInfo);
        ReaderJumpManager.jumpToLoading(BuyActivity.this, bookInfo);
        finish();
    }

    @Override
    public void onSearchException(Throwable e) {
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
    }

    @Override
    public void onSearchFailed(int code, String errPrompt) {
        LoadingDialog.dismissDialog();
        if (!TextUtils.isEmpty(errPrompt)) {
            ToastUtil.show(errPrompt, null);
        }
    }

    @Override
    public void onSearchFinish() {

    }

    @Override
    public void onSearchStart() {

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After login, the card check re-runs and isFristLoadData is cleared, so later
            // onResume calls also query the card.
            if (RConstant.ACTION_LOGIN.equals(action)) {
                if (mUserAboutInfoPresenter != null) {
                    mUserAboutInfoPresenter.judgeReadCard();
                    isFristLoadData = false;
                }
            }
        }
    };
}
