/*
 * Draws a horizontal progress track of six line segments with dots, putting an icon and a black
 * label under each reached stop and a grey label under each remaining one. setRank stores how many
 * segments count as reached and triggers a redraw. onDraw splits the padded width into five slots,
 * and drawRankLine walks the segments, moving startX and stopX so the dots land at the slot
 * centres and the last segment runs half a slot to the right edge. Paints, text size, bitmap
 * height and label margin are prepared once in init.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.readerlib.R;

/**
 * <p>作用：进度展示rank
 * <p>使用场景：rank1~rank5
 */
public class RankDisplayView extends View {

    //需加载点数
    private int rank = 0;

    /**
     * Number of segments drawn per pass; setRank stores any rank of 5 or more as this value.
     */
    private int point = 6;

    //drawable
    private int[] images = {R.mipmap.rank1, R.mipmap.rank2, R.mipmap.rank3, R.mipmap.rank4, R.mipmap.rank5};
    //rank
    private int[] strings = {R.string.rank1, R.string.rank2, R.string.rank3, R.string.rank4, R.string.rank5};

    /**
     * Reached segments and dots are drawn with mBright and the rest with mDark.
     */
    private Paint mBright, mDark;

    private TextPaint mTextPaint;

    private Context mContext;

    private float marginTop;

    private int mBitmapHeight;

    public RankDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public RankDisplayView(Context context) {
        this(context, null);
    }

    public RankDisplayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void init() {
        mBright = new Paint();
        mBright.setColor(getResources().getColor(R.color.black));
        mBright.setStrokeWidth(getResources().getDimension(R.dimen.h1));
        mBright.setAntiAlias(true);

        mDark = new Paint();
        mDark.setColor(getResources().getColor(R.color.rack_author));
        mDark.setStrokeWidth(getResources().getDimension(R.dimen.h1));
        mDark.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStrokeWidth(getResources().getDimension(R.dimen.h1));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.sp12));
        mTextPaint.setAntiAlias(true);

        // Height of the first rank image, decoded once and used as the vertical label offset under
        // every stop.
        mBitmapHeight = BitmapFactory.decodeResource(mContext.getResources(), images[0]).getHeight();

        marginTop = getResources().getDimension(R.dimen.h5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rankWidth = getMeasuredWidth();
        int rankHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        //每个rank长度
        int rankMiniWidth = (rankWidth - paddingLeft - paddingRight) / 5;

        // The first label's width is used to centre every label under its stop.
        float desiredWidth = StaticLayout.getDesiredWidth(mContext.getString(strings[0]), mTextPaint);
        //绘制rank
        drawRankLine(canvas, desiredWidth, rankHeight, paddingLeft, rankMiniWidth);

    }

    private void drawRankLine(Canvas canvas, float desiredWidth, int rankHeight, int paddingLeft, int rankMiniWidth) {
        // With 100 px slots and no padding, segments end at 50, 150, 250, 350, 450 and 500, so
        // dots sit at the five slot centres and at the right edge.
        float startX;
        float stopX;
        startX = paddingLeft;
        // The first segment runs from the left padding to the middle of the first slot.
        stopX = paddingLeft + rankMiniWidth / 2;
        //绘制rank线
        for (int j = 0; j < point; j++) {
            Paint currentPaint;
            // Segments whose index is below rank are bright; for example, rank 3 lights segments 0
            // to 2, which end at the third dot.
            if (j < rank) {
                currentPaint = mBright;
            } else {
                currentPaint = mDark;
            }
            canvas.drawLine(startX, rankHeight / 4, stopX, rankHeight / 4, currentPaint);
            canvas.drawCircle(stopX, rankHeight / 4, 5, currentPaint);
            //绘制bitmap
            if (j <= rank && j > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), images[j - 1]);
                canvas.drawBitmap(bitmap, startX - bitmap.getWidth() / 2,
                        rankHeight / 4 - bitmap.getHeight() / 2, mBright);
                //绘制文字
                mTextPaint.setColor(getResources().getColor(R.color.black));
                // The baseline sits mBitmapHeight plus marginTop below the track line at a quarter
                // of the view height.
                canvas.drawText(mContext.getString(strings[j - 1]), startX - desiredWidth / 2f, rankHeight / 4 + mBitmapHeight + marginTop
                        , mTextPaint);
            } else if (j > rank) {
                mTextPaint.setColor(getResources().getColor(R.color.rack_author));
                canvas.drawText(mContext.getString(strings[j - 1]), startX - desiredWidth / 2f, rankHeight / 4 + mBitmapHeight + marginTop
                        , mTextPaint);
            }

            //线的开始点和结束点
            startX = stopX;
            // The step before the last segment advances only half a slot.
            if (j == point - 2) {
                stopX += rankMiniWidth / 2;
            } else {
                stopX += rankMiniWidth;
            }


        }
    }

    public void setRank(int rank) {
        // Inputs of 5 or more become 6, which also lights the final half segment to the edge;
        // smaller values are stored as given.
        if (rank >= point - 1) {
            this.rank = point;
        } else {
            this.rank = rank;
        }
        invalidate();
    }
}
