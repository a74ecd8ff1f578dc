/*
 * Shows a four-column category grid above a list of books, filled through ArticlePresenter, with
 * loading, error and empty-result overlays. loadData attaches the presenter and requests the list
 * for mCategoryId. Each response arrives in showKindOfBookList, which fills the category grid and
 * replaces the book list, while failures arrive in loadError. Tapping a category reloads with its
 * id, tapping a book opens its details, and the reload button repeats the request. The presenter
 * is detached in onDestroy so that responses arriving later are dropped.
 */
package com.alvavex.readerlib.modules.articles;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.hotsale.adapter.HotSaleBooksAdapter;
import com.alvavex.readerlib.modules.hotsale.adapter.HotSaleCategoryAdapter;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleCategory;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yotadevices.sdk.Epd;

import java.util.List;

public class ArticleListActivity extends RBaseActivity implements View.OnClickListener, ArticleContract.IView {
    private final String TAG = ArticleListActivity.class.getName();
    private TextView mBackTv;
    private TextView mTitleTv;
    private RecyclerView mHotSaleColumnRv;
    private HotSaleCategoryAdapter mHotSaleCategoryAdapter;
    private RecyclerView mHotSaleDetailListRv;
    private HotSaleBooksAdapter mHotSaleBooksAdapter;
    private LinearLayout mHttpErrorLayout;
    private LinearLayout mHttpRequestLayout;
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private RelativeLayout mNoDataLayout;
    private Button mReloadBtn;
    /**
     * Category sent with each list request; it stays 0 until a category is tapped, and 0, like the
     * id of the inserted first grid entry, makes the model send no categoryId.
     */
    private long mCategoryId;
    private ArticlePresenter mArticlePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only builds with the com.alvavex.breader package change the e-paper update mode; other
        // packages keep their default.
        isChildPageUpdate = true;
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_hot_sale_list;
    }

    @Override
    protected void configViews() {
        // init and loadData use the views found here, so this lookup has to happen before them.
        mHotSaleColumnRv = (RecyclerView) findViewById(R.id.rv_hot_sale_column);
        mHotSaleDetailListRv = (RecyclerView) findViewById(R.id.rv_hot_sale_detail_list);
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);
        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);
        mTitleTv.setText(R.string.article_choiceness);
    }

    @Override
    protected void loadData() {
        mArticlePresenter = new ArticlePresenter();
        mHotSaleColumnRv.setLayoutManager(new GridLayoutManager(this, 4));
        mHotSaleCategoryAdapter = new HotSaleCategoryAdapter(this);
        mHotSaleColumnRv.setAdapter(mHotSaleCategoryAdapter);

        mHotSaleDetailListRv.setLayoutManager(new LinearLayoutManager(this));//直接使用LinearLayout布局
        mHotSaleBooksAdapter = new HotSaleBooksAdapter(this);
        mHotSaleDetailListRv.setAdapter(mHotSaleBooksAdapter);
        // attachView has to come before loadKindOfBookList, because the presenter throws
        // IllegalArgumentException while no view is attached.
        mArticlePresenter.attachView(this);

        loadKindOfBookList();

        mHotSaleCategoryAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<HotSaleCategory>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, HotSaleCategory obj, int position) {
                // The tapped entry is marked before the request starts; the inserted first entry
                // has id 0, so tapping it requests the list without a category.
                mHotSaleCategoryAdapter.selectCategory(position);
                mCategoryId = obj.categoryId;
                loadKindOfBookList();
            }
        });
        mHotSaleBooksAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<HotSaleBook>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, HotSaleBook obj, int position) {
                ReaderJumpManager.jumpToBookDetails(ArticleListActivity.this, obj.bookId, 5);
            }
        });
    }

    /**
     * Shows the loading dialog and hides both overlays before each request so an old error or
     * empty state does not stay on screen; showKindOfBookList or loadError dismisses the dialog
     * again.
     */
    private void loadKindOfBookList() {
        LoadingDialog.showDialog(this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mArticlePresenter.kindOfBookList(mCategoryId);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.base_title_back) {
            finish();
        } else if (viewId == R.id.reload) {
            // Retries with the current mCategoryId, the category of the last request.
            loadKindOfBookList();
        }
    }

    @Override
    public void showKindOfBookIndex(List<HotSaleBook> index) {

    }

    @Override
    public void showKindOfBookList(HotSaleListBean list) {
        LoadingDialog.dismissDialog();
        if (mHttpErrorLayout.getVisibility() == View.VISIBLE) {
            mHttpErrorLayout.setVisibility(View.GONE);
        }
        // A null response only dismisses the dialog and hides the error overlay; the grid, the
        // books and the no-data overlay keep their state.
        if (list != null) {
            YLLog.d(TAG, list.toString());
            if (list.categoryList != null && !list.categoryList.isEmpty()) {
                // The grid is rebuilt only when the response holds a category the adapter lacks,
                // judged by containsAll, so repeat responses leave the grid entries as they are.
                // On a rebuild an entry with id 0 is put first in the response's own list, e.g.
                // server categories [A, B] become [choiceness, A, B].
                if (!mHotSaleCategoryAdapter.getData().containsAll(list.categoryList)) {
                    mHotSaleCategoryAdapter.clear();//分类时
                    HotSaleCategory hotSaleCategory = new HotSaleCategory();
                    hotSaleCategory.categoryId = 0;
                    hotSaleCategory.categoryName = UIUtils.getString(R.string.choiceness);
                    list.categoryList.add(0, hotSaleCategory);
                    mHotSaleCategoryAdapter.addAll(list.categoryList);
                }
            }
            if (list.list != null && !list.list.isEmpty()) {
                mNoDataLayout.setVisibility(View.GONE);
                mHotSaleBooksAdapter.clear();
                mHotSaleBooksAdapter.addAll(list.list);
                // Returns to the top so a newly loaded list starts at its first book.
                mHotSaleDetailListRv.scrollToPosition(0);
            } else {
                mHotSaleBooksAdapter.clear();
                mNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadError() {
        mHotSaleBooksAdapter.clear();
        mHttpErrorLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        // Detaching clears the presenter's view, so its subscribers skip any response that arrives
        // after this screen is gone.
        super.onDestroy();
        if (mArticlePresenter != null) {
            mArticlePresenter.detachView();
            mArticlePresenter = null;
        }
    }
}
