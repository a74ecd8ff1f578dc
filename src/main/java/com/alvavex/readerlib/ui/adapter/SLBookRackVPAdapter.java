/*
 * Pages a bookshelf through a ViewPager. Each page is a prebuilt three-column RecyclerView with
 * its own SLBookRackAdapter over a slice of the book list. recyclerViews, slBookRackAdapters and
 * bookRackInfoss are filled together by initAdapter and share one index per page. instantiateItem
 * attaches a page's view and registers the callbacks through which each bound row gets its click
 * and long-press handlers. A shared delete state is pushed to every page adapter, and selections
 * are gathered from the page adapters on request.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.ArrayList;
import java.util.List;

public class SLBookRackVPAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Page views are built once and reused across destroyItem and instantiateItem until setData
     * rebuilds them.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private int pages;
    private boolean isDelState = false;
    private List<SLBookRackAdapter> slBookRackAdapters = new ArrayList<>();
    private List<List<BookRackInfo>> bookRackInfoss = new ArrayList<>();
    /**
     * getSelectInfos refills this buffer, and each call returns the same instance.
     */
    private List<BookRackInfo> selectBookRackInfos = new ArrayList<>();

    public SLBookRackVPAdapter(Context context, int pages, List<BookRackInfo> bookRackInfos, boolean isState) {
        this.pages = pages;
        this.mContext = context;
        this.isDelState = isState;
        initAdapter(bookRackInfos);
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        // This only detaches the view; it stays in recyclerViews for the next instantiateItem.
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final SLBookRackAdapter slBookRackAdapter = slBookRackAdapters.get(position);
        final List<BookRackInfo> bookRackInfoList = bookRackInfoss.get(position);
        final View childView = recyclerViews.get(position);
        // The callback runs on every row bind and sets the real click handler on that row view.
        // Registering again on a later instantiate replaces the adapter's previous listener.
        slBookRackAdapter.setOnItemClickListener(new SLBookRackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int page, final int position) {
                view.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        // Clicks do nothing while the delete state is on.
                        if (!isDelState) {
                            // Position -1 on page 0 is the local-library folder cell.
                            if (page == 0 && position < 0) {
                                ReaderJumpManager.jumpToLocalBook((SLBookRackActivity) mContext);
                            } else {

                                RApplication.SOURCE = 23;
                                // position is already the data index after the folder shift, so it
                                // indexes this page's slice directly.
                                BookRackInfo bookRackInfo = (BookRackInfo) bookRackInfoList.get(position);
                                BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);

                                ReaderJumpManager.jumpToLoading((SLBookRackActivity) mContext, bookInfo);

                            }
                        }

                    }
                });
            }
        });
        slBookRackAdapter.setOnLongClickListener(new SLBookRackAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final SLBookRackAdapter.ViewHolder viewHolder, int position) {
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // This clears only the gathered buffer, not the per-page selections.
                        selectBookRackInfos.clear();
                        if (!isDelState) {
                            // The box is checked before the delete state turns on. The check adds
                            // the book through onCbCheck, and the rebind that setDelState causes
                            // then shows it as checked from the selection.
                            viewHolder.setChecked(true);
                            setDelState(true);
                            ((SLBookRackActivity) mContext).refresh(true);
                        }
                        // Returning true consumes the long press so no click follows it, even when
                        // the delete state is already on.
                        return true;
                    }
                });
            }
        });

        container.addView(childView);
        return childView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate every page on
        // notifyDataSetChanged, which setData needs after it replaces the page views.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void initAdapter(List<BookRackInfo> bookRackInfos) {
        // Page 0 slices from 0 to the full size. Each later page starts at the previous end and
        // takes up to 9 more, with start and end clamped to the list size.
        int start = 0;
        int end = bookRackInfos.size();
        for (int i = 0; i < pages; i++) {
            if (i != 0) {
                start = Math.min(end, bookRackInfos.size());
                end = start + 9;
            }
            // subList returns a view backed by bookRackInfos, so changing that list's structure
            // afterwards makes later use of these slices throw ConcurrentModificationException.
            List<BookRackInfo> bookRackInfoList = bookRackInfos.subList(start,
                                                                        (end > bookRackInfos.size()) ? bookRackInfos
                                                                            .size() : end);
            bookRackInfoss.add(bookRackInfoList);
            RecyclerView childView = (RecyclerView) View.inflate(mContext, R.layout.slbookrack_recy, null);
            // Passing the page index i means only page 0 gets the folder cell and the presenter.
            SLBookRackAdapter slBookRackAdapter = new SLBookRackAdapter(mContext, bookRackInfoList, isDelState, i);
            childView.setAdapter(slBookRackAdapter);
            slBookRackAdapters.add(slBookRackAdapter);
            childView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerViews.add(childView);
        }
    }

    public void setData(List<BookRackInfo> bookRackInfos, int pages, boolean isDelstate) {
        this.pages = pages;
        this.isDelState = isDelstate;
        // All pages, their adapters and those adapters' selections are dropped, then rebuilt from
        // the new list with the given page count and delete state.
        recyclerViews.clear();
        bookRackInfoss.clear();
        slBookRackAdapters.clear();
        initAdapter(bookRackInfos);
        notifyDataSetChanged();
    }


    public boolean getDelState() {
        return isDelState;
    }

    public void setDelState(boolean isDelState) {
        this.isDelState = isDelState;
        for (SLBookRackAdapter slBookRackAdapter : slBookRackAdapters) {
            // Each page adapter saves the state to shared preferences and rebinds its rows.
            slBookRackAdapter.setIsState(isDelState);
        }
    }

    public List<BookRackInfo> getSelectInfos() {
        // The buffer is rebuilt from scratch on each call, so items do not pile up across calls,
        // and a reference kept from an earlier call also sees the new contents.
        selectBookRackInfos.clear();
        for (SLBookRackAdapter slBookRackAdapter : slBookRackAdapters) {
            selectBookRackInfos.addAll(slBookRackAdapter.getSelectInfos());
        }
        return selectBookRackInfos;
    }

    public void clearSelects() {
        for (SLBookRackAdapter slBookRackAdapter : slBookRackAdapters) {
            // This clears each page's selection because that page's getSelectInfos returns its
            // live list.
            slBookRackAdapter.getSelectInfos().clear();
        }
    }

    public List<SLBookRackAdapter> getSlBookRackAdapters() {
        // This is the live list of page adapters, in page order.
        return slBookRackAdapters;
    }
}
