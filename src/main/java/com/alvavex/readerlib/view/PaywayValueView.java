/*
 * Compound view for one selectable price option: a value text, an optional explanation text, a
 * check icon and two optional badge images, inflated from payway_value_view. The value and explain
 * XML attributes supply the initial text, and the setPrice variants overwrite it. setChecked
 * switches background, check icon and text colours together. getText returns the explanation when
 * it is non-empty and the value otherwise.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;

public class PaywayValueView extends RelativeLayout {

	private TextView mTvValue;
	private TextView mTvExplain;
	private RelativeLayout mRl;

	private ImageView mIvModel;
	private ImageView mIvSend;
	private ImageView mIvSel;

	private Context mContext;
	private String mStrValue;
	private String mStrExplain;

	public PaywayValueView(Context context) {
		this(context, null);
	}

	public PaywayValueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaywayValueView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		// attachToRoot true makes this view the parent, so initView can find the children with
		// findViewById.
		LayoutInflater.from(context).inflate(R.layout.payway_value_view, this, true);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaywayValueView, defStyleAttr, 0);

		mStrValue = typedArray.getString(R.styleable.PaywayValueView_value);
		mStrExplain = typedArray.getString(R.styleable.PaywayValueView_explain);


		// The attribute strings are copied into fields before the TypedArray is recycled.
		typedArray.recycle();

		initView();

		loadData();

	}

	private void initView() {
		mRl = (RelativeLayout) findViewById(R.id.rl_payway_value);

		mIvSel = (ImageView) findViewById(R.id.iv_payway_value_sel);
		mIvModel = (ImageView) findViewById(R.id.iv_payway_model);
		mIvSend = (ImageView) findViewById(R.id.iv_payway_value_send);

		mTvValue = (TextView) findViewById(R.id.tv_payway_value_fir);
		mTvExplain = (TextView) findViewById(R.id.tv_payway_value_sec);

	}

	private void loadData() {

		mTvValue.setText(mStrValue);

		// An empty or missing explain attribute leaves whatever text the layout itself gives
		// mTvExplain.
		if (!TextUtils.isEmpty(mStrExplain)) {
			mTvExplain.setText(mStrExplain);
		}
	}
	
	public String getText(){
		// For example, value "10" with an empty explanation returns "10"; once an explanation is
		// set, it is returned instead.
		return TextUtils.isEmpty(mTvExplain.getText()) ? mTvValue.getText().toString() : mTvExplain.getText().toString();
	}
	
	public void setChecked(boolean isChecked){
		// Text colours, background and check-icon visibility always change together, so callers
		// need only this one method.
		setSelState(isChecked);
		if (isChecked){
			mRl.setBackgroundResource(R.drawable.shape_cb_payway);
			mIvSel.setVisibility(VISIBLE);
		}else {
			mRl.setBackgroundResource(R.drawable.shape_cb_payway_un);
			mIvSel.setVisibility(GONE);
		}
	}

	private void setSelState(boolean isSel){
		if (isSel){
			mTvExplain.setTextColor(getResources().getColor(R.color.black));
			mTvValue.setTextColor(getResources().getColor(R.color.black));
		}else {
			mTvExplain.setTextColor(getResources().getColor(R.color.sign_content));
			mTvValue.setTextColor(getResources().getColor(R.color.sign_content));
		}
	}

	/**
	 * 设置美豆价格
	 */
	public void setPrice(int price){
		// Both lines come from the same integer through StringUtils helpers; the explanation's
		// visibility is left as setIsNeedModel last set it.
		mTvExplain.setText(StringUtils.getBalance(price, true));
		mTvValue.setText(StringUtils.getBalanceInMedou(price));
	}
	/**
	 * 设置美豆价格
	 */
	public void setPrice(String price){
		mTvValue.setText(price);
	}
	/**
	 * 设置美读券价格
	 */
	public void setPrice(String price,String presentDesc) {
		mTvValue.setText(price);
		// An empty presentDesc keeps the previous explanation text and visibility. A non-empty one
		// is made visible even if setIsNeedModel(false) hid it earlier, so the order of the two
		// calls matters.
		if(!TextUtils.isEmpty(presentDesc)){
			mTvExplain.setText(presentDesc);
			mTvExplain.setVisibility(VISIBLE);
		}
	}

	public void setIsNeedModel(boolean isNeedModel){
		// The explanation line and the model image are shown or hidden together.
		if (isNeedModel){
			mTvExplain.setVisibility(VISIBLE);
			mIvModel.setVisibility(VISIBLE);
		}else{
			mTvExplain.setVisibility(GONE);
			mIvModel.setVisibility(GONE);
		}
	}

	public void setSendPrice(boolean isVisible){
		if (isVisible){
			// The send badge is independent of the checked state and of setIsNeedModel.
			mIvSend.setVisibility(VISIBLE);
		}else {
			mIvSend.setVisibility(GONE);
		}
	}

}
