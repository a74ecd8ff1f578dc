/*
 * Screen that lists free books as rows of SearchBooksAdapter and opens a book's details on tap.
 * init builds the list and a FreeBookPresenter, loadData asks the presenter for the list, and the
 * presenter calls back setFreeBook or setHttpError. These callbacks switch between the list, a
 * no-data view and a network-error view. Both views come from ViewStubs that are inflated on first
 * use and afterwards only shown or hidden. The reload button in the error view runs loadData
 * again.
 */
package com.alvavex.readerlib.modules.freebook;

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

import java.util.List;

public class FreeBookActivity extends RBaseActivity implements View.OnClickListener,FreeBookContract.IView{

    private TextView titleBack;
    private TextView titleName;
    private RecyclerView freeBookRV;

    private SearchBooksAdapter adapter;

    private ViewStubCompat freeBookHttpViewStub;
    private View freeBookHttpContainer;
    private ViewStubCompat freeBookNoDataViewStub;
    private View freeBookNoDataContainer;

    private FreeBookPresenter mFreeBookPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The screen uses its own title views, found in configViews, in place of the action bar.
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when running under that package name, the root view's Epd update mode is set again
        // on every resume.
        if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_free_book;
    }

    @Override
    protected void configViews() {
        // These lookups must happen before init, which uses titleBack, titleName and freeBookRV,
        // and before either callback touches the stubs.
        titleBack = (TextView) findViewById(R.id.base_title_back);
        titleName = (TextView) findViewById(R.id.base_title_name);
        freeBookRV = (RecyclerView)findViewById(R.id.free_book_rv);
        freeBookHttpViewStub = (ViewStubCompat) findViewById(R.id.free_book_http_view_stub);
        freeBookNoDataViewStub = (ViewStubCompat)findViewById(R.id.free_book_no_data_view_stub);
    }

    @Override
    protected void init() {
        titleBack.setOnClickListener(this);
        titleName.setText(R.string.this_free);
        freeBookRV.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SearchBooksAdapter(this);
        freeBookRV.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object obj, int position) {
                // The cast relies on the adapter holding only SearchResult.ListBean items, which
                // setFreeBook is the sole source of here.
                SearchResult.ListBean newBook = (SearchResult.ListBean) obj;
                ReaderJumpManager.jumpToBookDetails(FreeBookActivity.this, newBook.bookId, 4);
            }
        });

        mFreeBookPresenter = new FreeBookPresenter(this);
    }

    @Override
    protected void loadData() {
        mFreeBookPresenter.getFreeBookList();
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
    public void setFreeBook(List<SearchResult.ListBean> freeBooks) {
        // The adapter is cleared on every call, so a null or empty list replaces any earlier rows
        // with the no-data view.
        adapter.clear();
        if(freeBooks != null && !freeBooks.isEmpty()){
            adapter.addAll(freeBooks);
        }

        if(freeBooks == null || freeBooks.isEmpty()){
            freeBookRV.setVisibility(View.GONE);
            if(null == freeBookNoDataContainer){
                // A ViewStub can be inflated only once, so the inflated view is kept and later
                // only toggled.
                freeBookNoDataContainer = freeBookNoDataViewStub.inflate();
            }else{
                freeBookNoDataContainer.setVisibility(View.VISIBLE);
            }
        }else{
            freeBookRV.setVisibility(View.VISIBLE);
            if(null != freeBookNoDataContainer){
                freeBookNoDataContainer.setVisibility(View.GONE);
            }
        }

        // Any call here hides an error view left by an earlier failure.
        if(null != freeBookHttpContainer){
            freeBookHttpContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHttpError() {
        // When rows are already showing, for example a cached list, a failure changes nothing and
        // the old content stays on screen.
        if(adapter.getItemCount() == 0){
            freeBookRV.setVisibility(View.GONE);
            if(freeBookHttpContainer == null){
                freeBookHttpContainer = freeBookHttpViewStub.inflate();
                // The listener is attached only at first inflation, because later calls reuse the
                // same view.
                freeBookHttpContainer.findViewById(R.id.reload).setOnClickListener(this);
            }else{
                freeBookHttpContainer.setVisibility(View.VISIBLE);
            }
            freeBookHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);

            if(freeBookNoDataContainer != null){
                freeBookNoDataContainer.setVisibility(View.GONE);
            }
        }
    }
}
