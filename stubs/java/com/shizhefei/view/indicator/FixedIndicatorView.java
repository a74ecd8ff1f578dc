// Stand-in for the shizhefei ViewPagerIndicator's FixedIndicatorView
// (com.shizhefei.view.indicator): a row of tabs sharing the view's width equally, each tab
// centred in its share. It draws a scroll bar under the tabs that follows the pager, lets a
// transition listener restyle the tabs as the pager moves, and reports tab taps.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * setTabs wraps each adapter tab in a FrameLayout cell of weight 1, and a tap on the cell goes to
 * the select listener. setCurrentItem and onPageScrolled record the scroll position and offset.
 * updateTransition then gives tab i the share 1 - offset when it is that position, offset when it
 * is the next one, and 0 otherwise. dispatchDraw moves the bar's centre and width the same
 * fraction toward the next tab.
 */
public class FixedIndicatorView extends LinearLayout {

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private OnTransitionTextListener mTransitionListener;
    private TextWidthColorBar mScrollBar;
    private OnItemSelectListener mItemSelectListener;
    private int mSelectedItem;
    private int mScrollPosition;
    private float mScrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        mTransitionListener = listener;
        updateTransition();
    }

    public void setScrollBar(TextWidthColorBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    /** The tab view the adapter made for this position. */
    public View getItemView(int position) {
        return ((ViewGroup) getChildAt(position)).getChildAt(0);
    }

    void setOnItemSelectListener(OnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getViewForTab(i, null, this);
            ViewGroup.LayoutParams tabParams = tab.getLayoutParams();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    tabParams != null ? tabParams.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    tabParams != null ? tabParams.height : ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(tab, lp);
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemSelectListener != null) {
                        mItemSelectListener.onItemSelected(position);
                    }
                }
            });
            addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(Math.min(mSelectedItem, Math.max(count - 1, 0)));
    }

    void setCurrentItem(int position) {
        mSelectedItem = position;
        mScrollPosition = position;
        mScrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getItemView(i).setSelected(i == position);
        }
        updateTransition();
        invalidate();
    }

    void onPageScrolled(int position, float offset) {
        mScrollPosition = position;
        mScrollOffset = offset;
        updateTransition();
        invalidate();
    }

    private void updateTransition() {
        if (mTransitionListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            float selectPercent = 0;
            if (i == mScrollPosition) {
                selectPercent = 1 - mScrollOffset;
            } else if (i == mScrollPosition + 1) {
                selectPercent = mScrollOffset;
            }
            mTransitionListener.onTransition(getItemView(i), i, selectPercent);
        }
    }

    private float tabCenter(int position) {
        View cell = getChildAt(position);
        View tab = getItemView(position);
        return cell.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (mScrollBar == null || count == 0) {
            return;
        }
        int position = Math.max(0, Math.min(mScrollPosition, count - 1));
        float center = tabCenter(position);
        float width = mScrollBar.getWidth(position);
        if (mScrollOffset > 0 && position + 1 < count) {
            center += (tabCenter(position + 1) - center) * mScrollOffset;
            width += (mScrollBar.getWidth(position + 1) - width) * mScrollOffset;
        }
        mScrollBar.draw(canvas, center, width, getHeight());
    }
}
