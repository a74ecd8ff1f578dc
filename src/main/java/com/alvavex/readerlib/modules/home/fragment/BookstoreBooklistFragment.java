/*
 * Shows a paged book list for one tag category and tag, both taken from the fragment arguments,
 * and opens the book detail screen on a tap. Data flows from BookstorePresenter into the mTagView
 * callback, which clears, appends or rolls back the page number; scrolling to the last row while
 * idle requests the next page. When the view is destroyed the adapter's list is parked in the
 * arguments Bundle under a key built from both ids, and initView puts it back, so a rebuilt view
 * shows its earlier rows before any new load.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alvavex.lib.ui.BaseLazyFragment;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.home.BookstoreContract;
import com.alvavex.readerlib.modules.home.BookstorePresenter;
import com.alvavex.readerlib.modules.home.adapter.BookstoreBooklistAdapter;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBook;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;

import java.util.ArrayList;

public class BookstoreBooklistFragment extends BaseLazyFragment {
    public static final String TAG_CATEGORY_ID = "TAG_CATEGORY_ID";
    public static final String TAG_ID = "TAG_ID";
    /**
     * Prefix of the arguments key for the cached list; category 2 and tag 15 give
     * "CACHE_DATA_2_15".
     */
    private static final String CACHE_DATA = "CACHE_DATA";

    private FragmentActivity mActivity;
    private RecyclerView mRecyclerView;
    private BookstoreBooklistAdapter mBookstoreBooklistAdapter;
    private BookstorePresenter mBookstorePresenter;
    /**
     * Page number starting at 1; raised before each load-more and lowered again when a later page
     * brings no rows or fails.
     */
    private int pNo = 1;
    private int pSize;
    private long mTagCategoryId, mTagId;
    /**
     * Stops another page from being requested while one is pending; both showTagBookList and
     * onError clear it.
     */
    private boolean isLoadingMore;

    public static BookstoreBooklistFragment newInstance(long tagCategoryId, long tagId) {
        BookstoreBooklistFragment fragment = new BookstoreBooklistFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TAG_CATEGORY_ID, tagCategoryId);
        bundle.putLong(TAG_ID, tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setView() {
        return R.layout.fragment_bookstore_booklist;
    }

    @Override
    protected void initView() {
        mActivity = getActivity();
        mRecyclerView = (RecyclerView) getParentView().findViewById(R.id.rv_bookstore_booklist);
        mBookstoreBooklistAdapter = new BookstoreBooklistAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mBookstoreBooklistAdapter);
        mBookstoreBooklistAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<BookstoreTagBook>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, BookstoreTagBook obj, int position) {
                // 按标签分类选择跳转详情时的 action
                int action;
                // Maps the tag category id to the action code passed to the detail screen;
                // categories outside 2 to 5 pass -1.
                if (mTagCategoryId == 2) {
                    action = 3;
                } else if (mTagCategoryId == 3) {
                    action = 12;
                } else if (mTagCategoryId == 4) {
                    action = 13;
                } else if (mTagCategoryId == 5) {
                    action = 11;
                } else {
                    action = -1;
                }
                ReaderJumpManager.jumpToBookDetails(mActivity, obj.bookId, action);
            }
        });
        // The ids are read before restoring because they form the cache key.
        if (getArguments() != null) {
            mTagCategoryId = getArguments().getLong(TAG_CATEGORY_ID);
            mTagId = getArguments().getLong(TAG_ID);

            //数据回显
            restoreDataFromArguments();
        }
    }

    @Override
    protected void initData() {
        // mTagView is a field set up with the instance, so it already exists when handed to the
        // presenter; the scroll listener needs mRecyclerView from initView.
        mBookstorePresenter = new BookstorePresenter(mTagView);
        initLoadMoreListener();
    }

    @Override
    protected void lazyLoadData() {
        // Sends the current pNo; the scroll listener raises pNo before calling this.
        mBookstorePresenter.getShopTagBookList(pNo, pSize, mTagCategoryId, mTagId);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The arguments Bundle outlives the view, so the list stored there is still available when
        // initView runs again.
        saveDataToArguments();
    }

    //添加一个数据缓存方法
    private void saveDataToArguments() {
        if (getArguments() == null) {
            return;
        }
        ArrayList<BookstoreTagBook> data = mBookstoreBooklistAdapter.getData();
        getArguments().putParcelableArrayList(CACHE_DATA + "_" + mTagCategoryId + "_" + mTagId, data);
    }

    private void restoreDataFromArguments() {
        ArrayList<BookstoreTagBook> data = getArguments().getParcelableArrayList(CACHE_DATA + "_" + mTagCategoryId + "_" + mTagId);
        if (data != null) {
            // Clears first so restored rows are not appended to rows already in the adapter.
            mBookstoreBooklistAdapter.clear();
            mBookstoreBooklistAdapter.addAll(data);
        }
    }

    //初始化加载更多数据监听
    private void initLoadMoreListener() {
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // lastVisibleItem comes from onScrolled; with 20 rows, resting on index 19 while
                // idle requests page pNo + 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        &&
                        (lastVisibleItem + 1 == mBookstoreBooklistAdapter.getItemCount())
                        && !isLoadingMore) {
                    pNo++;
                    lazyLoadData();
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    recyclerView.getChildAt(0).getTop();
                }
            }
        });
    }

    BookstoreContract.ITagView mTagView = new BookstoreContract.ITagView() {
        @Override
        public void showTagBookList(final BookstoreTagBookList list) {
            if (list != null
                    && list.bookList != null
                    && !list.bookList.isEmpty()) {
                //有数据时才进行添加操作
                if (pNo == 1) {
                    // A first-page result replaces everything, including rows restored from the
                    // arguments.
                    mBookstoreBooklistAdapter.clear();
                }
                // When every book of the page is already listed, for example the same page
                // delivered twice, nothing is appended; the check uses the books' equals.
                if (!mBookstoreBooklistAdapter.getData().containsAll(list.bookList)) {
                    mBookstoreBooklistAdapter.addAll(list.bookList);
                }
            } else {
                // An empty first page empties the list; an empty later page undoes the pNo
                // increment so the same page is requested next time, and the toast is shown in
                // both cases.
                if (pNo == 1) {
                    mBookstoreBooklistAdapter.clear();
                } else if (pNo > 1) {
                    --pNo;
                }
                ToastUtil.show(R.string.no_more_data, null);
            }
            if (isLoadingMore) isLoadingMore = false;
        }

        @Override
        public void chooseTagsResult(boolean isOK) {

        }

        @Override
        public void showTagList(BookstoreTagList list) {
        }

        @Override
        public void onError() {
            // A failed later page rolls pNo back so that the next scroll asks for it again.
            if (pNo > 1) --pNo;
            isLoadingMore = false;
        }
    };
}
