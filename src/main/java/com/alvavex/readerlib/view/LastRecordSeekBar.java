/*
 * Adds a marker bitmap to a seek bar at the position of a stored earlier progress value. The
 * marker is drawn over the normal bar. Callers set or clear the value, then call drawLastRecord,
 * because neither setter redraws by itself.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.alvavex.readerlib.R;

public class LastRecordSeekBar extends AppCompatSeekBar{

    private Bitmap mLastRecordBitmap;
    /**
     * -1 means no earlier progress is stored; any value of zero or more is drawn.
     */
    private int mLastProgress = -1;

    public LastRecordSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LastRecordSeekBar, defStyleAttr, 0);

        // The last_record_thumb attribute must resolve to a BitmapDrawable, or the cast or
        // getBitmap call fails during construction.
        BitmapDrawable thumbDrawable = (BitmapDrawable) a.getDrawable(R.styleable.LastRecordSeekBar_last_record_thumb);
        mLastRecordBitmap = thumbDrawable.getBitmap();

        a.recycle();
    }

    public LastRecordSeekBar(Context context) {
        this(context, null);
    }

    public LastRecordSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mLastProgress >= 0) {

            int X = calcLastPostion(mLastProgress);

            int position = calcLastPostion(getProgress());

            // The marker is skipped when it lies within one bitmap width of the current thumb, so
            // the two do not overlap.
            if (Math.abs(X - position) >= mLastRecordBitmap.getWidth()) {

                int gap = mLastRecordBitmap.getWidth()/2;

                // At max, the marker shifts left by the right padding. Near the start, below half
                // a bitmap width, it shifts right by the left padding plus 5 px. Otherwise it is
                // drawn at x unchanged.
                if (mLastProgress == this.getMax()) {
                    canvas.drawBitmap(mLastRecordBitmap, X - this.getPaddingRight(), 0, new Paint());
                }
                else if (X < gap) {
                    canvas.drawBitmap(mLastRecordBitmap, this.getPaddingLeft() + X + 5, 0, new Paint());
                }
                else {
                    canvas.drawBitmap(mLastRecordBitmap, X, 0, new Paint());
                }
            }
        }
    }

    /**
     * 设置上一次阅读记录
     */
    public void setLastProgress(int lastProgress) {
        this.mLastProgress = lastProgress;
    }

    /**
     * 是否有记录
     */
    public boolean isLastProgress() {
        return mLastProgress >= 0;
    }

    /**
     * 绘制
     */
    public void drawLastRecord() {
        // The only method here that redraws; call it after setLastProgress or clearLastRecord.
        invalidate();
    }

    /**
     * 计算上一次阅读记录位置
     */
    private int calcLastPostion(int lastProgress){
        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        // Maps progress linearly onto the padded track width. For example, width 600 with 20 px
        // padding on each side gives 560, and progress 50 of max 100 gives 280.
        float x = (float) (width * lastProgress) / this.getMax();
        return (int) x;
    }

    /**
     * 清空阅读记录
     */
    public void clearLastRecord(){
        mLastProgress = -1;
    }
}
