/*
 * Lists recent new books in a vertical list that reuses SearchBooksAdapter; tapping one opens its
 * details. NewBookPresenter can deliver data more than once through setNewBook, and failures
 * through setHttpError. Two ViewStubs supply the no-data and network-error panels, which are
 * inflated on first need and only toggled afterwards. The error panel's reload button runs
 * loadData again.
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
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.yotadevices.sdk.Epd;

/**
 * 最新书籍
 */
public class NewBookActivity extends RBaseActivity implements View.OnClickListener, NewBookContract.IView {
    private TextView titleBack;
    private TextView titleName;
    private RecyclerView newBookRV;

    private NewBookPresenter newBookPresenter;

    /**
     * Each container field stays null until its stub is inflated, and the show/hide code checks
     * for that.
     */
    private ViewStubCompat newBookHttpViewStub;
    private View newBookHttpContainer;
    private ViewStubCompat newBookNoDataViewStub;
    private View newBookNoDataContainer;

    private SearchBooksAdapter adapter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            // For one specific package name, compared case-insensitively, the Epd update mode of
            // the root view is set on every resume.
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }


    @Override
    protected int setView() {
        return R.layout.activity_new_book;
    }

    @Override
    protected void configViews() {
        titleBack = (TextView) findViewById(R.id.base_title_back);
        titleName = (TextView) findViewById(R.id.base_title_name);
        newBookRV = (RecyclerView) findViewById(R.id.new_book_rv);

        newBookHttpViewStub = (ViewStubCompat) findViewById(R.id.new_book_http_view_stub);
        newBookNoDataViewStub = (ViewStubCompat)findViewById(R.id.new_book_no_data_view_stub);
    }

    @Override
    protected void init() {
        titleBack.setOnClickListener(this);
        titleName.setText(R.string.recent_new_book);

        newBookRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchBooksAdapter(this);
        newBookRV.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object obj, int position) {
                // Items are SearchResult.ListBean; the book id goes to the details screen together
                // with the constant 4.
                SearchResult.ListBean ob = (SearchResult.ListBean)obj ;
                ReaderJumpManager.jumpToBookDetails(NewBookActivity.this,ob.bookId,4);
            }
        });

        newBookPresenter = new NewBookPresenter(this);

    }

    @Override
    protected void loadData() {
        newBookPresenter.getNewBook();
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


    @Override
    public void setNewBook(SearchResult result) {
        // The list is always cleared first, so each delivery replaces the previous one, and a null
        // or empty result leaves it empty.
        adapter.clear();
        if (result != null && !result.list.isEmpty()) {
            adapter.addAll(result.list);
        }
        if (result != null && !result.list.isEmpty()) {
            newBookRV.setVisibility(View.VISIBLE);
            if (newBookNoDataContainer != null) {
                newBookNoDataContainer.setVisibility(View.GONE);
            }
        } else {
            newBookRV.setVisibility(View.GONE);
            if (newBookNoDataContainer == null) {
                // inflate() replaces the stub and returns a visible view, so only later empty
                // results need setVisibility.
                newBookNoDataContainer = newBookNoDataViewStub.inflate();
            } else {
                newBookNoDataContainer.setVisibility(View.VISIBLE);
            }
        }
        // Any delivery, even an empty one, hides the error panel.
        if (newBookHttpContainer != null) {
            newBookHttpContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHttpError() {
        // The error panel appears only while the list is empty, so books from an earlier delivery
        // stay visible after a failed refresh.
        if (adapter.getItemCount() == 0) {
            newBookRV.setVisibility(View.GONE);
            if (newBookHttpContainer == null) {
                newBookHttpContainer = newBookHttpViewStub.inflate();
                // The reload listener is attached once, when the panel is first inflated.
                newBookHttpContainer.findViewById(R.id.reload).setOnClickListener(this);
            } else {
                newBookHttpContainer.setVisibility(View.VISIBLE);
            }
            newBookHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);
            if (newBookNoDataContainer != null) {
                newBookNoDataContainer.setVisibility(View.GONE);
            }
        }
    }
}
