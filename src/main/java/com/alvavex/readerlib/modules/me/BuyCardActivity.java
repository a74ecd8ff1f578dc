/*
 * Lets the user buy a borrowing card: loads the card list, the account balance and the user's
 * current validity date, then creates an order and pays through balance, Alipay or WeChat. On each
 * resume a loading dialog opens, the card list is requested after a 1000 ms delay, and its
 * callback selects the first card and requests the balance. The balance callback picks the pay
 * channel and closes the dialog. `mReadCard`, `orderRequests`, `mCurrentPayChannel` and
 * `avaBalance` are shared state that the click handlers, the presenter callbacks and the EventBus
 * handler read and write. Pressing the pay layout sends `orderRequests` to the create-order
 * presenter, whose success callback starts payment with the current channel.
 */
package com.alvavex.readerlib.modules.me;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.CreateOrder;
import com.alvavex.readerlib.bean.OrderRequest;
import com.alvavex.readerlib.bean.ReadCard;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.event.WxPayEvent;
import com.alvavex.readerlib.httprequest.ReadCard.ReadCardContract;
import com.alvavex.readerlib.httprequest.ReadCard.ReadCardPresenter;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderContract;
import com.alvavex.readerlib.httprequest.createorder.CreateOrderPresenter;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargeContract;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargePresenter;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.alvavex.readerlib.view.PaywaySelectView;
import com.alvavex.readerlib.view.PaywayValueView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买借阅卡的
 */

