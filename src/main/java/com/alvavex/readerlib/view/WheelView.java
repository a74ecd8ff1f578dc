/*
 * Keeps the scroll state as mPosition, a fractional item index, and draws the items around it,
 * fading them with distance from the centre. Touch moves change mPosition directly. A release
 * either flings through a Scroller, in pixels of one item height each, or calls snap.
 * computeScroll turns scroller pixels back into mPosition and snaps when the scroller finishes.
 * snap animates to the nearest whole item; once the wheel is there, settle wraps the index, stores
 * it and reports any change. setItems and setSelectedItem go through select, which jumps without
 * animation.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of items that is dragged or flung and always comes to rest with one
 * item between the two lines in the middle. Items show as their toString(). With cycling on, the
 * first item follows the last. Each new selection, whether from a scroll, setItems or
 * setSelectedItem, is reported to the OnWheelListener.
 */
public class WheelView extends View {

    /**
     * Items shown above and below the selected one.
     */
    private static final int ITEM_OFFSET = 2;
    /**
     * The content height is split into five equal item slots.
     */
    private static final int VISIBLE_ITEMS = ITEM_OFFSET * 2 + 1;
    /**
     * Length of the snap animation in milliseconds, the unit Scroller durations use.
     */
    private static final int SNAP_DURATION = 200;

    private final List<Object> mItems = new ArrayList<>();
    /**
     * 0 when there are no items, otherwise 0..size-1, so getSelectedItem can index directly.
     */
    private int mSelectedIndex;
    /**
     * Scroll position in items: 2.5 means halfway between items 2 and 3.
     */
    private float mPosition;
    /**
     * Cycling needs this to be false and more than one item; see cycling().
     */
    private boolean mCycleDisable;
    private int mTextColorFocus = 0xFF0288CE;
    private int mTextColorNormal = 0xFFBBBBBB;
    private float mTextSize;
    private LineConfig mLineConfig = new LineConfig();
    private OnWheelListener mOnWheelListener;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mLastY;
    /**
     * Set on touch-down and cleared by select and settle. settle passes it on as isUserScroll.
     */
    private boolean mUserScrolling;

    public interface OnWheelListener {
        void onSelected(boolean isUserScroll, int index, Object item);
    }

    /**
     * The two lines that frame the selected item.
     */
    public static class LineConfig {
        private int color = 0xFFC5C5C5;

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The default is 16 sp, converted to pixels for the current display.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The lines are one dp wide, but never thinner than one pixel.
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setTextColor(int focusColor, int normalColor) {
        mTextColorFocus = focusColor;
        mTextColorNormal = normalColor;
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
        invalidate();
    }

    public void setLineConfig(LineConfig config) {
        // A null config brings back the default line colour, so onDraw always has a config to
        // read.
        mLineConfig = config == null ? new LineConfig() : config;
        invalidate();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        mOnWheelListener = listener;
    }

    /**
     * Copies the items, then selects the index clamped into range. The listener hears isUserScroll
     * false, and hears nothing when the list is empty.
     */
    public void setItems(List<?> items, int index) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        requestLayout();
        select(index);
    }

    public void setItems(List<?> items, Object item) {
        // An item that is missing or null falls back to index 0, because the -1 from indexOf is
        // raised to 0.
        setItems(items, items == null ? 0 : Math.max(0, items.indexOf(item)));
    }

