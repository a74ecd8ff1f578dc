/*
 * Stacks a description TextView and a toggle TextView in a vertical layout, and decides in
 * onMeasure whether the toggle is needed. setDesc resets the state and flags a line count. The
 * next measure lays the text out with no line limit and shows the toggle only when the text has
 * more than four lines; it then applies the collapsed limit and measures again. Toggle clicks flip
 * mCollapsed and swap the line limit and label. The count is repeated whenever the measured width
 * changes.
 */
package com.alvavex.readerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines only, with 展开 / 收起 under it to open and close the rest.
 * The toggle shows only when the text is longer than the collapsed lines.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    private TextView mDescView;
    private TextView mToggleView;
    private boolean mCollapsed = true;
    private boolean mNeedsMeasureLines;
    /**
     * Width used by the last line-count pass. The value -1 forces a count on the first measure
     * even if setDesc was never called.
     */
    private int mLinesMeasuredAtWidth = -1;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mDescView = new TextView(context);
        mDescView.setTextColor(0xFF666666);
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescView.setLineSpacing(0, 1.2f);
        addView(mDescView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mToggleView = new TextView(context);
        mToggleView.setTextColor(0xFF333333);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mToggleView.setGravity(Gravity.END);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mToggleView.setPadding(0, padding, 0, padding);
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        addView(mToggleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a new text, collapsed.
     */
    public void setDesc(CharSequence desc, TextView.BufferType bufferType) {
        mCollapsed = true;
        mNeedsMeasureLines = true;
        // The limit is lifted before setText so the next measure can count every line.
        mDescView.setMaxLines(Integer.MAX_VALUE);
        mDescView.setText(desc, bufferType);
        mToggleView.setVisibility(GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A resize can change how many lines the text wraps to, so a new width triggers a fresh
        // count.
        if (mNeedsMeasureLines || width != mLinesMeasuredAtWidth) {
            mNeedsMeasureLines = false;
            mLinesMeasuredAtWidth = width;
            // Measure the whole text once to learn whether it needs collapsing at this width.
            mDescView.setMaxLines(Integer.MAX_VALUE);
            mToggleView.setVisibility(GONE);
            // This first pass is what gives getLineCount a layout at the current width with no
            // line limit.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // For example, text that wraps to 6 lines shows 展开 and is limited to 4 lines. Text of
            // 4 lines or fewer keeps the toggle hidden and shows every line.
            if (mDescView.getLineCount() > COLLAPSED_LINES) {
                mToggleView.setVisibility(VISIBLE);
                // applyState keeps the current mCollapsed, so after a width change an expanded
                // text stays expanded.
                applyState();
            }
        }
        // The second pass measures with the line limit and toggle visibility just set. Without it,
        // the size from the unlimited first pass would stand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Changing the line limit requests a new layout. The width is unchanged, so onMeasure
        // skips the line count and only measures.
        mCollapsed = !mCollapsed;
        applyState();
    }

    private void applyState() {
        mDescView.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? "展开" : "收起");
    }
}
