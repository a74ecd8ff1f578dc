/*
 * Drives a ViewPager of local-book pages, where each page is a three-column RecyclerView grid with
 * its own LocalBookAdapter holding folders, books or both. splitDate builds all pages up front
 * into parallel lists of views and adapters indexed by page; instantiateItem only attaches click
 * handlers and adds the prebuilt view. The delete state lives here and is pushed to every page
 * adapter: tapping opens a folder or book only outside delete state, and long-pressing a book
 * enters it. setData rebuilds everything, and because getItemPosition reports POSITION_NONE, the
 * pager recreates its pages.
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
import com.alvavex.readerlib.bean.FolderInfo;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.ArrayList;
import java.util.List;

public class LocalBookVPAdapter extends PagerAdapter {
    private Context mContext;
    private boolean isDelState = false;
    private List<LocalBookAdapter> localBookAdapters = new ArrayList<>();
    /**
     * Shared across pages. getSelectInfos refills it and returns this same instance, so a caller's
     * reference is emptied by the next call or by a long press.
     */
    private List<BookRackInfo> selectBookRackInfos = new ArrayList<>();
    /**
     * Folder slices kept per folder page; the page that mixes folders and books reads its folder
     * slice back from the last entry.
     */
    private List<List<FolderInfo>> folderInfoss = new ArrayList<>();
    private List<FolderInfo> mFolderInfos;
    private List<BookRackInfo> mFolderBookRackInfos;
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private int start = 0;
    /**
     * Index of the next books-only page in the branch where the folder count is a multiple of 9;
     * it is reset to 0 at the end of splitDate.
     */
    private int count = 0;
    private int pages;

    /**
     * pages must match the data passed in: splitDate builds exactly that many views and adapters,
     * and a page index beyond the data makes a subList start out of range.
     */
    public LocalBookVPAdapter(Context context, int pages, List<BookRackInfo> inFolderBookRackInfos, List<BookRackInfo> bookRackInfos, List<FolderInfo> folderInfos, final boolean isDelState) {
        this.pages = pages;
        this.mContext = context;
        this.isDelState = isDelState;
        this.mFolderBookRackInfos = inFolderBookRackInfos;
        splitDate(pages, bookRackInfos, folderInfos, isDelState);
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged after setData
        // destroys and re-instantiates the visible pages instead of keeping the old views.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the RecyclerView itself.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in recyclerViews and is added again when the page is
        // re-instantiated.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // splitDate prebuilds views and adapters at the same index as the page, so position must
        // be below pages.
        final LocalBookAdapter localBookAdapter = localBookAdapters.get(position);
        RecyclerView childView = recyclerViews.get(position);
        final List<BookRackInfo> bookRackInfoList = localBookAdapter.getmBookRackInfos();
        final List<FolderInfo> folderInfos = localBookAdapter.getmFolderInfos();
        localBookAdapter.setOnItemClickListener(new LocalBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                //使用防重复点击的OnClickListener
                view.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        if (!isDelState) {
                            // Items are laid out folders first: positions below getFolderNumble
                            // open that folder, and the rest are books. Example: with 4 folders,
                            // position 6 opens book index 2 on this page.
                            if (position < localBookAdapter.getFolderNumble()) {
                                ReaderJumpManager.jumpToLocalBookFolder((LocalBookActivity) mContext,
                                        folderInfos.get(position));
                            } else {
                                //减去文件夹数量得到对应的书籍
                                BookRackInfo bookRackInfo = bookRackInfoList.get(position - localBookAdapter.getFolderNumble());
                                BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
                                // If the book's savePath no longer exists on disk, the activity
                                // shows a dialog instead of opening the book.
                                if (!FileUtils.isFileExist(bookInfo.savePath)) {
                                    ((LocalBookActivity) mContext).showNoExistBookDialog(bookRackInfo);
                                } else {
                                    ReaderJumpManager.jumpToLoading((LocalBookActivity) mContext, bookInfo);
                                }
                            }
                        }
                    }
                });
            }
        });
        localBookAdapter.setOnLongClickListener(new LocalBookAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final LocalBookAdapter localBookAdapter, final LocalBookAdapter.ViewHolder viewHolder, final int position) {
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only book items react: a press counts when the page has no folders or
                        // the position is past them. Any such press clears the shared selection,
                        // but checking the item, switching every page into delete state and
                        // refreshing the activity happen only when not already deleting.
                        if (folderInfos == null || position >= folderInfos.size()) {
                            //长按书籍时清空已选列表，已经在删除状态下长按无效
                            selectBookRackInfos.clear();
                            //长按书籍，进入删除状态
                            if (!isDelState) {
                                localBookAdapter.setCheckNum(position);
                                viewHolder.setCheckBox(position);
                                setDelState(true);
                                ((LocalBookActivity) mContext).refresh(true, true);
                            }

                        }
                        // Returning true consumes the long press, so a normal click does not also
                        // fire.
                        return true;
                    }
                });
            }
        });
        container.addView(childView);
        return childView;
    }

    public void setData(List<BookRackInfo> inFolderBookRackInfos, List<BookRackInfo> bookRackInfos, List<FolderInfo> folderInfos, int pages, final boolean isDelstate) {
        this.pages = pages;
        // recyclerViews and localBookAdapters are cleared before splitDate, so the new pages start
        // at index 0 and line up with page positions.
        this.isDelState = isDelstate;
        recyclerViews.clear();
        this.mFolderBookRackInfos = inFolderBookRackInfos;
        localBookAdapters.clear();
        splitDate(pages, bookRackInfos, folderInfos, isDelState);
        this.notifyDataSetChanged();
    }

    public boolean getDelState() {
        return isDelState;
    }

    /**
     * Pushes the flag to every page adapter so all pages switch together, not only the visible
     * one.
     */
    public void setDelState(final boolean isDelState) {
        this.isDelState = isDelState;
        for (LocalBookAdapter localBookAdapter : localBookAdapters) {
            localBookAdapter.setIsState(isDelState);
        }
    }

    public List<BookRackInfo> getSelectInfos() {
        // Collects the checked books from every page into one list.
        selectBookRackInfos.clear();
        for (LocalBookAdapter localBookAdapter : localBookAdapters) {
            selectBookRackInfos.addAll(localBookAdapter.getSelectInfos());
        }
        return selectBookRackInfos;
    }

    public void clearSelects() {
        for (LocalBookAdapter localBookAdapter : localBookAdapters) {
            localBookAdapter.clearSelect();
        }
    }

    public void splitDate(int pages, List<BookRackInfo> bookRackInfos, List<FolderInfo> folderInfos, final boolean isDelState) {
        this.mFolderInfos = folderInfos;
        for (int i = 0; i < pages; i++) {
            RecyclerView childView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.slbookrack_recy, null, false);

            recyclerViews.add(childView);
            // Paging into 9-item pages (three rows of three) applies only when
            // RConstant.APP_PACKAGE_NAME matches. Otherwise every page gets the whole folder list
            // and the whole book list.
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                //文件夹数量不是9的整数倍时，文件夹的最后一页与书籍共用
                if (folderInfos.size() % 9 != 0) {
                    //当前页是否还有文件夹
                    if (folderInfos.size() - i * 9 > 0) {
                        //取当前页的文件夹
                        final List<FolderInfo> folderInfos1 = folderInfos.subList(i * 9, i * 9 + 9 > folderInfos.size() ? folderInfos.size() : i * 9 + 9);
                        // Page contents are subList views of the lists passed in, so they read
                        // through to those lists.
                        folderInfoss.add(folderInfos1);
                        // Folder count F not a multiple of 9: pages of 9 folders are folder-only,
                        // and the page holding the last F % 9 folders is filled up with the first
                        // books. Example: F=11 with 20 books gives page 0 folders 0-8, page 1
                        // folders 9-10 plus books 0-6, page 2 books 7-15, and page 3 books 16-19.
                        if (folderInfos.size() - (i + 1) * 9 > 0) {
                            LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, folderInfos1, null, mFolderBookRackInfos, isDelState);
                            childView.setAdapter(localBookAdapter);
                            localBookAdapters.add(localBookAdapter);
                            childView.setLayoutManager(new GridLayoutManager(mContext, 3));
                        } else {
                            //用书籍补满文件夹的最后一页
                            List<BookRackInfo> bookRackInfos1 = bookRackInfos.subList(0, (i + 1) * 9 - folderInfos.size() > bookRackInfos.size() ? bookRackInfos.size() : (i + 1) * 9 - folderInfos.size());
                            LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, folderInfoss.get(folderInfoss.size() - 1), bookRackInfos1, mFolderBookRackInfos, isDelState);
                            childView.setAdapter(localBookAdapter);
                            localBookAdapters.add(localBookAdapter);
                            childView.setLayoutManager(new GridLayoutManager(mContext, 3));
                            // Records how many books the mixed page took.
                            start = (i + 1) * 9 - folderInfos.size();
                        }
                    } else {
                        //之后的页只显示书籍
                        List<BookRackInfo> bookRackInfos1 = bookRackInfos.subList(i * 9 - folderInfos.size(),
                                (i + 1) * 9 - folderInfos.size() > bookRackInfos.size() ? bookRackInfos.size() : (i + 1) * 9 - folderInfos.size());
                        // Books-only pages after the mixed page are offset by F: page i starts at
                        // book i*9 - F.
                        LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, null, bookRackInfos1, mFolderBookRackInfos, isDelState);
                        childView.setAdapter(localBookAdapter);
                        localBookAdapters.add(localBookAdapter);
                        childView.setLayoutManager(new GridLayoutManager(mContext, 3));
                    }
                } else {
                    // When F is a multiple of 9, including 0, folder pages hold only folders and
                    // books begin on a fresh page, indexed by count. Example: F=9 with 10 books
                    // gives page 0 folders 0-8, page 1 books 0-8, and page 2 book 9.
                    if (folderInfos.size() - i * 9 > 0) {
                        final List<FolderInfo> folderInfos1 = folderInfos.subList(i * 9, i * 9 + 9 > folderInfos.size() ? folderInfos.size() : i * 9 + 9);
                        folderInfoss.add(folderInfos1);
                        LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, folderInfos1, null, mFolderBookRackInfos, isDelState);
                        childView.setAdapter(localBookAdapter);
                        localBookAdapters.add(localBookAdapter);
                        childView.setLayoutManager(new GridLayoutManager(mContext, 3));
                    } else {
                        //只显示书籍的页
                        List<BookRackInfo> bookRackInfos1 = bookRackInfos.subList(count * 9, count * 9 + 9 > bookRackInfos.size() ? bookRackInfos.size() : count * 9 + 9);
                        LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, null, bookRackInfos1, mFolderBookRackInfos, isDelState);
                        childView.setAdapter(localBookAdapter);
                        localBookAdapters.add(localBookAdapter);
                        childView.setLayoutManager(new GridLayoutManager(mContext, 3));
                        count++;
                    }
                }
            } else {
                // Each page in this branch shows the same full folder and book lists.
                folderInfoss.add(folderInfos);
                LocalBookAdapter localBookAdapter = new LocalBookAdapter(mContext, folderInfoss.get(folderInfoss.size() - 1), bookRackInfos, mFolderBookRackInfos, isDelState);
                childView.setAdapter(localBookAdapter);
                localBookAdapters.add(localBookAdapter);
                childView.setLayoutManager(new GridLayoutManager(mContext, 3));
            }
        }
        // Reset so the next splitDate call starts books-only pages at the first book.
        count = 0;
    }
}
