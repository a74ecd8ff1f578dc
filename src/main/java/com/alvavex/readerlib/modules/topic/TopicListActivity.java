/*
 * Shows a paged topic list with pull-to-refresh and load-more. loadData creates a TopicPresenter,
 * attaches this activity as its view and requests page pNo. The presenter answers through
 * showTopicListData or loadError, and both close the loading dialog and the refresh spinner. pNo
 * is shared state: pull-to-refresh resets it to 1, scrolling to the last row raises it, and an
 * empty later page lowers it again. isLoadingMore stops a second load-more from starting until a
 * response arrives. Tapping a topic opens its URL through ReaderJumpManager.
 */
package com.alvavex.readerlib.modules.topic;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.topic.adapter.TopicAdapter;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yotadevices.sdk.Epd;

/**
 * 专题列表Activity
 */
public class TopicListActivity extends RBaseActivity implements View.OnClickListener, TopicContract.IView {

    private final String TAG = TopicListActivity.class.getName();
    private TextView mBackTv;
    private TextView mTitleTv;
    private RecyclerView mTopicListRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mHttpRequestLayout;
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private LinearLayout mHttpErrorLayout;
    private RelativeLayout mNoDataLayout;
    private Button mReloadBtn;

    private TopicAdapter mTopicAdapter;
    private TopicPresenter mTopicPresenter;

    /**
     * pNo is the 1-based page last requested; after a non-empty response it is replaced by the
     * page number in the bean. Each request asks for pSize topics.
     */
    private int pNo = 1;
    private int pSize = 10;
    /**
     * Set when a load-more request starts and cleared by either response callback; the scroll
     * listener reads it to avoid stacking requests.
     */
    private volatile boolean isLoadingMore;
    private long mRefreshDelayTime = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChildPageUpdate = true;
        // The package name is compared case-insensitively, and the update mode applies only to
        // that one host app.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // The action bar is hidden, and the back and title views found in configViews take its
        // place.
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void configViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mTopicListRv = (RecyclerView) findViewById(R.id.rv_topic_list);

        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);

        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);

        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        // Hidden at first; it becomes visible only when page 1 comes back empty.
        mNoDataLayout.setVisibility(View.GONE);

        mReloadBtn = (Button) findViewById(R.id.reload);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);

        mTitleTv.setText(R.string.past_topic);

        mTopicAdapter = new TopicAdapter(this);
        mTopicListRv.setLayoutManager(new LinearLayoutManager(this));
        mTopicListRv.setAdapter(mTopicAdapter);

        mTopicAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<Topic>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Topic obj, int position) {
                String url = obj.topicUrl;
                // A topic with an empty URL ignores the tap.
                if (!TextUtils.isEmpty(url)) {
                    ReaderJumpManager.jumpToTopicWeb(TopicListActivity.this, url, obj.topicName, obj);
                }
            }
        });

        initPullRefresh();
        initLoadMoreListener();
    }

    @Override
    protected void loadData() {
        // The presenter is created only here, so loadTopicListData must not run earlier. It also
        // touches the panes found in configViews.
        mTopicPresenter = new TopicPresenter();
        mTopicPresenter.attachView(this);
        loadTopicListData();
    }

    /**
     * 加载专题列表
     */
    private void loadTopicListData() {
        // First load, reload, refresh and load-more all pass through here. Each request shows the
        // dialog and hides the no-data and error panes, so an earlier result does not stay on
        // screen.
        LoadingDialog.showDialog(this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mTopicPresenter.loadTopicListData(pNo, pSize);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.base_title_back) {
            finish();
        } else if (vId == R.id.reload) {
            // Reload retries the current pNo, not page 1.
            loadTopicListData();
        }
    }

    @Override
    public void showTopicListData(TopicListBean topicListBean) {
        LoadingDialog.dismissDialog();
        if (mHttpErrorLayout.getVisibility() == View.VISIBLE) {
            mHttpErrorLayout.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // With data, page 1 replaces the list and later pages append. For example, if pNo is 2 and
        // ten topics arrive, they follow the first ten, and pNo takes the bean's page.
        if (topicListBean != null && topicListBean.list != null && !topicListBean.list.isEmpty()) {
            if (pNo == 1) {
                //加载第一页
                mTopicAdapter.clear();
            }
            mTopicAdapter.addAll(topicListBean.list);
            pNo = topicListBean.pNo;
        } else {
            // Example of an empty page: scrolling raised pNo to 3 and the page came back empty, so
            // pNo drops to 2 and the next scroll asks for 3 again. The toast shows in every empty
            // case.
            if (pNo == 1) {
                //第一页无数据
                mTopicAdapter.clear();
                mNoDataLayout.setVisibility(View.VISIBLE);
            } else if (pNo > 1) {
                //第N(N>1)页无数据
                pNo--;
            }
            ToastUtil.show(R.string.no_more_data, null);
        }
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    @Override
    public void showTopicInfo(TopicInfoBean listBean) {

    }

    @Override
    public void loadError() {
        // Shows the error pane and clears every loading indicator; pNo stays as it was, so Reload
        // asks for the same page.
        mHttpErrorLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
        isLoadingMore = false;
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTopicPresenter != null) {
            // Detaching makes the presenter's later callbacks find no view and do nothing.
            mTopicPresenter.detachView();
            mTopicPresenter = null;
        }
    }

    /**
     * Pull-to-Refresh
     */
    private void initPullRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes showTopicListData clear the adapter before it adds the new
                // page.
                pNo = 1;
                loadTopicListData();
            }
        });
    }

    /**
     * 监听实现上拉加载更多
     */
    private void initLoadMoreListener() {
        mTopicListRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires when scrolling stops with the adapter's final row visible. For
                // example, with 10 rows and lastVisibleItem at 9, 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mTopicAdapter.getItemCount()) {
                    // Skipped while a refresh or another load-more is still pending.
                    if (!mSwipeRefreshLayout.isRefreshing() && !isLoadingMore) {
                        pNo++;
                        loadTopicListData();
                        isLoadingMore = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updated on every scroll step, so the idle check above sees the latest position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The top of the first attached row is 0 or more only when the list is scrolled to
                // its top, and an empty list counts as 0. Pull-to-refresh is enabled only then, so
                // it does not take over upward scrolls in the middle of the list.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }
}
