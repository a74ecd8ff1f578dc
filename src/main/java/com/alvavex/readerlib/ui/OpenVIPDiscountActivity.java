/*
 * Lets the user choose one of four discounted VIP payment options, then open a payment popup for
 * it. mCurrentCheck tracks the single selected option, and the first option is checked in init.
 * Tapping any option goes through pvvCheck, which moves the check mark. Tapping the stack text
 * shows PaywayPopupWindow with the text of the current option. Back simply finishes.
 */
package com.alvavex.readerlib.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.view.PaywayPopupWindow;
import com.alvavex.readerlib.view.PaywayValueView;

/**
 * 类描述：开通VIP优惠页面
 */
public class OpenVIPDiscountActivity extends RBaseActivity implements View.OnClickListener {

    private PaywayPopupWindow mPaywayPopupWindow;

    /**
     * The code keeps exactly one of the four options checked, and this field always points at it.
     */
    private PaywayValueView mCurrentCheck;

    private PaywayValueView mPvvBuyFir , mPvvBuySec , mPvvBuyThr , mPvvBuyFour;
    private TextView mTvStack;
    private ImageButton back;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected int setView() {
        return R.layout.activity_open_vip_discount;
    }

    @Override
    protected void configViews() {
        mPvvBuyFir = (PaywayValueView) findViewById(R.id.pvv_buy_fir_discount);
        mPvvBuySec = (PaywayValueView) findViewById(R.id.pvv_buy_sec_discount);
        mPvvBuyThr = (PaywayValueView) findViewById(R.id.pvv_buy_thr_discount);
        mPvvBuyFour = (PaywayValueView) findViewById(R.id.pvv_buy_four_discount);
        mTvStack = (TextView) findViewById(R.id.tv_stack_un_discount);
        back = (ImageButton) findViewById(R.id.ib_open_vip_discount_back);
    }

    @Override
    protected void init() {
        mPvvBuyFir.setOnClickListener(this);
        mPvvBuySec.setOnClickListener(this);
        mPvvBuyThr.setOnClickListener(this);
        mPvvBuyFour.setOnClickListener(this);
        mTvStack.setOnClickListener(this);
        // The first option starts selected, so mCurrentCheck is never null by the time a click
        // arrives.
        mCurrentCheck = mPvvBuyFir;
        mCurrentCheck.setChecked(true);
        mPaywayPopupWindow = new PaywayPopupWindow(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four option ids share pvvCheck; only the stack text opens the popup.
        if (id == R.id.pvv_buy_fir_discount) {
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_sec_discount) {
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_thr_discount) {
            pvvCheck(v);
        } else if (id == R.id.pvv_buy_four_discount) {
            pvvCheck(v);
        } else if (id == R.id.tv_stack_un_discount) {
            // The popup receives the text of the currently selected option.
            mPaywayPopupWindow.show(mCurrentCheck.getText());
        }
    }

    /**
     * 选择控件处理
     *
     * @param v
     */
    private void pvvCheck(View v) {
        // Tapping the option already selected keeps it checked instead of clearing it. Tapping
        // another one unchecks the old option before checking the new one.
        if (mCurrentCheck.equals(v)) {
            mCurrentCheck.setChecked(true);
        } else {
            mCurrentCheck.setChecked(false);
            mCurrentCheck = (PaywayValueView) v;
            mCurrentCheck.setChecked(true);
        }
    }
}
