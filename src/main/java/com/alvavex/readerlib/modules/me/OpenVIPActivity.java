/*
 * A recharge screen lets the user pick one of four amount options and WeChat or Alipay, then start
 * a payment. On each resume it shows a loading dialog, asks RechargePresenter for the balance at
 * once and for the recharge list one second later. The IView callbacks then fill the option views,
 * tag each with its RechargeBean and show the balance. Clicks go through onClick, which keeps
 * exactly one amount option and one pay way selected. The pay button reads the selected option's
 * tag and hands it to PayPresenter; failures come back through the PayContract callbacks or
 * through a WxPayEvent received from EventBus between onStart and onStop.
 */
package com.alvavex.readerlib.modules.me;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.event.WxPayEvent;
import com.alvavex.readerlib.httprequest.payoperate.PayOperatePresenter;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargeContract;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargePresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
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
 * OpenVIPActivity.java : Me-开通VIP页面
 */

public class OpenVIPActivity extends RBaseActivity implements View.OnClickListener,
        PayContract.IView,
        RechargeContract.IView {

    /**
     * Log tag used when a WeChat pay event arrives.
     */
    private static final String TAG = OpenVIPActivity.class.getName();

    /**
     * 充值金额选项
     */
    private PaywayValueView mPvvBuyFir;
    private PaywayValueView mPvvBuySec;
    private PaywayValueView mPvvBuyThr;
    private PaywayValueView mPvvBuyFour;

    /**
     * 微信、支付宝、鹅币的view
     */
    private PaywaySelectView mPSVWechat;
    private PaywaySelectView mPSVAlipay;
    private PaywaySelectView mPSVBalance;

    /**
     * Selected amount option; its tag holds the RechargeBean that the pay button sends, and it
     * starts as the first option in init.
     */
    private PaywayValueView mCurrentPriceCheck;

    /**
     * Selected pay way view; only the WeChat and Alipay views are wired to change it.
     */
    private PaywaySelectView mCurrentPaySelect;

    /**
     * 选中条目的金额
     */
    private TextView mTvAmount;
    /**
     * 开通vip的余额
     */
    private TextView mTvBalance;
    /**
     * 开通vip的充值记录查询按钮
     */
    private TextView mRechargeRecord;

    private PayPresenter mPayPresenter;

    private RelativeLayout payVipLayout;

    /**
     * 充值表presenter
     */
    private RechargePresenter mRechargePresenter;

    /**
     * Pay way code passed to launchPay: 2 for WeChat, 1 for Alipay. Being static it is shared by
     * every instance of this screen, and init sets it back to 2.
     */
    private static int CURRENTPAYWAY;


    /**
     * Index i here receives entry i of the recharge list in showRechargeInfo, so the order of the
     * adds in configViews decides which bean lands on which view.
     */
    private List<PaywayValueView> mListPayValues = new ArrayList<>();
    private TextView mBack;
    private TextView mTvTitle;
    private PayOperatePresenter mPayOperatePresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        //隐藏标题栏
        getSupportActionBar().hide();
        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_open_vip;
    }

    @Override
    protected void configViews() {
        mPvvBuyFir = (PaywayValueView) findViewById(R.id.pvv_buy_fir);
        mPvvBuySec = (PaywayValueView) findViewById(R.id.pvv_buy_sec);
        mPvvBuyThr = (PaywayValueView) findViewById(R.id.pvv_buy_thr);
        mPvvBuyFour = (PaywayValueView) findViewById(R.id.pvv_buy_four);
        mPSVWechat = (PaywaySelectView) findViewById(R.id.psv_wechat);
        mPSVAlipay = (PaywaySelectView) findViewById(R.id.psv_alipay);

        mPvvBuyFir.setIsNeedModel(false);
        mPvvBuySec.setIsNeedModel(false);
        mPvvBuyThr.setIsNeedModel(false);
        mPvvBuyFour.setIsNeedModel(false);

        mTvAmount = (TextView) findViewById(R.id.tv_payway_amount);
        mTvBalance = (TextView) findViewById(R.id.tv_vip_account_balance);
        mRechargeRecord = (TextView) findViewById(R.id.tv_recharge_record);
        mBack = (TextView) findViewById(R.id.base_title_back);
        mTvTitle = (TextView) findViewById(R.id.base_title_name);

        payVipLayout = (RelativeLayout) findViewById(R.id.payVipLayout);
        // Both presenters take this screen as their view, so their results come back through the
        // IView methods below.
        mPayPresenter = new PayPresenter(this);
        mRechargePresenter = new RechargePresenter(this);
        mListPayValues.add(mPvvBuyFir);
        mListPayValues.add(mPvvBuySec);
        mListPayValues.add(mPvvBuyThr);
        mListPayValues.add(mPvvBuyFour);
    }


    @Override
    protected void init() {
        mPSVWechat.setOnClickListener(this);
        mPSVAlipay.setOnClickListener(this);
        mRechargeRecord.setOnClickListener(this);
        mTvBalance.setOnClickListener(this);
        payVipLayout.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // The tag stays null until showRechargeInfo has filled this option, so a tap
                    // before the list arrives starts no payment.
                    RechargeBean recharge = (RechargeBean) mCurrentPriceCheck.getTag();
                    if (null != recharge) {
                        // A negative bonus is taken off the amount, for example amount 3000 and
                        // giveAmount -500 send 2500; the change is made on the tagged bean itself.
                        if (recharge.giveAmount < 0) {
                            recharge.amount += recharge.giveAmount;
                        }
                        mPayPresenter.launchPay(OpenVIPActivity.this, recharge.amount, 1, CURRENTPAYWAY, recharge.activityId, 1);
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });
        //首次进入默认选择第一个
        mCurrentPriceCheck = mPvvBuyFir;
        mCurrentPaySelect = mPSVWechat;

        mCurrentPriceCheck.setChecked(true);
        mCurrentPaySelect.setSelect(true);

        //首次默认微信支付
        CURRENTPAYWAY = 2;
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void loadData() {
        mTvTitle.setText(R.string.user_my_wallet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is dismissed by showRechargeInfo or by the recharge failure callbacks; the
        // balance result leaves it open.
        LoadingDialog.showDialog(this, false);
        // The list is requested 1000 ms after resume, while the balance request on the next line
        // goes out at once; both repeat on every resume.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRechargePresenter.getRechargeInfo();
            }
        }, 1000);
        mRechargePresenter.getBalanceInfo(1, RApplication.userID);

    }


    /**
     * 充值选择item全部隐藏
     */
    private void reset() {
        for (int i = 0; i < mListPayValues.size(); i++) {
            mListPayValues.get(i).setVisibility(View.INVISIBLE);
        }
        mTvBalance.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Amount options reach this method only after setPrice has given them this listener.
        int id = v.getId();
        if (id == R.id.pvv_buy_fir) {
            //单选一个选择另一个肯定不选
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_sec) {
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_thr) {
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_four) {
            pvvCheck(v);
        } else if (id == R.id.psv_wechat) {
            // The pay way code is set before the views are toggled, so it matches the view that
            // ends up selected.
            CURRENTPAYWAY = 2;
            psvSelect(v);
        } else if (id == R.id.psv_alipay) {
            CURRENTPAYWAY = 1;
            psvSelect(v);
        } else if (id == R.id.tv_recharge_record) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                // A user id of 0 is treated as not logged in.
                if (RApplication.userID == 0) {
                    ToastUtil.show("请先登录", null);
                } else {
                    ReaderJumpManager.jumpToVerticalExplainActivity(this);
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            }
        }
    }

    private void pvvCheck(View v) {
        // Tapping the option that is already checked keeps it checked instead of clearing it, so
        // one option always stays selected.
        if (mCurrentPriceCheck.equals(v)) {
            mCurrentPriceCheck.setChecked(true);
        } else {
            mCurrentPriceCheck.setChecked(false);
            mCurrentPriceCheck = (PaywayValueView) v;
            RechargeBean recharge = (RechargeBean) mCurrentPriceCheck.getTag();
            // With no tag yet, the amount text keeps its old value.
            if (recharge != null) {
                mTvAmount.setText(StringUtils.getBalance(recharge.amount, true));
            }
            mCurrentPriceCheck.setChecked(true);
        }
    }

    private void psvSelect(View v) {
        if (mCurrentPaySelect.equals(v)) {
            mCurrentPaySelect.setSelect(true);
        } else {
            mCurrentPaySelect.setSelect(false);
            mCurrentPaySelect = (PaywaySelectView) v;
            mCurrentPaySelect.setSelect(true);
        }
    }

    @Override
    public void showPayResult(boolean isSuccess) {
        // Only failure is handled here: it closes the loading dialog and shows a toast. Success
        // changes nothing on this screen.
        if (!isSuccess) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.recharge_fail), null);
        }
    }

    @Override
    public void showYOTAPayResult(int oldPayMethod, boolean isSuccess) {

    }

    @Override
    public void onPayException(Throwable e) {
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
    }

    @Override
    public void onPayFailed(int resultCode, String errorMsg) {
        ToastUtil.show(getResources().getString(R.string.recharge_fail), null);
    }

    @Override
    public void showRechargeInfo(List<RechargeBean> rechargeList) {
        // Bounded by both sizes: beans past the fourth are ignored, and with fewer beans, say
        // three, the fourth view gets no tag and no click listener.
        for (int i = 0; i < rechargeList.size() && i < mListPayValues.size(); i++) {
            RechargeBean recharge = rechargeList.get(i);
            setPrice(mListPayValues.get(i), recharge);
        }
        // Updates the amount text for whichever option is still selected, which after the first
        // load is the first option.
        if (mCurrentPriceCheck.getTag() != null) {
            RechargeBean mCurrentRech = (RechargeBean) mCurrentPriceCheck.getTag();
            mTvAmount.setText(StringUtils.getBalance(mCurrentRech.amount, true));
        }
        LoadingDialog.dismissDialog();
    }

    @Override
    public void showBalanceInfo(BalanceInfoBean balanceInfoBean) {
        // The balance view becomes visible only once this result arrives.
        mTvBalance.setText(StringUtils.getBalance(balanceInfoBean.avaBalance, true));
        mTvBalance.setVisibility(View.VISIBLE);
    }

    /**
     * 当获取充值信息时失败的回调，直接关闭页面
     */
    @Override
    public void onRechargeException(Throwable e) {
        // Without the recharge options the screen cannot be used, so it shows an error and closes.
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        finish();
    }

    @Override
    public void onRechargeFailed(int resultCode, String errorMsg) {
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        finish();
    }


    private void setPrice(PaywayValueView pvv, RechargeBean rech) {
        if (rech != null) {
            pvv.setTag(rech);
            // A bonus of zero or less shows only the price; a positive bonus adds a second line
            // with the bonus amount. Both lines are formatted with getBalance(false) plus the yuan
            // string.
            if (0 >= rech.giveAmount) {
                //金额显示
                pvv.setPrice(StringUtils.getBalance(rech.amount, false) + getString(R.string.yuan), null);
            } else {
                //金额显示+赠送
                pvv.setPrice(StringUtils.getBalance(rech.amount, false) + getString(R.string.yuan),
                        getString(R.string.openvip_zengsong) + StringUtils.getBalance(rech.giveAmount, false) + getString(R.string.yuan));
            }
            //为选项设置点击监听
            pvv.setOnClickListener(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still showing when the screen is destroyed.
        LoadingDialog.dismissDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means WxPayEvents posted while the screen
        // is stopped are not delivered to it.
        EventBus.getDefault().register(OpenVIPActivity.this); //注册事件
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(OpenVIPActivity.this);  //注销事件
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayEvent(WxPayEvent wxPayEvent) {
        YLLog.d(TAG, "支付结果：" + wxPayEvent.payResult);
        showPayResult(wxPayEvent.payResult);
    }
}