    /**
     * Selects the item if the wheel holds it; otherwise the selection stays.
     */
    public void setSelectedItem(Object item) {
        int index = mItems.indexOf(item);
        if (index >= 0) {
            select(index);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public Object getSelectedItem() {
        if (mItems.isEmpty()) {
            return null;
        }
        return mItems.get(mSelectedIndex);
    }

    private void select(int index) {
        // Stops any fling or snap, so computeScroll cannot later overwrite the new position.
        mScroller.forceFinished(true);
        mUserScrolling = false;
        if (mItems.isEmpty()) {
            mSelectedIndex = 0;
            mPosition = 0;
            invalidate();
            return;
        }
        // Index 9 with 5 items selects 4, and -1 selects 0. The listener is called even when the
        // index did not change.
        mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
        mPosition = mSelectedIndex;
        invalidate();
        if (mOnWheelListener != null) {
            mOnWheelListener.onSelected(false, mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private int itemHeight() {
        int content = getHeight() - getPaddingTop() - getPaddingBottom();
        // At least 1 pixel, so the divisions by it in onTouchEvent, computeScroll and snap never
        // divide by zero.
        return Math.max(1, content / VISIBLE_ITEMS);
    }

    private boolean cycling() {
        // A single item never cycles, so clamp holds it at position 0.
        return !mCycleDisable && mItems.size() > 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTextSize(mTextSize);
        float textWidth = 0;
        for (Object item : mItems) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(String.valueOf(item)));
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Each slot is twice the text's line height, so the wanted height is five such slots. The
        // width adds one slot height as room at the sides.
        int itemHeight = (int) ((metrics.descent - metrics.ascent) * 2f);
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        mLinePaint.setColor(mLineConfig.getColor());
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, mLinePaint);

        int count = mItems.size();
        if (count == 0) {
            return;
        }
        mTextPaint.setTextSize(mTextSize);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // This shift puts the text's vertical centre, not its baseline, on y.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        // Rows base - 3 to base + 3 are drawn, so rows partly scrolled in at either edge appear.
        // mPosition 2.25 gives base 2 and fraction 0.25, which puts item 2 at centreY - 0.25 *
        // itemHeight.
        int base = (int) Math.floor(mPosition);
        float fraction = mPosition - base;
        float maxDistance = itemHeight * (ITEM_OFFSET + 1);
        for (int k = -ITEM_OFFSET - 1; k <= ITEM_OFFSET + 1; k++) {
            int index = base + k;
            if (cycling()) {
                // The double modulo also maps negative indices: with 5 items, -1 becomes 4 and 6
                // becomes 1.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + (k - fraction) * itemHeight;
            float distance = Math.abs(y - centerY);
            // Rows three or more slots from the centre are dropped, so the outermost extra row
            // stays hidden until it moves in.
            if (distance >= maxDistance) {
                continue;
            }
            // Only the row within half a slot of the centre takes the focus colour. Alpha falls
            // linearly with distance, to 40% of the colour's own alpha at maxDistance.
            int color = distance < itemHeight / 2f ? mTextColorFocus : mTextColorNormal;
            int alpha = (int) (Color.alpha(color) * (1f - 0.6f * distance / maxDistance));
            mTextPaint.setColor(color);
            mTextPaint.setAlpha(alpha);
            canvas.drawText(String.valueOf(mItems.get(index)), centerX, y + baselineShift, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the wheel does not take the touch.
        if (mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        int itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                mUserScrolling = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY - event.getY();
                mLastY = event.getY();
                // A finger moving up gives a positive dy, which moves toward higher indices; 30
                // pixels at item height 60 moves half an item.
                mPosition = clamp(mPosition + dy / itemHeight);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // A cancel never flings; it snaps from wherever the drag stopped.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                    // The fling runs in pixels, starting at mPosition times itemHeight. The
                    // velocity is negated so that an upward fling moves to higher indices, as a
                    // drag does. When cycling, the bounds are half the int range, which leaves the
                    // scroller practically unbounded.
                    int start = (int) (mPosition * itemHeight);
                    int min = cycling() ? Integer.MIN_VALUE / 2 : 0;
                    int max = cycling() ? Integer.MAX_VALUE / 2 : (mItems.size() - 1) * itemHeight;
                    mScroller.fling(0, start, 0, (int) -velocity, 0, 0, min, max);
                    ViewCompat.postInvalidateOnAnimation(this);
                } else {
                    snap();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Converts scroller pixels back to an item position. clamp stops a fling from
            // overshooting either end.
            mPosition = clamp(mScroller.getCurrY() / (float) itemHeight());
            if (mScroller.isFinished()) {
                // A finished fling snaps here. A finished snap also comes here, and snap then
                // finds from equal to to and settles.
                snap();
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private float clamp(float position) {
        if (cycling()) {
            return position;
        }
        return Math.max(0, Math.min(position, mItems.size() - 1));
    }

    /**
     * Eases the wheel onto the nearest item, or settles there if it is already on it.
     */
    private void snap() {
        int itemHeight = itemHeight();
        // Rounds to the nearest item: mPosition 2.6 at item height 60 scrolls from pixel 156 to
        // 180.
        int target = Math.round(mPosition);
        int from = Math.round(mPosition * itemHeight);
        int to = target * itemHeight;
        if (from != to) {
            mScroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            settle(target);
        }
    }

    private void settle(int target) {
        int count = mItems.size();
        if (count == 0) {
            return;
        }
        // When cycling, the unbounded target wraps into 0..count-1, so -2 with 5 items becomes 3.
        // Without cycling, clamp has already kept it in range.
        int index = ((target % count) + count) % count;
        mPosition = index;
        invalidate();
        // The user flag is read and cleared before notifying, so only the settle that ends a touch
        // reports isUserScroll true. Nothing is reported when the index stays the same.
        boolean fromUser = mUserScrolling;
        mUserScrolling = false;
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mOnWheelListener != null) {
                mOnWheelListener.onSelected(fromUser, index, mItems.get(index));
            }
        }
    }
}
