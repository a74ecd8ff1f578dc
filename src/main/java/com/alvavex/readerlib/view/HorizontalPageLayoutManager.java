/*
 * Places adapter items on pages of rows by columns that scroll horizontally, and answers the
 * PageDecorationLastJudge questions for that grid. onLayoutChildren and scrollHorizontallyBy both
 * keep mOffsetX within 0..maxOffset, scrap every attached view and call fill. fill adds back only
 * the items whose cells overlap the one-page window at mOffsetX. mLastPageWidth records the width
 * the offset was computed for, so that a resize keeps the same page in view. isPageLast, isLastRow
 * and isLastColumn depend only on the position and the grid size, not on layout state.
 */
package com.alvavex.readerlib.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in pages of rows x columns that sit side by side and scroll horizontally. Within
 * a page, items fill a row left to right, then the next row. Each item gets an equal share of the
 * page: page width / columns by page height / rows.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager implements PageDecorationLastJudge {

    private final int mRows;
    private final int mColumns;
    /**
     * Every page and cell calculation divides by this. The constructor's floor of 1 for rows and
     * columns keeps it above zero.
     */
    private final int mOnePageSize;
    /**
     * Horizontal scroll offset in pixels; page n starts at n * page width.
     */
    private int mOffsetX;
    /**
     * Page width that mOffsetX was last laid out against.
     */
    private int mLastPageWidth;
    private final Rect mDecorInsets = new Rect();

    /**
     * Rows or columns below 1 become 1, so (0, 4) gives a 1 x 4 page.
     */
    public HorizontalPageLayoutManager(int rows, int columns) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mOnePageSize = mRows * mColumns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Ceiling division: 10 items on 2 x 4 pages give (10 + 7) / 8 = 2 pages, and no items give 0.
     */
    private int getPageCount() {
        int count = getItemCount();
        return count == 0 ? 0 : (count + mOnePageSize - 1) / mOnePageSize;
    }

    /**
     * This is where the last page starts. With 0 or 1 pages it is 0, which also stops all
     * scrolling.
     */
    private int maxOffset() {
        return Math.max(0, (getPageCount() - 1) * pageWidth());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no data or no room yet, every view is recycled. The offset is reset only for empty
        // data, so a view that is briefly zero-sized keeps its page.
        if (getItemCount() == 0 || pageWidth() <= 0 || pageHeight() <= 0) {
            removeAndRecycleAllViews(recycler);
            if (getItemCount() == 0) {
                mOffsetX = 0;
            }
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        int width = pageWidth();
        // Rounds the offset to the nearest page at the old width and rescales it. At old width 400
        // and offset 850, (850 + 200) / 400 = 2, so at width 500 the offset becomes 1000, the
        // start of page 2.
        if (mLastPageWidth > 0 && mLastPageWidth != width) {
            mOffsetX = (mOffsetX + mLastPageWidth / 2) / mLastPageWidth * width;
        }
        mLastPageWidth = width;
        // Clamps again in case removed items leave the current page past the end.
        mOffsetX = Math.min(mOffsetX, maxOffset());
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || pageWidth() <= 0) {
            return 0;
        }
        // Returning less than dx tells RecyclerView that an edge was reached. At offset 0, a dx of
        // -30 consumes 0.
        int newOffset = Math.max(0, Math.min(mOffsetX + dx, maxOffset()));
        int consumed = newOffset - mOffsetX;
        if (consumed == 0) {
            return 0;
        }
        mOffsetX = newOffset;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        // Views scrolled out of sight go back to the pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        // Views fill did not reuse are still scrap. The loop runs over a copy because recycling a
        // scrapped view takes it out of the recycler's own list.
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    /**
     * Adds and places the items of the pages that overlap the visible area.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int pageWidth = pageWidth();
        // Integer division can leave up to columns - 1 pixels unused at each page's right edge;
        // width 1000 over 3 columns gives 333-pixel cells.
        int itemWidth = pageWidth / mColumns;
        int itemHeight = pageHeight() / mRows;
        // The window covers at most two pages. At page width 400 and offset 600 they are pages 1
        // and 2; at offset 800 both are page 2.
        int firstPage = mOffsetX / pageWidth;
        int lastPage = (mOffsetX + pageWidth - 1) / pageWidth;
        int end = Math.min(getItemCount(), (lastPage + 1) * mOnePageSize);
        for (int position = firstPage * mOnePageSize; position < end; position++) {
            int page = position / mOnePageSize;
            int inPage = position % mOnePageSize;
            int left = page * pageWidth + (inPage % mColumns) * itemWidth;
            int top = (inPage / mColumns) * itemHeight;
            // Skips cells that lie wholly outside [mOffsetX, mOffsetX + pageWidth), so a
            // half-scrolled page gets views only for its visible columns.
            if (left + itemWidth <= mOffsetX || left >= mOffsetX + pageWidth) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            calculateItemDecorationsForChild(child, mDecorInsets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Decoration insets and margins come out of the cell, so the child and its decorations
            // fill exactly one cell. max(0) keeps the spec size from going negative.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, itemWidth - mDecorInsets.left - mDecorInsets.right
                    - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight - mDecorInsets.top - mDecorInsets.bottom
                    - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            int x = getPaddingLeft() + left - mOffsetX;
            int y = getPaddingTop() + top;
            // The bounds are the cell minus margins, shifted into view coordinates by the scroll
            // offset. layoutDecorated places the child inside them, in by its decoration insets.
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin,
                    x + itemWidth - lp.rightMargin, y + itemHeight - lp.bottomMargin);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Jumps to the start of the page that holds the position: position 9 with 8 per page goes
        // to page 1. Views move on the layout pass that requestLayout schedules.
        mOffsetX = Math.min((position / mOnePageSize) * pageWidth(), maxOffset());
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getPageCount() * pageWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return pageWidth();
    }

    @Override
    public boolean isPageLast(int position) {
        // True for the last slot of each page (7, 15, ... with 8 per page), whether or not a
        // partly filled page has an item there.
        return (position + 1) % mOnePageSize == 0;
    }

    @Override
    public boolean isLastRow(int position) {
        // With 2 x 4 pages, position 13 is slot 5 of its page, which is row 1, the last row.
        return (position % mOnePageSize) / mColumns == mRows - 1;
    }

    @Override
    public boolean isLastColumn(int position) {
        // With 4 columns, slots 3 and 7 of each page are the last columns.
        return (position % mOnePageSize) % mColumns == mColumns - 1;
    }
}
