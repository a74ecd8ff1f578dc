/*
 * Shows a bottom popup, half the screen high, where the user picks one of three PaywaySelectView
 * options and taps a pay button for the amount passed to show. Taps on the selectors move a single
 * highlight and set the static CURRENTPAYWAY code. The pay button hands that code to a
 * PayPresenter, which reports back through the PayContract.IView callbacks here. show dims the
 * host activity window and onDismiss restores it, so any dismissal, including the one in
 * showPayResult, undoes the dimming.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.util.ToastUtil;

public class PaywayPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener, PayContract.IView {


    private View rootView;

    private PaywaySelectView mPSVWechat;
    private PaywaySelectView mPSVAlipay;
    private PaywaySelectView mPSVBalance;

    //直接点的时候
    private TextView mTvPay;

    private PaywaySelectView mCurrentSelect;

    private PayPresenter mPayPresenter;

    /**
     * Half the screen height, read once per instance; it serves both as the popup height and as
     * the vertical offset passed to showAtLocation.
     */
    private final int  screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication()) / 2;
    private TextView mTvAmount;

    /**
     * Static, so it is shared by all instances; each new popup resets it to 2 in initView, in step
     * with the initial highlight on mPSVWechat.
     */
    private static int CURRENTPAYWAY;
    private Activity mActivity;

    public PaywayPopupWindow(Activity activity) {
        super(activity);
        // The check runs after the super call; every later step uses mActivity for inflation,
        // window attributes and strings, so a null activity is rejected here.
        if (activity == null) {
            throw new IllegalArgumentException("PaywayPopupWindow构造方法activity参数不能为空！");
        }
        mActivity = activity;

        initView();


    }

    private void initView() {
        // The throwaway RelativeLayout parent lets the layout root's params resolve, while
        // attachToRoot false leaves the view unattached so setContentView can own it.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.popups_payway, new RelativeLayout(mActivity), false);
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(screenHeight);
        setOutsideTouchable(true);
        // On some platform versions outside taps dismiss a PopupWindow only when a background
        // drawable is set; an empty ColorDrawable meets that without adding a visible colour.
        setBackgroundDrawable(new ColorDrawable());

        mPSVWechat = (PaywaySelectView) rootView.findViewById(R.id.psv_wechat_pop);
        mPSVAlipay = (PaywaySelectView) rootView.findViewById(R.id.psv_alipay_pop);
        mPSVBalance = (PaywaySelectView) rootView.findViewById(R.id.psv_balance_pop);

        mTvPay = (TextView) rootView.findViewById(R.id.tv_pop_pay);

        mTvAmount = (TextView) rootView.findViewById(R.id.tv_amount_un_pop);

        // From here on, mCurrentSelect points at the one highlighted selector, and psvSelect keeps
        // it that way.
        mCurrentSelect = mPSVWechat;
        mCurrentSelect.setSelect(true);

        mPayPresenter = new PayPresenter(this);

        // 2 = WeChat pay
        CURRENTPAYWAY = 2;
        // Registering click listeners also makes the selectors clickable, which
        // PaywaySelectView.setSelect checks when it picks the deselected icon.
        initListener();

    }

    private void initListener() {
        mPSVWechat.setOnClickListener(this);
        mPSVAlipay.setOnClickListener(this);
        mPSVBalance.setOnClickListener(this);

        mTvPay.setOnClickListener(this);

        setOnDismissListener(this);
    }

    public void show(String price) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // Dims the whole activity window to half opacity behind the popup; onDismiss sets it back
        // to 1.
        params.alpha = 0.5f;
        mActivity.getWindow().setAttributes(params);

        mTvAmount.setText(price);

        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, -screenHeight);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.psv_wechat_pop) {
            CURRENTPAYWAY = 2;
            psvSelect(v);
        } else if (id == R.id.psv_alipay_pop) {
            // 1 = Alipay
            CURRENTPAYWAY = 1;
            psvSelect(v);
        } else if (id == R.id.psv_balance_pop) {
            psvSelect(v);
        } else if (id == R.id.tv_pop_pay) {
            // Starts payment with the current way code; the remaining arguments are fixed here,
            // and the outcome arrives through showPayResult, onPayFailed or onPayException.
            mPayPresenter.launchPay(mActivity, 1, 0, CURRENTPAYWAY, 3001703131919000000L, 1);
        }

    }

    private void psvSelect(View v) {
        // Tapping the highlighted option again keeps it selected instead of toggling it off;
        // tapping another clears the old one first, so at most one stays selected. v is cast, so
        // only PaywaySelectView instances may be passed.
        if (mCurrentSelect.equals(v)) {
            mCurrentSelect.setSelect(true);
        } else {
            mCurrentSelect.setSelect(false);
            mCurrentSelect = (PaywaySelectView) v;
            mCurrentSelect.setSelect(true);
        }
    }

    @Override
    public void showPayResult(boolean success) {
        ToastUtil.show(mActivity.getString(success ? R.string.open_vip_pay_success : R.string.buy_fail), null);
        // dismiss fires onDismiss, which restores the window alpha.
        dismiss();
    }

    @Override
    public void showYOTAPayResult(int resultCode, boolean isUserCancel) {

    }

    @Override
    public void onPayFailed(int code, String msg) {
        // A failure is reported like an unsuccessful result, so the popup closes as well.
        showPayResult(false);
    }

    @Override
    public void onPayException(Throwable e) {
        // An exception only shows a toast and leaves the popup open, unlike a failure.
        ToastUtil.show(mActivity.getString(R.string.connect_fail), null);
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 1f;
        mActivity.getWindow().setAttributes(params);
    }


}
