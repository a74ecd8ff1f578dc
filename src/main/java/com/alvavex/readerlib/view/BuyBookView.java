/*
 * Drives the purchase panel for a single book: it loads the user's balance, then the chapter
 * price, lets the user pick a pay channel, creates an order, pays it, checks the pay status and
 * finally opens the book. The work runs as a chain of presenter callbacks, each starting the next
 * request: loadData, balance, price, buy tap, createOrder, payOrder, payResultOperate,
 * checkPayInfo, getBookInfo, jumpToLoading. State shared along that chain includes the book, the
 * order, the balance, the price, the chosen channel (2 WeChat, 1 Alipay, 404 coupon, 0 balance)
 * and the selected option view. The buy button's clickable flag doubles as a busy marker: pay
 * clears it, every failure path restores it, and loadData does nothing while it is cleared.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.bean.Coupons;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.bean.PayInfo;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoContract;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoPresenter;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.checkpayinfo.CheckPayInfoContract;
import com.alvavex.readerlib.httprequest.checkpayinfo.CheckPayInfoPresenter;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderContract;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderPresenter;
import com.alvavex.readerlib.httprequest.getchapterprice.ChapterPriceContract;
import com.alvavex.readerlib.httprequest.getchapterprice.ChapterPricePresenter;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargeContract;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargePresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.ui.BuyActivity;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class BuyBookView extends FrameLayout implements View.OnClickListener,BookRackListContract.IView {
    private final String TAG = BuyBookView.class.getName();
    private Context mContext;
    private BuyBookActivity mActivity;
    private TextView tvBuy;
    private TextView tvDown;
    private TextView tvChargeDown;
    private TextView tvPrice;
    private TextView tvAmount;
    private TextView tvPriceOrignal;
    private TextView tvBalance;
    private TextView tvCharge;

    private PaywaySelectView mPsvWechat;
    private PaywaySelectView mPsvAlipay;
    private PaywaySelectView mCurrentSelect;
    private PaywaySelectView mPsvCoupon;
    private PaywaySelectView mPsvBalance;

    /**
     * Callbacks for the presenters; each one is built in configView and passed to its presenter
     * there.
     */
    private RechargeContract.IView mRechargeCallBack;
    public PayContract.IView mPayCallBack;
    private CheckPayInfoContract.IPayView mCheckPayInfoCallBack;
    private BookInfoContract.IView mBookInfoCallBack;
    private CreateOrderContract.IView mOrderCallback;
    private ChapterPriceContract.IView mChapterPriceCallBack;

    private PayPresenter mPayPresenter;// 支付界面的presenter
    private CreateOrderPresenter mCreateOrderPresenter;// 创建订单的presenter
    private CheckPayInfoPresenter mCheckPayInfoPresenter;// 支付状态查询presenter
    private BookInfoPresenter mBookInfoPresenter;// 书籍信息的presenter
    private BookRackListPresenter mBookRackListPresenter;
    private RechargePresenter mRechargePresenter;
    private ChapterPricePresenter mChapterPricePresenter;

    /**
     * Holds one of 2 (WeChat), 1 (Alipay), 404 (coupon) or 0 (balance), as set by onClick and the
     * defaults in showChapterPriceInfo; createOrder and the callbacks branch on it.
     */
    private int mCurrentPayChannel;// 当前支付通道
    private BookInfoBean mBookInfoBean;// 传入的BookInfoBean书籍对象
    /**
     * Kept so payResultOperate can later look up the pay status by this order's number.
     */
    private CreateOrder mCreateOrder;// 创建的订单，用于查询支付状态
    /**
     * Set by showBalanceInfo before the price request goes out, so showChapterPriceInfo can
     * compare the price with avaBalance.
     */
    private BalanceInfoBean mBalanceInfoBean;
    private ChapterPriceBean mChapterPriceBean;
    /**
     * The right sent as a coupon by createOrder; it is set only when a default coupon is picked on
     * the first price load.
     */
    private ChapterPriceBean.UsableRightsBean mUsableRightsBean;

    public interface OnErrorListener {
        void onError();
    }

    /**
     * Called by the error callbacks with no null check, so it must be set through
     * setOnErrorListener before loadData runs.
     */
    private OnErrorListener mOnErrorListener;

    /**
     * Ensures the default pay channel is picked only on the first price response; later reloads
     * keep whatever the user chose.
     */
    private boolean isFirst = true;
    public BuyBookView(Context context) {
        this(context, null);
    }

    public BuyBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to BuyBookActivity, so this view can only be created inside that
     * activity.
     */
    public BuyBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (BuyBookActivity) context;
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.buy_book_view,this);
        // configView must run before init, because init attaches listeners to the views it looks
        // up.
        configView();
        init();
    }

    /**
     * Looks up the child views, picks WeChat as the initial channel, and builds every callback and
     * presenter the purchase chain uses.
     */
    private void configView(){
        tvAmount = (TextView) findViewById(R.id.tv_amount_un_original);
        tvBuy = (TextView) findViewById(R.id.go_buy);
        tvDown = (TextView)findViewById(R.id.go_down);
        tvChargeDown = (TextView)findViewById(R.id.go_charge);
        tvPrice = (TextView) findViewById(R.id.price_chapter);
        tvPriceOrignal = (TextView) findViewById(R.id.price_orignal);
        tvBalance = (TextView) findViewById(R.id.balance);
        tvCharge = (TextView) findViewById(R.id.tv_go_charge);

        mPsvWechat = (PaywaySelectView) findViewById(R.id.psv_wechat_un_original);
        mPsvAlipay = (PaywaySelectView) findViewById(R.id.psv_alipay_un_original);
        mPsvCoupon =  (PaywaySelectView) findViewById(R.id.psv_coupon_un_original);
        mPsvBalance = (PaywaySelectView) findViewById(R.id.psv_balance_un_original);
        mCurrentSelect = mPsvWechat;
        mCurrentPayChannel = 2;
        mCurrentSelect.setSelect(true);

        mPayCallBack = new PayContract.IView() {
            @Override
            public void showPayResult(boolean isPaySuccess) {
                payResultOperate(isPaySuccess);
            }

            @Override
            public void showYOTAPayResult(int requestCode, boolean isPaySuccess) {
                // Only request code 501 is treated as a pay result; other codes are ignored.
                switch (requestCode) {
                    case 501:
                        payResultOperate(isPaySuccess);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayException(Throwable e) {
                connectFail();
            }

            @Override
            public void onPayFailed(int code, String msg) {
                // 支付失败提示
                LoadingDialog.dismissDialog();
                ToastUtil.show(getResources().getString(R.string.buy_fail), null);
                tvBuy.setClickable(true);
            }
        };

        mCheckPayInfoCallBack = new CheckPayInfoContract.IPayView() {
            @Override
            public void showPayInfo(PayInfo payInfo) {
                // Status 1 re-fetches the book so showBookInfo can open it; 0 and unknown statuses
                // stop loading and hand over to the activity's dialog; 2 and 3 leave the loading
                // dialog as it is.
                switch (payInfo.payStatus) {
                    case 0:
                        LoadingDialog.dismissDialog();
                        mActivity.showDialog();
                        break;
                    case 1:
                        // 支付成功后重新获取书籍信息
                        ToastUtil.show(getResources().getString(R.string.open_vip_pay_success), null);
                        mBookInfoPresenter.getBookInfo(mBookInfoBean.bookId);
                        break;
                    case 2:
                    case 3:
                        break;
                    default:
                        LoadingDialog.dismissDialog();
                        mActivity.showDialog();
                        break;
                }
            }

            @Override
            public void onShowPayInfoException(Throwable e) {
                LoadingDialog.dismissDialog();
                mOnErrorListener.onError();
            }

            @Override
            public void onShowPayInfoFailed(int code, String msg) {
                LoadingDialog.dismissDialog();
                mOnErrorListener.onError();
            }

            @Override
            public void onShowPayInfoFinish() {

            }
        };

        mBookInfoCallBack = new BookInfoContract.IView() {
            @Override
            public void showBookInfo(final BookInfoBean bookInfoBean) {
                YLLog.i(TAG, "bookInfoBean:" + bookInfoBean.toString());
                mBookInfoBean = bookInfoBean;
                jumpToLoading(bookInfoBean);
            }

            @Override
            public void onBookInfoException(Throwable e) {
                LoadingDialog.dismissDialog();
                mOnErrorListener.onError();
            }


            @Override
            public void onBookInfoFailed(int code, String msg) {
                LoadingDialog.dismissDialog();
                mOnErrorListener.onError();
            }

            @Override
            public void onBookInfoFinish() {

            }
        };

        mOrderCallback = new CreateOrderContract.IView() {
            @Override
            public void showCreateOrderInfo(CreateOrder createOrder) {
                mCreateOrder = createOrder;
                if (mCurrentPayChannel == 404) {
                    ToastUtil.show(getResources().getString(R.string.open_vip_pay_success), null);
                    mBookInfoPresenter.getBookInfo(mBookInfoBean.bookId);
                } else {
                    mPayPresenter.payOrder(mActivity, 0, mCurrentPayChannel, createOrder);
                }
            }

            @Override
            public void onCreateOrderException(Throwable e) {
                LoadingDialog.dismissDialog();
                ToastUtil.show(getResources().getString(R.string.buy_fail), null);
                tvBuy.setClickable(true);
            }

            @Override
            public void onCreateOrderFailed(int code, String msg) {
                LoadingDialog.dismissDialog();
                ToastUtil.show(getResources().getString(R.string.buy_fail), null);
                tvBuy.setClickable(true);
            }
        };

        mChapterPriceCallBack = new ChapterPriceContract.IView() {
            @Override
            public void showChapterPriceInfo(ChapterPriceBean chapterPriceBean) {
                LoadingDialog.dismissDialog();
                mChapterPriceBean = chapterPriceBean;
                // 章节价格
                tvPrice.setText(StringUtils.getBalance(chapterPriceBean.price,true));
                // 原价
                tvPriceOrignal.setText(StringUtils.getBalance(chapterPriceBean.totalAmount,true));
                if(chapterPriceBean.reduceAmount == 0 ){
                    // With no reduction, the original price is hidden; INVISIBLE keeps its layout
                    // space.
                    tvPriceOrignal.setVisibility(View.INVISIBLE);
                }
                // 如果是没有免费阅读被用完（免费阅读被用完isPay = 0）
                if(mBookInfoBean.isPay == 0){
                    final List<ChapterPriceBean.UsableRightsBean> usableRights = chapterPriceBean.usableRights;
                    if(usableRights!=null && usableRights.size()>0 && isFirst){
                        // 指定默认的小卡(阅读卷)
                        mUsableRightsBean = usableRights.get(0);
                        // 如果有可用的小卡或者阅读卷，那么默认选中小卡或者阅读卷
                        mCurrentSelect.setSelect(false);
                        // 就显示阅读卷
                        mCurrentSelect = mPsvCoupon;
                        mCurrentSelect.setSelect(true);
                        mCurrentPayChannel = 404;
                        mPsvCoupon.setTvName(mUsableRightsBean.rightsName);
                        mPsvCoupon.setVisibility(View.VISIBLE);
                        isFirst = false;
                        // The balance option is focused only when the balance covers the price,
                        // e.g. price 500 against avaBalance 400 leaves it unfocused.
                        if(chapterPriceBean.price > mBalanceInfoBean.avaBalance){
                            mPsvBalance.setIsFocus(false);
                        }else {
                            mPsvBalance.setIsFocus(true);
                        }
                    }else {
                       // On later loads with no coupon default, balance focus is only cleared when
                       // the price rises above the balance; it is not set again here.
                       if(chapterPriceBean.price > mBalanceInfoBean.avaBalance){
                            mPsvBalance.setIsFocus(false);
                       }else if(chapterPriceBean.price <= mBalanceInfoBean.avaBalance && isFirst){
                            // 余额足够时默认选中余额支付
                           mPsvBalance.setIsFocus(true);
                            mCurrentSelect.setSelect(false);
                            mCurrentSelect = mPsvBalance;
                            mCurrentSelect.setSelect(true);
                            mCurrentPayChannel = 0;
                            isFirst = false;
                        }
                    }
                    tvDown.setVisibility(GONE);
                    tvBuy.setVisibility(VISIBLE);
                }
                setAmount(chapterPriceBean.price);
            }

            @Override
            public void onChapterPriceException(Throwable e) {
                connectFail();
                mOnErrorListener.onError();
            }

            @Override
            public void onChapterPriceFailed(int code, String msg) {
                // Code 61019 sends the user to login and re-enables buying; any other code shows
                // the connection error. Both paths report the error to the listener.
                if (code == 61019) {
                    UserModel.getInstance().login(mActivity);
                    LoadingDialog.dismissDialog();
                    tvBuy.setClickable(true);
                } else {
                    connectFail();
                }
                mOnErrorListener.onError();
            }

            @Override
            public void onChapterPriceFinish() {

            }
        };

        mRechargeCallBack = new RechargeContract.IView() {
            @Override
            public void showRechargeInfo(List<RechargeBean> rechargeBeanList) {

            }

            @Override
            public void showBalanceInfo(BalanceInfoBean balanceInfoBean) {
                // Stored before the price request, which showChapterPriceInfo needs.
                mBalanceInfoBean = balanceInfoBean;
                setBalance(balanceInfoBean);
                // Chains the price request, so price data always arrives after the balance.
                mChapterPricePresenter.getChapterPriceInfo(mBookInfoBean.bookId, 0, RApplication.userID);
            }

            @Override
            public void onRechargeException(Throwable e) {
                connectFail();
                mOnErrorListener.onError();
            }

            @Override
            public void onRechargeFailed(int code, String msg) {
                if (code == 61019) {
                    UserModel.getInstance().login(mActivity);
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
                LoadingDialog.dismissDialog();
                tvBuy.setClickable(true);
                mOnErrorListener.onError();
            }
        };

        // Each presenter reports to the callback built above; the book rack presenter reports to
        // this view, which is why it implements BookRackListContract.IView.
        mPayPresenter = new PayPresenter(mPayCallBack);
        mCheckPayInfoPresenter = new CheckPayInfoPresenter(mCheckPayInfoCallBack);
        mBookInfoPresenter = new BookInfoPresenter(mBookInfoCallBack);
        mBookRackListPresenter = new BookRackListPresenter(mContext, this);
        mRechargePresenter = new RechargePresenter(mRechargeCallBack);
        mCreateOrderPresenter = new CreateOrderPresenter(mOrderCallback);
        mChapterPricePresenter = new ChapterPricePresenter(mChapterPriceCallBack);
    }
    /**
     * Attaches the click handlers; ViewOnClickListener exposes avertRepeatOnClick, which is
     * overridden here.
     */
    private void init(){

        tvCharge.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                goCharge();
            }
        });

        tvChargeDown.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                goCharge();
            }
        });

        tvBuy.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if(NetworkUtils.isConnected(RApplication.getApplication())){
                    // Buying is ignored until both balance and price have loaded and the price is
                    // positive.
                    if (TextUtils.isEmpty(tvBalance.getText()) || mChapterPriceBean == null || !(mChapterPriceBean.price > 0)) {
                        return;
                    }
                    if(mCurrentPayChannel == 0 || mCurrentPayChannel == 404){
                        // Balance payments of 2000 or more (20 yuan, since prices are in
                        // hundredths as shown in the confirm dialog) first need confirming. Coupon
                        // payments, and smaller balance payments, start after a 1500 ms delay with
                        // loading shown.
                        if(mChapterPriceBean.price >= 2000 && mCurrentPayChannel == 0){
                            if(mBookInfoBean!=null){
                                showConfirmDialog(mChapterPriceBean.price);
                            }
                        }else {
                            LoadingDialog.showDialog(mActivity, false);
                            UIUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pay();
                                }
                            },1500);
                        }
                    }else {
                        // WeChat and Alipay payments start at once.
                        LoadingDialog.showDialog(mActivity, false);
                        pay();
                    }
                }else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        tvDown.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Lets a book that is already paid (isPay 1) be opened without buying.
                jumpToLoading(mBookInfoBean);
            }
        });
    }

    /**
     * For one specific app package a balance top-up for the chapter price is requested, but only
     * once the price is known; every other package opens the VIP page.
     */
    private void goCharge(){
        if(NetworkUtils.isConnected(RApplication.getApplication())){
            if("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)){
                if (mChapterPriceBean != null && mChapterPriceBean.price > 0) {
                    mPayPresenter.requestBalanceRecharge(mActivity, mChapterPriceBean.price);
                }
            }else {
                ReaderJumpManager.jumpToOpenVIP(mActivity);
            }
        }else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    /**
     * Clearing clickability marks a purchase in progress; failure callbacks restore it.
     */
    private void pay(){
        createOrder(mBookInfoBean.bookId);
        tvBuy.setClickable(false);
    }

    /**
     * Skipped while a purchase is running (buy button not clickable). Otherwise it stores the book
     * and, after 500 ms, starts the balance request that begins the chain.
     */
    public void loadData(BookInfoBean bookInfoBean){
        //登录都点不了立即购买就先过滤起来
        if(tvBuy.isClickable()) {
            mBookInfoBean = bookInfoBean;
            LoadingDialog.showDialog(mActivity, false);
            // 延迟500毫秒后查询余额
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRechargePresenter.getBalanceInfo(1, RApplication.userID);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.psv_wechat_un_original) {
            mCurrentPayChannel = 2;
            psvSelect(view);
        } else if (id == R.id.psv_alipay_un_original) {
            mCurrentPayChannel = 1;
            psvSelect(view);
        } else if (id == R.id.psv_coupon_un_original) {
            mCurrentPayChannel = 404;
            psvSelect(view);
        } else if (id == R.id.psv_balance_un_original) {
            mCurrentPayChannel = 0;
            psvSelect(view);
        }
    }

    /**
     * Swaps the selected option; tapping the current one just keeps it selected. The amount is
     * refreshed only on a real change.
     */
    private void psvSelect(View view){
        // 如果已经为当前选项，则保持选中
        if (mCurrentSelect.equals(view)) {
            mCurrentSelect.setSelect(true);
        } else {
            // 恢复原来的选项
            mCurrentSelect.setSelect(false);
            // 设置当前选项
            mCurrentSelect = (PaywaySelectView) view;
            mCurrentSelect.setSelect(true);
            // The amount is updated only once the price has been loaded.
            if (mChapterPriceBean != null) {
                setAmount(mChapterPriceBean.price);
            }
        }
    }

    /**
     * A zero amount leaves the previous text and drawables in place; any other amount clears the
     * drawables and shows the formatted value.
     */
    private void setAmount(int balance){
        if(balance != 0){
            tvAmount.setCompoundDrawables(null, null, null, null);
            tvAmount.setText(StringUtils.getBalance(balance,true));
        }
    }
    /**
     * 设置支付金额
     */
    private void setModelAmount(int balance){
        if(balance != 0){
            tvAmount.setText(String.valueOf(balance));
        }
    }

    /**
     * Puts the book on the rack, reads it back from the local database, opens the reader for it,
     * then closes the loading dialog and the purchase activities.
     */
    private void jumpToLoading(final BookInfoBean bookInfoBean){
        final BookRackInfo bookRackInfo = ObjectUitls.bookInfoBean2BookRackInfo(bookInfoBean);
        mBookRackListPresenter.add(bookRackInfo,true);
        long userID = bookRackInfo.userId;
        long bookID = bookRackInfo.bookId;
        QueryBuilder<BookRackInfo> builder = new QueryBuilder<>(BookRackInfo.class).whereEquals
                ("userId", userID).whereAppendAnd().whereEquals("bookId", bookID);
        List<BookRackInfo> temp = RApplication.getInstance().getLiteOrm().query(builder);
        // Expects the query to return the row added just above for this user and book.
        BookInfo info = ObjectUitls.bookRackInfo2BookInfo(temp.get(0));
        // A TXT book reuses the open reader's pending chapter download when a reader instance
        // exists; other formats close any open reader before loading.
        if (info.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            if (FBReader.instance != null) {
                ReaderJumpManager.jumpToLoading(mActivity,info, FBReader.instance.mNeedDownloadChapter);
            }else {
                ReaderJumpManager.jumpToLoading(mActivity,info);
            }
        }else {
            if (FBReader.instance != null) {
              FBReader.instance.finish();
            }
            ReaderJumpManager.jumpToLoading(mActivity,info);
        }
        LoadingDialog.dismissDialog();
        if (BuyActivity.instance != null) {
            BuyActivity.instance.finish();
        }
        mActivity.finish();
    }

    /**
     * A book already paid (isPay 1) shows the download button instead of buy and disables the pay
     * options; otherwise the options become tappable.
     */
    private void setBalance(BalanceInfoBean balanceInfoBean){
        tvBalance.setText(StringUtils.getBalance(balanceInfoBean.avaBalance, true));
        if(mBookInfoBean.isPay == 1){
            tvBuy.setVisibility(GONE);
            tvDown.setVisibility(VISIBLE);
            setFocusState(false);
        }else {
            setFocusState(true);
        }
    }

    /**
     * When false, clears the current selection and unfocuses the balance, WeChat and Alipay
     * options. When true, attaches this view's onClick to all four options, so channels can only
     * be changed after this call.
     */
    private void setFocusState(boolean isNeedUnfocus){
            if(!isNeedUnfocus){
                mCurrentSelect.setSelect(false);
                mPsvBalance.setIsFocus(false);
                mPsvWechat.setWeChatIsFocus(false);
                mPsvAlipay.setAlipayIsFocus(false);
            }else {
                mPsvWechat.setOnClickListener(this);
                mPsvAlipay.setOnClickListener(this);
                mPsvCoupon.setOnClickListener(this);
                mPsvBalance.setOnClickListener(this);
            }
    }

    /**
     * Shared handling for network failures: stop loading, show the connection error and allow
     * buying again.
     */
    private void connectFail(){
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        tvBuy.setClickable(true);
    }

    /**
     * 支付的结果操作
     *
     * @param isPaySuccess true-支付成功，随后查询支付状态；false-支付失败
     */
    private void payResultOperate(boolean isPaySuccess) {
        if (isPaySuccess) {
            // 非余额支付成功时显示loading
            if(mCurrentPayChannel != 0){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.showDialog(mActivity, false);
                    }
                });
            }
            // After 2000 ms, looks up the pay status of the created order; the result arrives in
            // mCheckPayInfoCallBack.
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCreateOrder != null) {
                        mCheckPayInfoPresenter.checkPayInfo(Long.valueOf(mCreateOrder.orderNo));
                    }
                }
            },2000);
        } else {
            // 支付失败提示
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.buy_fail), null);
            tvBuy.setClickable(true);
        }
    }
    private void chargeResultOperate(boolean isPaySuccess){
        LoadingDialog.dismissDialog();
        if(isPaySuccess){
            ToastUtil.show(getResources().getString(R.string.recharge_success), null);
        }else {
            ToastUtil.show(getResources().getString(R.string.recharge_fail), null);
        }
    }

    /**
     * 创建订单
     *
     * @param bookID 书籍id
     */
    public void createOrder(long bookID) {
        OrderRequest request = new OrderRequest();
        request.itemId = bookID;
        request.itemType = 1;
        request.itemNum = 1;

        List<Coupons> coupons = null;
        if (mUsableRightsBean != null) {
            if(mCurrentPayChannel == 404) {
                Coupons coupon = new Coupons();
                coupon.couponId = mUsableRightsBean.userRightsId;
                coupon.couponSource = 1;
                coupons = new ArrayList<>();
                coupons.add(coupon);
            }
        }
        List<OrderRequest> requests = new ArrayList<>();
        requests.add(request);
        mCreateOrderPresenter.setCreateOrderInfo(requests, coupons, 0, "");
    }

    /**
     * Required by BookRackListContract.IView; this view does nothing with the list results.
     */
    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfoList) {

    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    /**
     * Delegates straight to the pay presenter with the hosting activity.
     */
    public void requestBuyMoyueCard(){
        mPayPresenter.requestBuyMoyueCard(mActivity);
    }

    /**
     * Asks the user to confirm a large balance payment. The amount is shown in yuan, e.g. 2500
     * becomes 25.0. The dialog can only be closed with its buttons.
     */
    private void showConfirmDialog(int balance){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View layout = mActivity.getLayoutInflater().inflate(R.layout.book_progress_choice_dialog , null);
        builder.setView(layout);
        TextView titleText = (TextView) layout.findViewById(R.id.title_text);

        float mBalance = balance/100.0F;
        titleText.setText(mActivity.getString(R.string.confirm_tip)+ mBalance + mActivity.getString(R.string.Yuan));

        TextView buttonComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        buttonComfirm.setText(mActivity.getString(R.string.confirm));

        TextView buttonCancle = (TextView)layout.findViewById(R.id.dialog_cancle);
        buttonCancle.setText(mActivity.getString(R.string.cancel));

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // Raises the bottom-anchored dialog by a tenth of the screen height.
        lp.y= screenHeight/10;

        dialogWindow.setAttributes(lp);
        dialog.show();

        buttonComfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming follows the same delayed pay path as a small balance payment, then
                // closes the dialog.
                LoadingDialog.showDialog(mActivity, false);
                UIUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pay();
                    }
                },1500);
                dialog.dismiss();
            }
        });

        buttonCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
