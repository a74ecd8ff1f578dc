/*
 * Compound shelf item: a cover image, a title text, a progress bar, a corner tag and a local-book
 * overlay, inflated from one layout into this RelativeLayout. The constructor reads styled
 * attributes with defaults into fields. onFinishInflate applies the text sizes, tag text, tag
 * colour and tag width, and runs after the framework inflates this view from XML. The public
 * setters then change individual child views at run time.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.DensityUtil;
import com.alvavex.lib.util.DisplayUtil;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import net.wujingchao.android.view.SimpleTagImageView;

/**
 * 功能描述：书架个性化控件   <br>
 */

public class ShelfView extends RelativeLayout {


    public static final int MINHEIGHT = 132;
    public static final int MINWIDTH = 100;

    /**
     * Raw pixel fallbacks for getDimension when the attribute is absent, e.g. a width of 300 px.
     */
    private static final int DEFAULT_SDV_WIDTH = 300;
    private static final int DEFAULT_SDV_HEIGHT = 200;
    private static final int DEFAULT_PROGRESS_HEIGHT = 22;

    /**
     * Given in dp; dipToPx turns them into pixel fallbacks for getDimensionPixelSize.
     */
    private static final int DEFAULT_TV_TEXT_SIZE = 16;
    private static final int DEFAULT_TAG_TEXT_SIZE = 15;
    private static final int DEFAULT_TAG_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TAG_WIDTH = 20;

    private final Context mContext;
    private final float mSdvWidth;
    private final float mSdvHeight;
    private final float mPbHeight;
    private final float mTagSize;
    private final float mTagWidth;


    /**
     * Held in pixels; onFinishInflate converts it back to sp.
     */
    private float mTvSize;
    private int mTagTvColor;
    private Drawable mSdDrawable;
    private String mTagStr;

    private ProgressBar mPb;
    private TextView mTv;
    private SimpleDraweeView mSdv;
    private SimpleTagImageView mTag;

    private RelativeLayout mRlLocal;
    private TextView mTvLocalName;


    public ShelfView(Context context) {
        this(context, null);
    }

    public ShelfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        //初始化布局
        LayoutInflater.from(context).inflate(R.layout.shelfbook_custom,this,true);

        //关联XML属性。
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ShelfView,defStyleAttr,0);

        mSdvWidth = ta.getDimension(R.styleable.ShelfView_simpleDraweeView_width,DEFAULT_SDV_WIDTH);
        mSdvHeight = ta.getDimension(R.styleable.ShelfView_simpleDraweeView_height,DEFAULT_SDV_HEIGHT);
        mSdDrawable = ta.getDrawable(R.styleable.ShelfView_simpleDraweeView_back);
        mPbHeight = ta.getDimension(R.styleable.ShelfView_progress_height,DEFAULT_PROGRESS_HEIGHT);
        // At density 2 the 16 dp fallback is 32 px. With a scaledDensity of 2, onFinishInflate
        // then turns it back into 16 sp.
        mTvSize = (int)ta.getDimensionPixelSize(R.styleable.ShelfView_textSize,(int)DensityUtil.dipToPx(mContext,DEFAULT_TV_TEXT_SIZE));
        mTagSize = (int)ta.getDimensionPixelSize(R.styleable.ShelfView_tagtextSize,(int)DensityUtil.dipToPx(mContext, DEFAULT_TAG_TEXT_SIZE));
        mTagStr = ta.getString(R.styleable.ShelfView_tagString);
        mTagTvColor = ta.getColor(R.styleable.ShelfView_tagtextColor,DEFAULT_TAG_TEXT_COLOR);
        mTagWidth  = ta.getDimensionPixelSize(R.styleable.ShelfView_tagWidth,(int)DensityUtil.dipToPx(mContext,DEFAULT_TAG_WIDTH));
        // Must come after the last read, because recycled attributes cannot be read again.
        ta.recycle();

        initView();

    }

    private void initView() {
        mPb = (ProgressBar) findViewById(R.id.pb_custom);
        mTv = (TextView) findViewById(R.id.tv_custom);
        mSdv = (SimpleDraweeView) findViewById(R.id.sdv_custom);
        mTag = (SimpleTagImageView) findViewById(R.id.tag_custom);

        mRlLocal= (RelativeLayout) findViewById(R.id.rl_local_book_view);
        mTvLocalName = (TextView) findViewById(R.id.tv_shelf_bookname_local);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The drawable is null when the attribute is not set.
        mSdv.setBackgroundDrawable(mSdDrawable);

        mTv.setTextSize(DisplayUtil.px2sp(mContext,mTvSize));

        mTag.setTagTextSize(DisplayUtil.px2sp(mContext,mTagSize));
        mTag.setTagTextColor(mTagTvColor);
        mTag.setTagText(mTagStr);
        // Converts the tag width from pixels to dp here, as the public setTagWidth() also does.
        mTag.setTagWidth(DensityUtil.pxToDip(mContext,mTagWidth));
    }

    /**
     * 给tag设置文字。
     * @param tagText 左上角的文字
     */
    public void setTagText(String tagText){
        mTag.setTagText(tagText);
    }

    /**
     * 书名/作者
     * @param tvText
     */
    public void setTvText(String tvText){
        mTv.setText(tvText);
    }

    /**
     * 书名/作者 的字体大小
     * @param sp
     */
    public void setTvSize(int sp){
        // The unit is given as sp explicitly, unlike onFinishInflate, which relies on the default
        // unit.
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
    }

    /**
     * 设置进度条
     * @param progress
     */
    public void setProgress(int progress){
        mPb.setProgress(progress);
    }

    /**
     * 给左上角Tag设置宽度。
     * @param width px
     */
    public void setTagWidth(int width){
        // The caller passes pixels; the tag receives dp.
        mTag.setTagWidth(DensityUtil.pxToDip(mContext,width));
    }
    /**
     * 设置书本封面图路径 http
     * @param address
     */
    public void setSdvBackgrond(String address) {
        FrescoUtil.ImageLoader(mSdv, address);
    }
    /** 指定SDV的长宽 设置封面图 http*/
    public void setSdvBackgrond(String address, int width, int height) {
        FrescoUtil.ImageLoader(mSdv, address, width, height);
    }

    /**
     * 给sdv设置图片（用于reader的书架）
     * @param resourseId R.mipmap/draw id.或0
     */
    public void setSdvBackgrond(int resourseId) {
        // Passing 0 clears the cover; any other id sets that resource, stretched with FIT_XY.
        if (resourseId == 0) {
            mSdv.setImageBitmap(null);
        } else {
            mSdv.setImageResource(resourseId);
            mSdv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * 隐藏左上角的tag
     */
    public void setTagHide(){
        // INVISIBLE keeps the tag's space in the layout.
        mTag.setVisibility(INVISIBLE);
    }
    /**
     * Shows or removes the local-book overlay; GONE frees its space.
     */
    public void setIsShowLocal(boolean isShow) {
        if(isShow)
            mRlLocal.setVisibility(VISIBLE);
        else
            mRlLocal.setVisibility(GONE);
    }

    public void setLocalNameAndFormat(String bookname, int mTvLocalNameSize, String format, int margin, int padding) {

        int left = DisplayUtil.dipToPix(mContext, margin);
        int top = DisplayUtil.dipToPix(mContext, padding);

        mTvLocalName.setText(bookname);
        mTv.setText(format);


        this.setSdvBackgrond("res:///" + R.mipmap.img_book_cover_big);
        mTvLocalName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTvLocalNameSize);
        mRlLocal.setPadding(left, top, left, left);
    }

}
