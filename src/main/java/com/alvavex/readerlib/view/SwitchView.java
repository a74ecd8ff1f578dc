/*
 * Draws a rounded track whose colour depends on mIsOn, with a white round thumb at its left or
 * right end. The setters store the state and ask for a redraw.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch that only shows a state: the owner keeps mIsOn and calls setSwitchViewIsOn or
 * setSwitchViewOff. It takes no touches itself, so an OnTouchListener on it sees one touch-down per
 * tap.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xFFFF8A00;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    /**
     * A direct write to this public field does not redraw the view until something else
     * invalidates it.
     */
    public boolean mIsOn;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwitchViewIsOn(boolean isOn) {
        mIsOn = isOn;
        invalidate();
    }

    public void setSwitchViewOff() {
        setSwitchViewIsOn(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 46 x 26 dp rounded to pixels, which is 138 x 78 at density 3.
        // resolveSize lets an exact or smaller parent size win.
        int width = resolveSize((int) (46 * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (26 * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when the padding leaves no room.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height makes both ends semicircles.
        float radius = height / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIsOn ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The thumb is inset by 8% of the height. At height 78 its radius is 39 - 6.24 = 32.76.
        float gap = height * 0.08f;
        float thumbRadius = radius - gap;
        // The thumb's centre sits one track radius in from the chosen end, so it shares a centre
        // with that end's rounded cap.
        float cx = mIsOn ? right - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }
}
