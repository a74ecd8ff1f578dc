/*
 * Pages a folder's books in a ViewPager, nine books per page in a three-column grid. Each page is
 * a RecyclerView with its own LocalBookFolderAdapter over a subList of the full list. The
 * constructor and setData build all pages up front, and instantiateItem only attaches a prebuilt
 * view and wires its item handlers. Delete state is held here and pushed to every page adapter;
 * selections live in each page and are merged on demand by getSelectInfos. mContext must be a
 * LocalBookFolderActivity, since the handlers cast to it.
 */
package com.alvavex.readerlib.modules.localbook;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.ArrayList;
import java.util.List;

public class LocalBookFolderVPAdapter extends PagerAdapter {

    private int pages;
    private Context mContext;

    private List<BookRackInfo> bookRackInfos;

    /**
     * One adapter per page, index-aligned with recyclerViews and bookRackInfoss.
     */
    private List<LocalBookFolderAdapter> localBookFolderAdapters = new ArrayList<>();

    private List<RecyclerView> recyclerViews;

    /**
     * The merged selection rebuilt by getSelectInfos; that method returns this same list object
     * every time.
     */
    private List<BookRackInfo> selectBookRackInfos = new ArrayList<>();

    private boolean isDelState=false;

    /**
     * Per-page subList views of the book list; as subList views, they stay valid only while the
     * backing list is not structurally modified.
     */
    private List<List<BookRackInfo>> bookRackInfoss = new ArrayList<>();

    public LocalBookFolderVPAdapter(Context context, int pages, final List<BookRackInfo> bookRackInfos,boolean isDelState) {
        recyclerViews = new ArrayList<>();
        this.pages = pages;
        this.mContext = context;
        this.isDelState = isDelState;
        this.bookRackInfos = bookRackInfos;

        // pages must not exceed ceil(size / 9); otherwise the start index passes the size and
        // subList throws.
        for (int i = 0; i < pages; i++) {
            // Inflated without a parent; instantiateItem adds it to the ViewPager container later.
            RecyclerView childView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.slbookrack_recy, null, false);
            recyclerViews.add(childView);
            // (i - 1) * 9 + 9 equals i * 9, and the end is clamped to the size. For example, 20
            // books in 3 pages give ranges 0-9, 9-18 and 18-20.
            List<BookRackInfo> bookRackInfoList = bookRackInfos.subList((i - 1) * 9 + 9, i * 9 + 9 > bookRackInfos.size() ? bookRackInfos.size() : i * 9 + 9);
            bookRackInfoss.add(bookRackInfoList);
            final LocalBookFolderAdapter slBookRackAdapter = new LocalBookFolderAdapter(mContext, bookRackInfoList,isDelState);
            childView.setAdapter(slBookRackAdapter);

            localBookFolderAdapters.add(slBookRackAdapter);
            childView.setLayoutManager(new GridLayoutManager(mContext, 3));


        }
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Clamps a position past the end to the last page.
        position = position >= pages ? pages - 1 : position;

        final LocalBookFolderAdapter localBookFolderAdapter = localBookFolderAdapters.get(position);
        final   List<BookRackInfo> bookRackInfoList = bookRackInfoss.get(position);
        final RecyclerView childView = recyclerViews.get(position);

        // Registered on the page adapter, which calls it on every bind; it then sets the real
        // click handler on the row view, so position is the index within this page's sublist.
        localBookFolderAdapter.setOnItemClickListener(new LocalBookFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                view.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        // Clicks open a book only outside delete state, and a missing file shows a
                        // dialog instead of the reader.
                        if (!isDelState) {
                            BookRackInfo bookRackInfo = bookRackInfoList.get(position);
                            BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
                            if (!FileUtils.isFileExist(bookInfo.savePath)) {
                                ((LocalBookFolderActivity) mContext).showNoExistBookDialog(bookRackInfo);
                            } else {
                                ReaderJumpManager.jumpToLoading((LocalBookFolderActivity) mContext, bookInfo);
                            }
                        }
                    }
                });
            }
        });


        localBookFolderAdapter.setOnLongClickListener(new LocalBookFolderAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final LocalBookFolderAdapter.ViewHolder viewHolder, final int position) {
                //显示选择状态栏目
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectBookRackInfos.clear();
                        if (!isDelState) {
                            //进行选择
                            viewHolder.setCheckBox(position);
                            setDelState(true);
                            ((LocalBookFolderActivity) mContext).refresh(true, true);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

            }
        });
        // The page view is added to the container only here, not when it is built.
        container.addView(childView);
        return childView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager discard and recreate every page on
        // notifyDataSetChanged, which setData needs because it replaces all page views.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the RecyclerView itself.
        return object == view;
    }

    /**
     * Rebuilds every page from the new list with the same nine-per-page split and the same limit
     * on pages, then notifies the ViewPager.
     */
    public void setData(final List<BookRackInfo> bookRackInfos, int pages, boolean isDelstate) {
        this.pages = pages;
        isDelState = isDelstate;
        recyclerViews.clear();
        bookRackInfoss.clear();
        localBookFolderAdapters.clear();
        for (int i = 0; i < pages; i++) {

            RecyclerView childView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.slbookrack_recy, null, false);
            recyclerViews.add(childView);
            List<BookRackInfo> bookRackInfoList = bookRackInfos.subList((i - 1) * 9 + 9, i * 9 + 9 > bookRackInfos.size() ? bookRackInfos.size() : i * 9 + 9);
            bookRackInfoss.add(bookRackInfoList);
            final LocalBookFolderAdapter slBookRackAdapter = new LocalBookFolderAdapter(mContext, bookRackInfoList,isDelState);
            childView.setAdapter(slBookRackAdapter);

            localBookFolderAdapters.add(slBookRackAdapter);
            childView.setLayoutManager(new GridLayoutManager(mContext, 3));

        }
        notifyDataSetChanged();
    }


    public boolean getDelState() {
        return isDelState;
    }

    public void setDelState(boolean isDelState) {
        this.isDelState = isDelState;

        // Each page adapter persists the flag and rebinds its rows.
        for (LocalBookFolderAdapter slBookRackAdapter : localBookFolderAdapters) {
            slBookRackAdapter.setIsState(isDelState);
        }
    }


    /**
     * Collects every page's selection, in page order, into the one shared list.
     */
    public List<BookRackInfo> getSelectInfos() {
        selectBookRackInfos.clear();
        for (LocalBookFolderAdapter slBookRackAdapter : localBookFolderAdapters) {
            selectBookRackInfos.addAll(slBookRackAdapter.getSelectInfos());
        }
        return selectBookRackInfos;
    }

    /**
     * Clears each page's own selection; the merged list keeps its contents until the next
     * getSelectInfos.
     */
    public void clearSelects() {
        for (LocalBookFolderAdapter slBookRackAdapter : localBookFolderAdapters) {
            slBookRackAdapter.clearSelect();
        }
    }
}
