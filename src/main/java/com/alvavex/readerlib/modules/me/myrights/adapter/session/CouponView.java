/*
 * A RelativeLayout that displays one coupon or diamond card. Its card layout is not inflated at
 * construction. setType picks one of six layouts, inflates it into this view, and looks up the
 * money, title and time text views. The three text setters write to those views, so they depend on
 * setType having run first. Attribute values from XML are copied into fields by initView.
 */
package com.alvavex.readerlib.modules.me.myrights.adapter.session;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;

public class CouponView extends RelativeLayout {
    private Context mContext;

    private int type = 1;
    private int money_num = 0;
    private String coupon_title = "";
    private String coupon_time = "";

    public TextView tv_coupon_money;
    public TextView tv_coupon_title;
    public TextView tv_coupon_time;

    /**
     * The single-argument constructor only stores the context and reads no styled attributes.
     */
    public CouponView(Context context) {
        super(context);
        mContext = context;
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Reads the CouponView styleable attributes for the given attribute set. The TypedArray must
     * be recycled once reading is done and not used afterwards.
     */
    private void initView(final Context context, AttributeSet attrs){
        mContext = context;
        //加载attrs文件中的参数
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CouponView);

        //赋值
        type = typedArray.getInt(R.styleable.CouponView_type, 0x01);

        money_num = typedArray.getInt(R.styleable.CouponView_type, 0);

        coupon_title = typedArray.getString(R.styleable.CouponView_coupon_title);

        coupon_time = typedArray.getString(R.styleable.CouponView_coupon_time);


        typedArray.recycle();
    }

    /**
     * tv_coupon_money stays null until setType has run, so calling this (or setTitle or setTime)
     * earlier throws a NullPointerException.
     */
    public void setMoney_num(String money_num) {

        tv_coupon_money.setText(money_num);
    }

    public void setTitle(String title){
        tv_coupon_title.setText(title);
    }

    public void setTime(String time){
        tv_coupon_time.setText(time);
    }

    /**
     * 0x02 selects coupon_used, 0x03 coupon_unused, 0x04 diamond_on, 0x05 diamond_unused and 0x06
     * diamond_used. Any other value, including 0x01, selects coupon_normal. Each call attaches the
     * chosen layout as new children of this view rather than replacing what is already there.
     */
    public void setType(int type){

        this.type = type;
        if (type == 0x02) {
            View.inflate(mContext, R.layout.coupon_used, this);
        } else if(type == 0x03){
            View.inflate(mContext, R.layout.coupon_unused, this);
        } else if(type == 0x04){
            View.inflate(mContext, R.layout.diamond_on, this);
        } else if (type == 0x05) {
            View.inflate(mContext, R.layout.diamond_unused, this);
        } else if (type == 0x06) {
            View.inflate(mContext, R.layout.diamond_used, this);
        } else{
            View.inflate(mContext, R.layout.coupon_normal, this);
        }

        // These three fields are assigned only here, after the inflate, which is why setType is a
        // precondition for the setters.
        tv_coupon_money = (TextView)findViewById(R.id.tv_coupon_money);
        tv_coupon_title = (TextView)findViewById(R.id.tv_coupon_title);
        tv_coupon_time = (TextView)findViewById(R.id.tv_coupon_time);

    }

}
