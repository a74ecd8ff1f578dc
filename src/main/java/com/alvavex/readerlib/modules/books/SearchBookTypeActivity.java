/*
 * Shows a paged list of books for a category name and type taken from the launching intent, asking
 * the presenter for 50 results per page and appending each page to the adapter. configViews must
 * run before init, because init uses the views it finds, and init must run before loadData, which
 * needs the presenter. loadData asks for the first page. A scroll listener records the last
 * visible row and, when scrolling stops on the final row, advances pNo and asks for the next page.
 * Answers arrive in setKindSearchBook or setHttpError, which swap between the list, an empty view
 * and an error view.
 */
package com.alvavex.readerlib.modules.books;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.modules.books.adapter.SearchBooksAdapter;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 */

public class SearchBookTypeActivity extends RBaseActivity implements View.OnClickListener, SearchBookTypeContract.IView {
    private TextView titleBack;
    private TextView titleName;
    /**
     * Category name shown as the title and sent with every search; init overwrites it with the
     * "name" extra, which is null when that extra is absent.
     */
    private String name = "";
    private RecyclerView searchBookTypeRV;
    private ViewStubCompat searchBookTypeViewStub;
    private ViewStubCompat searchBookTypeNoDataViewStub;
    /**
     * Stays null until the error stub is first inflated; every use checks for null, so the stub is
     * inflated at most once.
     */
    private View searchBookTypeHttpContainer;
    /**
     * Same lazy rule as the error container, for the empty-result view.
     */
    private View searchBookTypeNoDataContainer;
    private SearchBooksAdapter adapter;
    private SearchBookTypePresenter mSearchBookTypePresenter;
    /**
     * Set while a next-page request is outstanding, so reaching the bottom again does not send a
     * second one. setKindSearchBook and setHttpError clear it.
     */
    private volatile boolean isLoadingMore;
    /**
     * Written by onScrolled and read when scrolling goes idle to tell whether the final row is on
     * screen.
     */
    private int lastVisibleItem = 0;
    /**
     * One-based page number; page 1 alone decides which of the list, empty view and error view is
     * shown.
     */
    private int pNo = 1;
    private int pSize = 50;
    private int type = 3;
    /**
     * Index of the first row of the newest page, e.g. 50 once a first page of 50 is in, used to
     * scroll to the new rows.
     */
    int position = 0;
    /**
     * Holds every loaded row alongside the adapter; here it only gives the size used for position.
     */
    private List<SearchResult.ListBean> listDataList = new ArrayList<>();

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_search_type;
    }

    @Override
    protected void configViews() {
        titleBack = (TextView) findViewById(R.id.base_title_back);
        titleName = (TextView) findViewById(R.id.base_title_name);
        searchBookTypeRV = (RecyclerView) findViewById(R.id.search_book_type_rv);
        searchBookTypeViewStub = (ViewStubCompat) findViewById(R.id.search_book_type_http_view_stub);
        searchBookTypeNoDataViewStub = (ViewStubCompat) findViewById(R.id.search_book_type_no_data_view_stub);
    }

    @Override
    protected void init() {
        // The extras replace the field defaults; type falls back to 3 when the extra is absent.
        name = getIntent().getStringExtra("name");
        type = getIntent().getIntExtra("type", 3);
        titleBack.setOnClickListener(this);
        titleName.setText(name);
        searchBookTypeRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchBooksAdapter(this);
        searchBookTypeRV.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object item, int position) {
                SearchResult.ListBean newBook = (SearchResult.ListBean) item;
                ReaderJumpManager.jumpToBookDetails(SearchBookTypeActivity.this, newBook.bookId, 4);
            }
        });
        // The presenter calls back into this activity through setKindSearchBook and setHttpError.
        mSearchBookTypePresenter = new SearchBookTypePresenter(this);
        initLoadMoreListener();

    }

    @Override
    protected void loadData() {
        LoadingDialog.showDialog(SearchBookTypeActivity.this);
        mSearchBookTypePresenter.searchKind(name, pNo, pSize, type);
    }

    /**
     * 按分类搜索成功返回
     * @param searchBook
     */
    @Override
    public void setKindSearchBook(SearchResult searchBook) {
        LoadingDialog.dismissDialog();
        // Only a non-empty page is appended; e.g. with 50 rows loaded and 50 new ones, position is
        // 50 and the list scrolls there.
        if (searchBook != null && searchBook.list != null && searchBook.list.size() > 0) {
            if (listDataList != null && listDataList.size() > 0) {
                position = listDataList.size();
            } else {
                position = 0;
            }
            listDataList.addAll(searchBook.list);
            adapter.addAll(searchBook.list);
            searchBookTypeRV.scrollToPosition(position);
        } else {
            // An empty later page only shows a toast; an empty first page gets the empty view
            // below.
            if (pNo != 1) {
                ToastUtil.show(R.string.no_more_data, null);
            }
        }
        // Later pages leave the view visibility as the first page set it.
        if (pNo == 1) {
            if (searchBook != null && searchBook.list != null && !searchBook.list.isEmpty()) {
                searchBookTypeRV.setVisibility(View.VISIBLE);
                if (searchBookTypeNoDataContainer != null) {
                    searchBookTypeNoDataContainer.setVisibility(View.GONE);
                }
            } else {
                searchBookTypeRV.setVisibility(View.GONE);
                if (searchBookTypeNoDataContainer == null) {
                    searchBookTypeNoDataContainer = searchBookTypeNoDataViewStub.inflate();
                } else {
                    searchBookTypeNoDataContainer.setVisibility(View.VISIBLE);
                }
            }
            if (searchBookTypeHttpContainer != null) {
                searchBookTypeHttpContainer.setVisibility(View.GONE);
            }
        }
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    /**
     * 按分类搜索失败返回
     */
    @Override
    public void setHttpError() {
        LoadingDialog.dismissDialog();
        // A failed next page goes back to the last loaded page, so the next scroll asks for it again.
        if (isLoadingMore) {
            isLoadingMore = false;
            pNo--;
        }
        // Once any rows are shown, a failure keeps the list and only closes the dialog and resets
        // paging.
        if (adapter.getItemCount() == 0) {
            searchBookTypeRV.setVisibility(View.GONE);
            if (searchBookTypeHttpContainer == null) {
                searchBookTypeHttpContainer = searchBookTypeViewStub.inflate();
                // The reload button is wired once, at inflation, and reruns loadData with the
                // current pNo.
                searchBookTypeHttpContainer.findViewById(R.id.reload).setOnClickListener(this);
            } else {
                searchBookTypeHttpContainer.setVisibility(View.VISIBLE);
            }
            searchBookTypeHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);
            if(searchBookTypeNoDataContainer != null){
                searchBookTypeNoDataContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        } else if (id == R.id.reload) {
            loadData();
        }

    }

    private void initLoadMoreListener() {
        searchBookTypeRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the final row is visible, e.g. 50 rows with lastVisibleItem 49 gives
                // 49 + 1 == 50.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (!isLoadingMore) {
                        pNo++;
                        loadSearchListData();
                        isLoadingMore = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The index of the last row even partly on screen.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });
    }

    /**
     * Used for pages after the first.
     */
    private void loadSearchListData() {
        LoadingDialog.showDialog(SearchBookTypeActivity.this);
        mSearchBookTypePresenter.searchKind(name, pNo, pSize, type);
    }
}
