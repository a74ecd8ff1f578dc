/*
 * Compound view for one payment option row, made of an icon, a label and a check mark, inflated
 * from payway_select_view and filled from the image and name XML attributes. setSelect records the
 * selection and sets the check icon. The setFocous/setUnFocous wrappers and
 * setEnSelect/setUnSelect swap icon, text colour and clickability to enable or disable the row.
 * Clickability is the state they share: a deselected row shows the normal check icon only while it
 * is clickable, and checkbox_off otherwise.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;

public class PaywaySelectView extends RelativeLayout {


	private ImageView mIv;
	private ImageView mIvSelect;

	private TextView mTv;

	private boolean mIsSelect = false;

	private Drawable mIvDrawable;
	private String mTvName;
	private Context mContext;

	public PaywaySelectView(Context context) {
		this(context, null);
	}

	public PaywaySelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaywaySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		// attachToRoot true makes this RelativeLayout the parent, so findViewById in initView can
		// reach the inflated children.
		LayoutInflater.from(context).inflate(R.layout.payway_select_view, this, true);

		// recycle hands the TypedArray back, so both attributes are copied into fields before that
		// call.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaywaySelectView, defStyleAttr, 0);

		mIvDrawable = typedArray.getDrawable(R.styleable.PaywaySelectView_image);
		mTvName = typedArray.getString(R.styleable.PaywaySelectView_name);

		typedArray.recycle();

		// initView must run before loadData, which writes into the views it looks up.
		initView();
		loadData();

	}

	private void loadData() {
		// If the image attribute is absent the drawable is null, and the icon is left without a
		// background.
		mIv.setBackground(mIvDrawable);
		mTv.setText(mTvName);
	}

	private void initView() {

		mIv = (ImageView) findViewById(R.id.iv_payway);
		mTv = (TextView) findViewById(R.id.tv_payway);

		mIvSelect = (ImageView) findViewById(R.id.iv_payway_select);


	}

	public void setTvName(String name) {
		mTv.setText(name);
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public void setSelect(boolean select) {
		// mIsSelect changes only here; the enable and disable methods below swap icons without
		// updating it.
		this.mIsSelect = select;

		if (select) {
			mIvSelect.setBackgroundResource(R.mipmap.cb_search_pay_sel);
		} else {
			// Clickability decides the deselected look: after setUnFocous has made the row
			// non-clickable, setSelect(false) keeps checkbox_off rather than the normal icon.
			if(isClickable()) {
				mIvSelect.setBackgroundResource(R.mipmap.cb_search_pay_nor);
			}else{
				mIvSelect.setBackgroundResource(R.mipmap.checkbox_off);
			}
		}

	}

	public void setIsFocus(boolean isFocus){
		if(isFocus){
			// Each of these three wrappers pairs a label string and an icon for the enabled or
			// disabled state and delegates to setFocous or setUnFocous.
			setFocous(R.string.open_vip_pay_balance,R.mipmap.balance);
		}else{
			setUnFocous(R.string.open_vip_pay_balance_un,R.mipmap.balance_off);
		}
	}
	public void setWeChatIsFocus(boolean isFocus){
		if(isFocus){
			setFocous(R.string.open_vip_pay_wechat,R.mipmap.wechat_sel);
		}else{
			setUnFocous(R.string.open_vip_pay_wechat,R.mipmap.wechat_unsel);
		}
	}
	public void setAlipayIsFocus(boolean isFocus){
		if(isFocus){
			setFocous(R.string.open_vip_pay_alipay,R.mipmap.alipay);
		}else{
			setUnFocous(R.string.open_vip_pay_alipay,R.mipmap.alipay_unsel);
		}
	}

	/**
	 * 设置控件属性为不可获取焦点状态
	 *
	 */
	public void setUnFocous(int resid,int imageid){
		mIvSelect.setBackgroundResource(R.mipmap.checkbox_off);
		mIv.setBackgroundResource(imageid);
		mTv.setText(mContext.getResources().getString(resid));
		mTv.setTextColor(mContext.getResources().getColor(R.color.write_note));
		// Being non-clickable, the row stops handling taps, and later setSelect(false) calls keep
		// the disabled check icon.
		this.setClickable(false);
	}

	/**
	 * 设置控件属性为可获取焦点状态
	 *
	 */
	public void setFocous(int resid,int imageid){
		mTv.setText(mContext.getResources().getString(resid));
		mTv.setTextColor(mContext.getResources().getColor(R.color.black));
		mIvSelect.setBackgroundResource(R.mipmap.cb_search_pay_nor);
		mIv.setBackgroundResource(imageid);
		this.setClickable(true);
	}
	/**
	 * 设置控件属性为不可选择状态
	 *
	 */
	public void setUnSelect(){
		// Unlike setUnFocous, this keeps the current label text and uses fixed icons instead of
		// caller-supplied ones.
		mTv.setTextColor(mContext.getResources().getColor(R.color.write_note));
		mIvSelect.setBackgroundResource(R.mipmap.checkbox_off);
		mIv.setBackgroundResource(R.mipmap.behance);
		this.setClickable(false);
	}

	/**
	 * 设置控件属性为可选择状态
	 *
	 */
	public void setEnSelect(){
		mTv.setTextColor(mContext.getResources().getColor(R.color.black));
		mIvSelect.setBackgroundResource(R.mipmap.cb_search_pay_nor);
		mIv.setBackgroundResource(R.mipmap.balance);
		// Making the row clickable again means a later setSelect(false) shows the normal check
		// icon.
		this.setClickable(true);
	}
}
