/*
 * Shows hot-selling books by category, with a four-column grid of categories above a list of the
 * selected category's books. loadData creates the HotSalePresenter, sets up both lists, attaches
 * itself and requests the books for mCategoryId, which starts at 0; later requests come from a
 * category tap or the reload button. Each response arrives in showHotSaleData, which fills the
 * categories when new ones appear and replaces the book list, while loadError swaps the books for
 * the error panel. onDestroy detaches the presenter so late responses no longer reach the
 * activity.
 */
package com.alvavex.readerlib.modules.hotsale;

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

/**
 * 热销排行列表界面
 */
public class HotSaleListActivity extends RBaseActivity implements View.OnClickListener, HotSaleContract.IView {

    /**
     * Log tag for the response dump in showHotSaleData.
     */
    private final String TAG = HotSaleListActivity.class.getName();

    //顶部返回
    private TextView mBackTv;
    //顶部名称
    private TextView mTitleTv;
    //分类列表
    private RecyclerView mHotSaleColumnRv;
    private HotSaleCategoryAdapter mHotSaleCategoryAdapter;
    /**
     * Category whose books are requested; 0, its starting value and the id of the added hot-sale
     * entry, makes the model send no category id at all.
     */
    private long mCategoryId;
    //分类对应热销书籍列表
    private RecyclerView mHotSaleDetailListRv;
    private HotSaleBooksAdapter mHotSaleBooksAdapter;
    //请求数据过程控件
    private LinearLayout mHttpRequestLayout;//数据请求提示背景
    private SimpleDraweeView mLoadingView;//数据请求过程中Logo
    private TextView mLoadingNumTv;//数据请求过程中文字提示
    private LinearLayout mHttpErrorLayout;//数据加载失败布局
    private RelativeLayout mNoDataLayout;//无数据提示
    private Button mReloadBtn;//刷新按钮

    private HotSalePresenter mHotSalePresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChildPageUpdate = true;
        // The screen update mode is set only when the package constant equals this one package
        // name, case ignored.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            //设置屏幕刷新策略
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
        mHotSaleColumnRv = (RecyclerView) findViewById(R.id.rv_hot_sale_column);
        mHotSaleDetailListRv = (RecyclerView) findViewById(R.id.rv_hot_sale_detail_list);

        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);

        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        // The no-data panel starts hidden and is shown only when a response has no books.
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);
        mTitleTv.setText(R.string.hot_sell_list);
    }

    @Override
    protected void loadData() {
        // The presenter is created and attached in this method before loadHotSaleData runs, since
        // the presenter throws IllegalArgumentException when asked to load with no view attached.
        mHotSalePresenter = new HotSalePresenter();

        // Four categories per row.
        mHotSaleColumnRv.setLayoutManager(new GridLayoutManager(this, 4));
        mHotSaleCategoryAdapter = new HotSaleCategoryAdapter(this);
        mHotSaleColumnRv.setAdapter(mHotSaleCategoryAdapter);

        mHotSaleDetailListRv.setLayoutManager(new LinearLayoutManager(this));
        mHotSaleBooksAdapter = new HotSaleBooksAdapter(this);
        mHotSaleDetailListRv.setAdapter(mHotSaleBooksAdapter);

        //绑定View
        mHotSalePresenter.attachView(this);
        //初始化请求指定分类ID下的热销书籍
        loadHotSaleData();

        //设置分类项点击事件
        mHotSaleCategoryAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<HotSaleCategory>() {
            // Highlights the tapped category, remembers its id and reloads, so every later reload
            // also uses this id.
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, HotSaleCategory data, int position) {
                //重置分类项选中状态
                mHotSaleCategoryAdapter.selectCategory(position);
                //记录选中的分类ID
                mCategoryId = data.categoryId;
                //加载指定分类ID的热销书籍信息
                loadHotSaleData();
            }
        });
        //设置书籍列表项的点击事件
        mHotSaleBooksAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<HotSaleBook>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, HotSaleBook data, int position) {
                // Opens the details page of the tapped book by its id.
                ReaderJumpManager.jumpToBookDetails(HotSaleListActivity.this, data.bookId, 5);
            }
        });
    }

    /**
     * Shared by the first load, category taps and the reload button; hiding both result panels
     * before the request leaves only the outcome of this request on screen.
     */
    private void loadHotSaleData() {
        LoadingDialog.showDialog(this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mHotSalePresenter.loadHotSaleData(mCategoryId);
    }

    @Override
    public void onClick(View v) {
        // The back label and the reload button share this listener, so the view id picks the
        // action.
        int id = v.getId();
        if (id == R.id.base_title_back) {
            //返回按钮点击事件
            finish();
        } else if (id == R.id.reload) {
            //重新加载
            loadHotSaleData();
        }
    }

    @Override
    public void showHotSaleIndex(List<HotSaleBook> hotSaleBookList) {

    }

    @Override
    public void showHotSaleData(HotSaleListBean hotSaleListBean) {
        // The dialog and any error panel belong to the request now answered, so they are cleared
        // before the new data is applied.
        LoadingDialog.dismissDialog();
        if (mHttpErrorLayout.getVisibility() == View.VISIBLE) {
            mHttpErrorLayout.setVisibility(View.GONE);
        }
        if (hotSaleListBean != null) {
            // A null response changes nothing beyond this point, leaving the previous lists on
            // screen.
            YLLog.d(TAG, hotSaleListBean.toString());
            /*设置分类*/
            if (hotSaleListBean.categoryList != null && !hotSaleListBean.categoryList.isEmpty() && !mHotSaleCategoryAdapter.getData().containsAll(hotSaleListBean.categoryList)) {
                mHotSaleCategoryAdapter.clear();
                // The leading entry has id 0, so choosing it requests the list without a category
                // id; it is inserted into the response's own list before that list goes to the
                // adapter.
                HotSaleCategory tmpHotSaleCategory = new HotSaleCategory();
                tmpHotSaleCategory.categoryId = 0;
                tmpHotSaleCategory.categoryName = UIUtils.getString(R.string.hot_sale);
                hotSaleListBean.categoryList.add(0, tmpHotSaleCategory);
                mHotSaleCategoryAdapter.addAll(hotSaleListBean.categoryList);
            }

            /*设置热销书籍信息*/
            if (hotSaleListBean.list != null && !hotSaleListBean.list.isEmpty()) {
                // A non-empty book list replaces the old one and scrolls to the top so a newly
                // chosen category starts at its first book.
                mNoDataLayout.setVisibility(View.GONE);
                mHotSaleBooksAdapter.clear();
                mHotSaleBooksAdapter.addAll(hotSaleListBean.list);
                mHotSaleDetailListRv.scrollToPosition(0);
            } else {
                // An empty or missing book list clears the old books and shows the no-data panel.
                mHotSaleBooksAdapter.clear();
                mNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadError() {
        // The previous books are cleared and the no-data panel hidden so only the error panel with
        // its reload button remains.
        mHotSaleBooksAdapter.clear();
        mHttpErrorLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑View
        if (mHotSalePresenter != null) {
            // Detaching clears the presenter's view, so responses still in flight are dropped in
            // its callbacks instead of reaching this activity.
            mHotSalePresenter.detachView();
            mHotSalePresenter = null;
        }
    }
}
