package com.alvavex.readerlib.view;

import android.support.v7.widget.RecyclerView;

/**
 * Makes a RecyclerView move a whole page at a time, a page being the list's visible width (or
 * height, for a list that scrolls vertically). A fling turns one page on from where the drag
 * began; a slow drag settles on the nearest page. Each page that the list comes to rest on is
 * reported to the onPageChangeListener, counting from 0.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private onPageChangeListener mOnPageChangeListener;
    private boolean mHorizontal = true;
    private int mStartOffset;
    private int mCurrentPage;

    private final RecyclerView.OnFlingListener mOnFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int size = pageSize();
            if (size <= 0) {
                return false;
            }
            int velocity = mHorizontal ? velocityX : velocityY;
            int startPage = Math.round(mStartOffset / (float) size);
            int target = startPage;
            if (velocity > 0) {
                target = startPage + 1;
            } else if (velocity < 0) {
                target = startPage - 1;
            }
            scrollToPage(target);
            return true;
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mStartOffset = offset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int size = pageSize();
                if (size <= 0) {
                    return;
                }
                int offset = offset();
                if (offset % size != 0 && scrollToPage(Math.round(offset / (float) size))) {
                    return;
                }
                settle(Math.round(offset / (float) size));
            }
        }
    };

    public void setUpRecycleView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("recyclerView must not be null");
        }
        if (mRecyclerView != null) {
            mRecyclerView.setOnFlingListener(null);
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.setOnFlingListener(mOnFlingListener);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        updateLayoutManger();
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Reads the scroll direction again from the list's current layout manager and starts counting
     * pages from its current position.
     */
    public void updateLayoutManger() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            mHorizontal = layoutManager.canScrollHorizontally();
        }
        int size = pageSize();
        mStartOffset = offset();
        mCurrentPage = size > 0 ? mStartOffset / size : 0;
    }

    private int pageSize() {
        if (mRecyclerView == null) {
            return 0;
        }
        return mHorizontal
                ? mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()
                : mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom();
    }

    private int offset() {
        return mHorizontal ? mRecyclerView.computeHorizontalScrollOffset() : mRecyclerView.computeVerticalScrollOffset();
    }

    private int maxOffset() {
        int range = mHorizontal ? mRecyclerView.computeHorizontalScrollRange() : mRecyclerView.computeVerticalScrollRange();
        int extent = mHorizontal ? mRecyclerView.computeHorizontalScrollExtent() : mRecyclerView.computeVerticalScrollExtent();
        return Math.max(0, range - extent);
    }

    /**
     * Starts a smooth scroll to the start of the page; false when the list is already there.
     */
    private boolean scrollToPage(int page) {
        int target = Math.max(0, Math.min(page * pageSize(), maxOffset()));
        int delta = target - offset();
        if (delta == 0) {
            return false;
        }
        if (mHorizontal) {
            mRecyclerView.smoothScrollBy(delta, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, delta);
        }
        return true;
    }

    private void settle(int page) {
        mStartOffset = offset();
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChange(page);
            }
        }
    }
}