public class BuyCardActivity extends RBaseActivity implements View.OnClickListener {
    private TextView mValidDate;
    private PaywaySelectView mPsvBalance;
    private PaywaySelectView mPsvAlipay;
    private PaywaySelectView mPsvWechat;
    private PaywayValueView mPvvBuyFir;
    private PaywayValueView mPvvBuySec;
    private PaywayValueView mPvvBuyThr;
    private PaywayValueView mPvvBuyFou;
    private TextView mGoRecharge;
    private TextView mTvPayWayAmount;
    private TextView mVipBalence;
    private ReadCardPresenter mReadCardPresenter;
    /**
     * Card currently chosen through `pvvBuy`; it stays null until the first card click after the
     * list loads, and `showBalanceInfo` reads its price without a null check.
     */
    private ReadCard mReadCard;
    /**
     * List as returned by the read-card presenter; `pvvBuy` indexes it by the clicked view's
     * position, 0 to 3.
     */
    private List<ReadCard> mReadCards;
    private List<PaywayValueView> paywayValueViews;
    private TextView tvBack;
    private TextView tvName;
    private LinearLayout mLlValidDate;
    private PayPresenter mPayPresenter;
    private CreateOrderPresenter mCreateOrderPresenter;
    private RelativeLayout payVipLayout;
    /**
     * Holds exactly one request after each `createOrder` call, because that method clears the list
     * before adding; it is what the pay button sends.
     */
    private List<OrderRequest> orderRequests = new ArrayList<>();
    // 0: 余额, 1: 支付宝, 2: 微信
    private int mCurrentPayChannel;
    private UserAboutInfoPresenter mUserAboutInfoPresenter;
    private RechargePresenter mRechargePresenter;
    /**
     * -1 means the balance has not arrived yet, and `pvvBuy` then leaves the pay channel alone;
     * otherwise it holds the amount compared with card prices, in the same unit.
     */
    private int avaBalance = -1;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_buy_card;
    }

    @Override
    protected void configViews() {
        mGoRecharge = (TextView) findViewById(R.id.go_recharge);
        mTvPayWayAmount = (TextView) findViewById(R.id.tv_payway_amount);
        mPsvBalance = (PaywaySelectView) findViewById(R.id.psv_balance);
        mPsvAlipay = (PaywaySelectView) findViewById(R.id.psv_alipay);
        mPsvWechat = (PaywaySelectView) findViewById(R.id.psv_wechat);
        mPvvBuyFou = (PaywayValueView) findViewById(R.id.pvv_buy_four);
        mPvvBuyThr = (PaywayValueView) findViewById(R.id.pvv_buy_thr);
        mPvvBuySec = (PaywayValueView) findViewById(R.id.pvv_buy_sec);
        mPvvBuyFir = (PaywayValueView) findViewById(R.id.pvv_buy_fir);
        mPvvBuyFir.setIsNeedModel(false);
        mPvvBuySec.setIsNeedModel(false);
        mPvvBuyThr.setIsNeedModel(false);
        mPvvBuyFou.setIsNeedModel(false);
        mValidDate = (TextView) findViewById(R.id.valid_date);
        mVipBalence = (TextView) findViewById(R.id.tv_vip_balence);
        tvBack = (TextView) findViewById(R.id.base_title_back);
        tvName = (TextView) findViewById(R.id.base_title_name);
        mLlValidDate = (LinearLayout) findViewById(R.id.ll_valid_date);
        payVipLayout = (RelativeLayout) findViewById(R.id.payVipLayout);
    }


    /**
     * Presenters and listeners are wired here, so card, balance and pay callbacks all route back
     * into this activity's anonymous views below.
     */
    @Override
    protected void init() {
        mReadCardPresenter = new ReadCardPresenter(mReadCardView);
        mPayPresenter = new PayPresenter(mPayView);
        mCreateOrderPresenter = new CreateOrderPresenter(mCreateOrderView);
        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mUserAboutCallBack);
        mRechargePresenter = new RechargePresenter(mRechargeCallBack);
        paywayValueViews = new ArrayList<>();
        // The list order defines the index that `pvvBuy` passes to `mReadCards.get`, so view
        // position and card position must line up.
        paywayValueViews.add(0, mPvvBuyFir);
        paywayValueViews.add(1, mPvvBuySec);
        paywayValueViews.add(2, mPvvBuyThr);
        paywayValueViews.add(3, mPvvBuyFou);//这里是目前只能够设置4张借阅卡，当超过了4张，就需要在进行额外的处理了
        tvBack.setOnClickListener(this);
        mPvvBuyFir.setOnClickListener(this);
        mPvvBuySec.setOnClickListener(this);
        mPvvBuyThr.setOnClickListener(this);
        mPvvBuyFou.setOnClickListener(this);
        // Hidden until `showReadCardList` sees more than three cards.
        mPvvBuyFou.setVisibility(View.INVISIBLE);
        mPsvWechat.setOnClickListener(this);
        mPsvAlipay.setOnClickListener(this);
        mPsvBalance.setOnClickListener(this);
        mGoRecharge.setOnClickListener(this);
        payVipLayout.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // Only balance payments of at least 2000 (price is in fen, so 20.00 yuan and
                    // up) go through the confirmation dialog; e.g. price 1999 on balance, or any
                    // price on Alipay or WeChat, creates the order at once.
                    if (mCurrentPayChannel == 0) {
                        if (mReadCard.price >= 2000) {//单位分
                            showConfirmDialog(mReadCard.price);
                        } else {
                            mCreateOrderPresenter.setCreateOrderInfo(orderRequests, null, 0L, "");
                        }
                    } else {
                        mCreateOrderPresenter.setCreateOrderInfo(orderRequests, null, 0L, "");
                    }

                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        //默认支付方式为微信支付
        mCurrentPayChannel = 2;
        mPsvWechat.setSelect(true);
    }

    @Override
    protected void loadData() {
        tvName.setText(R.string.buy_card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog stays up until `showBalanceInfo` or `connectFail` dismisses it, so a failure
        // in the read-card or balance request always clears it.
        LoadingDialog.showDialog(this, false);
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mReadCardPresenter.getReadCard();
            }
        }, 1000);
        // Runs right away, in parallel with the delayed card request; its result only touches the
        // validity date row.
        mUserAboutInfoPresenter.getUserAbout();

    }


    /**
     * 用来做消失
     */
    private void reset() {
        for (int i = 0; i < paywayValueViews.size(); i++) {
            paywayValueViews.get(i).setVisibility(View.INVISIBLE);
        }
        mValidDate.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.base_title_back) {
            finish();

        } else if (i == R.id.pvv_buy_fir) {
            pvvBuy(0);

        } else if (i == R.id.pvv_buy_sec) {
            pvvBuy(1);

        } else if (i == R.id.pvv_buy_thr) {
            pvvBuy(2);

        } else if (i == R.id.pvv_buy_four) {
            pvvBuy(3);

        } else if (i == R.id.psv_wechat) {
            // Each channel click sets the channel, marks only that selector and refreshes the
            // amount; `setAmount` ignores a null card, so clicking before the list loads is
            // harmless.
            mCurrentPayChannel = 2;
            mPsvWechat.setSelect(true);
            mPsvAlipay.setSelect(false);
            mPsvBalance.setSelect(false);
            setAmount(mReadCard);

        } else if (i == R.id.psv_alipay) {
            mCurrentPayChannel = 1;
            mPsvWechat.setSelect(false);
            mPsvAlipay.setSelect(true);
            mPsvBalance.setSelect(false);
            setAmount(mReadCard);

        } else if (i == R.id.psv_balance) {
            mCurrentPayChannel = 0;
            mPsvWechat.setSelect(false);
            mPsvAlipay.setSelect(false);
            mPsvBalance.setSelect(true);
            setAmount(mReadCard);

        } else if (i == R.id.go_recharge) {
            ReaderJumpManager.jumpToOpenVIP(BuyCardActivity.this);
        }

    }

    /**
     * Checks only the clicked card view, stores the matching card, picks a channel when the
     * balance is known, and rebuilds the single order request.
     */
    private void pvvBuy(int index) {
        for (PaywayValueView p : paywayValueViews) {
            p.setChecked(false);
        }

        paywayValueViews.get(index).setChecked(true);
        if (mReadCards != null && !mReadCards.isEmpty() && mReadCards.size() > 0) {
            mReadCard = mReadCards.get(index);
            //实现判断目前的用户的账户里面的余额是否足够支付
            if (avaBalance >= 0) {
                // Balance below the price disables the balance option and falls back to WeChat;
                // e.g. balance 1500 against price 2000 selects channel 2, balance 2000 selects
                // channel 0.
                if (avaBalance < mReadCard.price) {
                    mPsvBalance.setIsFocus(false);
                    mCurrentPayChannel = 2;
                    mPsvWechat.setSelect(true);
                    mPsvBalance.setSelect(false);
                } else {
                    mPsvBalance.setIsFocus(true);
                    mCurrentPayChannel = 0;
                    mPsvWechat.setSelect(false);
                    mPsvBalance.setSelect(true);
                }
            }

            setAmount(mReadCard);
            createOrder(mReadCard);
        }
    }

    private void setAmount(ReadCard mReadCard) {
        if (mReadCard != null) {
            // Drawables are cleared before the price text is shown.
            mTvPayWayAmount.setCompoundDrawables(null, null, null, null);
            mTvPayWayAmount.setText(StringUtils.getBalance(mReadCard.price, true));
        }
    }

    /**
     * Builds one order line for the card's `rightsId` with quantity 1 and replaces any earlier
     * line, so switching cards never accumulates items.
     */
    private void createOrder(ReadCard readCard) {
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.itemId = readCard.rightsId;
        orderRequest.itemType = 4;
        orderRequest.itemNum = 1;
        orderRequests.clear();
        orderRequests.add(orderRequest);
    }

    private void setAlphaAnimation(ViewGroup viewgroup) {
        viewgroup.setVisibility(View.VISIBLE);
        viewgroup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

    }

    /**
     * Any failure loading cards or balance ends the screen instead of leaving a half-filled form.
     */
    private void connectFail() {
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        LoadingDialog.dismissDialog();
        finish();
    }


    /**
     * Registered between onStart and onStop so `onWxPayEvent` only runs while the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //注册eventbus
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        //注销eventbus
        EventBus.getDefault().unregister(this);

    }

    private ReadCardContract.IView mReadCardView = new ReadCardContract.IView() {
        @Override
        public void showReadCardList(List<ReadCard> readCards) {
            mReadCards = readCards;
            if (readCards != null && readCards.size() > 0) {
                // Cards 0–2 are written unconditionally once the list is non-empty; the fourth
                // view is filled only when a fourth card exists.
                mPvvBuyFir.setPrice(readCards.get(0).rightsName,readCards.get(0).presentDesc);
                mPvvBuySec.setPrice(readCards.get(1).rightsName,readCards.get(1).presentDesc);
                mPvvBuyThr.setPrice(readCards.get(2).rightsName,readCards.get(2).presentDesc);
                if (readCards.size() > 3) {
                    mPvvBuyFou.setVisibility(View.VISIBLE);
                    mPvvBuyFou.setPrice(readCards.get(3).rightsName,readCards.get(3).presentDesc);
                }


            }

            // The synthetic click goes through `onClick` to `pvvBuy(0)`, which selects the first
            // card and builds its order before the balance is requested.
            mPvvBuyFir.performClick();
            mRechargePresenter.getBalanceInfo(1, RApplication.userID);

        }

        @Override
        public void onReadCardFinish() {

        }

        @Override
        public void onReadCardException(Throwable e) {
            connectFail();
        }

        @Override
        public void onReadCardFailed(int code, String msg) {
            connectFail();
        }
    };

    private PayContract.IView mPayView = new PayContract.IView() {

        @Override
        public void showPayResult(boolean isSuccess) {
            if (isSuccess) {
                ToastUtil.show(getResources().getString(R.string.open_vip_pay_success), null);
                finish();
            } else {
                ToastUtil.show(getResources().getString(R.string.buy_fail), null);
            }
        }

        @Override
        public void showYOTAPayResult(int code, boolean isSuccess) {

        }

        @Override
        public void onPayException(Throwable e) {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }

        @Override
        public void onPayFailed(int code, String msg) {
            ToastUtil.show(getResources().getString(R.string.buy_fail), null);
        }
    };

    private CreateOrderContract.IView mCreateOrderView = new CreateOrderContract.IView() {

        @Override
        public void showCreateOrderInfo(CreateOrder createOrderResult) {
            // The channel is read when the order result arrives, not when the pay button was
            // pressed, so a channel change in between affects the payment.
            mPayPresenter.payOrder(BuyCardActivity.this, 0, mCurrentPayChannel, createOrderResult);
        }

        @Override
        public void onCreateOrderException(Throwable e) {
            ToastUtil.show(getString(R.string.create_order_fail), null);
        }

        @Override
        public void onCreateOrderFailed(int code, String msg) {
            ToastUtil.show(getString(R.string.create_order_fail), null);
        }
    };
    private UserAboutInfoContract.IView mUserAboutCallBack = new UserAboutInfoContract.IView() {

        @Override
        public void showUserAbout(UserAboutInfo userAboutInfo) {
            // The date row is shown only for a nonzero time later than now in epoch milliseconds;
            // an expired or zero time leaves the row as laid out.
            if (userAboutInfo.lastValidTime_0 != 0) {
                if (userAboutInfo.lastValidTime_0 > System.currentTimeMillis()) {
                    mLlValidDate.setVisibility(View.VISIBLE);
                    mValidDate.setText(TimeUtils.getTimeofDate(userAboutInfo.lastValidTime_0));
                    mValidDate.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onUserAboutFinish() {

        }

        @Override
        public void onUserAboutException(Throwable e) {

        }

        @Override
        public void onUserAboutFailed(int code, String msg) {

        }
    };
    private RechargeContract.IView mRechargeCallBack = new RechargeContract.IView() {
        @Override
        public void showRechargeInfo(List<RechargeBean> rechargeBeans) {

        }

        @Override
        public void showBalanceInfo(BalanceInfoBean balanceInfoBean) {
            // These clicks run while `avaBalance` is still unset, so `pvvBuy` skips its balance
            // check; the channel is then chosen below from the freshly stored balance.
            mPsvWechat.performClick();
            mPvvBuyFir.performClick();
            avaBalance = balanceInfoBean.avaBalance;
            // Same rule as in `pvvBuy`: a balance lower than the first card's price keeps WeChat,
            // otherwise balance payment is preselected.
            if (balanceInfoBean.avaBalance < mReadCard.price) {
                mPsvBalance.setIsFocus(false);
                mCurrentPayChannel = 2;
                mPsvWechat.setSelect(true);

            } else {
                mPsvBalance.setIsFocus(true);
                mCurrentPayChannel = 0;
                mPsvBalance.setSelect(true);
                mPsvWechat.setSelect(false);

            }
            LoadingDialog.dismissDialog();
        }

        @Override
        public void onRechargeException(Throwable e) {
            connectFail();
        }

        @Override
        public void onRechargeFailed(int code, String msg) {
            connectFail();
        }
    };

    /**
     * WeChat results arrive through EventBus on the main thread and reuse the same success or
     * failure handling as the pay presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WxPayEvent wxPayEvent) {
        mPayView.showPayResult(wxPayEvent.payResult);
    }


    /**
     * Asks the user to confirm a balance payment; `price` is in fen and is shown in yuan.
     */
    private void showConfirmDialog(final int price) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.book_progress_choice_dialog, null);
        builder.setView(layout);
        TextView tvTitle = layout.findViewById(R.id.title_text);
        // Converts fen to yuan, e.g. 2500 becomes 25.0 in the title.
        float priceF = price / 100.0f;
        tvTitle.setText(getString(R.string.confirm_tip) + priceF + getString(R.string.Yuan));

        TextView tvComfirm = layout.findViewById(R.id.dialog_comfirm);
        tvComfirm.setText(getString(R.string.confirm));
        TextView tvCancle = layout.findViewById(R.id.dialog_cancle);
        tvCancle.setText(getString(R.string.cancel));
        final AlertDialog dialog = builder.create();
        // Neither back nor an outside touch closes it, so the user must pick confirm or cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // Lifts the bottom-aligned dialog by a tenth of the screen height, e.g. 192 px on a 1920
        // px screen.
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();


        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm sends the current `orderRequests`, the same call the pay button makes
                // for unconfirmed payments.
                mCreateOrderPresenter.setCreateOrderInfo(orderRequests, null, 0L, "");
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
