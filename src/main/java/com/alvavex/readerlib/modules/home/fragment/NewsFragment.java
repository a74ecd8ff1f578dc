/*
 * Shows a paged news list in a RecyclerView, backed by a NewsPresenter that calls back into
 * showNewsList with each page. The first load goes through loadData, pull-to-refresh restarts from
 * page 1 through loadNewsListData(0), and stopping at the last row asks for the next page through
 * loadNewsListData(1). Every page is appended to mListBeans, which the inner adapter reads
 * directly, so the adapter keeps no list of its own and only needs a redraw after the fragment
 * changes that list. refreshType, pNo, isAddType and isLoadingMore carry state from a request to
 * its callback.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.NewsResult;
import com.alvavex.readerlib.httprequest.news.NewsContract;
import com.alvavex.readerlib.httprequest.news.NewsPresenter;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：新闻fragment
 */

public class NewsFragment extends BaseFragment implements NewsContract.IView {
    private LinearLayout mLoading;//加载数据对话框
    private Button mBtnReload;//刷新按钮
    private LinearLayout mLoadError;//请求网络失败控件

    private SimpleDraweeView mLoadingView;// 新版图片加载框
    private RecyclerView mRv;//新闻数据展示列表
    /**
     * Backing list shared by the fragment, the adapter and the item click handler; adapter
     * positions are indexes into it.
     */
    private List<NewsResult.ListBean> mListBeans = new ArrayList<>();
    private MyNewsAdapter adapter;
    private SwipeRefreshLayout mRefreshLayout;
    private NewsPresenter newsPresenter;

    /**
     * True from the moment a load-more request is sent until showNewsList runs, so further idle
     * scroll events at the bottom don't send more page requests meanwhile.
     */
    private volatile boolean isLoadingMore;
    /**
     * Updated on every scroll by onScrolled and compared with the adapter's item count when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;// 最后一条item的位置
    private int pNo = 1;//请求分页号码
    private int pSize = 10;//请求分页size
    int position = 0;//更新后调到上次浏览位置
    /**
     * 0 means the list was refreshed from page 1 and showNewsList scrolls to the top; 1 means
     * load-more and it scrolls to the first appended row.
     */
    private int refreshType = 0;
    /**
     * Set by loadData before it sends a request and cleared in showNewsList, so repeated loadData
     * calls, such as reload taps, send one request until a response arrives.
     */
    private boolean isAddType = false;

    /**
     * Held by the fragment rather than the adapter; set through
     * MyNewsAdapter.setOnItemClickListener and read in onBindViewHolder.
     */
    private RecyclerOnItemClickListener mOnItemClickListener;//RecyclerView Item recyclerOnItemClick

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setView() {
        return R.layout.fragment_news;
    }

    @Override
    protected void configViews() {
        // The loading panel, reload button and error panel are looked up in the fragment's own
        // inflated layout, so they must exist in fragment_news.
        this.mLoading = (LinearLayout) getParentView().findViewById(R.id.http_requesting);
        this.mBtnReload = (Button) getParentView().findViewById(R.id.reload);
        this.mLoadError = (LinearLayout) getParentView().findViewById(R.id.http_error);
        this.mLoadingView = (SimpleDraweeView) getParentView().findViewById(R.id.iv_loading);
        // Plays the animated loading image inside the loading panel.
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);
        this.mRv = (RecyclerView) getParentView().findViewById(R.id.news_rlv);
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        getParentView().findViewById(R.id.newsLayout).setBackgroundResource(R.mipmap.read_background);
        this.mRefreshLayout = (SwipeRefreshLayout) getParentView().findViewById(R.id.layout_swipe_refresh);
        // The presenter gets this fragment as its view, and responses come back through
        // showNewsList.
        this.newsPresenter = new NewsPresenter(this);
    }

    @Override
    protected void init() {
        this.adapter = new MyNewsAdapter(mContext);
        mRv.setAdapter(adapter);
        this.adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, Object data, int position) {
                // Looks up url and title by the clicked position in mListBeans rather than through
                // the data argument; both point at the same row because the adapter binds from
                // that list.
                ReaderJumpManager.jumpToNewsWebActivity(activity, mListBeans.get(position).url, mListBeans.get(position).title, false);
            }
        });

        //重新加载监听
        mBtnReload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Reloading clears the list and requests the current pNo again, subject to the
                // isAddType guard.
                loadData();
            }
        });
        //初始化加载更多的监听
        initLoadMoreListener();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops all loaded rows at once so the list is empty until page 1 comes
                // back; loadNewsListData(0) also resets pNo to 1 and pSize to 10.
                refreshType = 0;
                mListBeans.clear();
                adapter.notifyDataSetChanged();
                loadNewsListData(0);
            }
        });
    }

    @Override
    protected void loadData() {
        mLoadError.setVisibility(View.GONE);
        // Offline, the list is emptied and hidden and only the error panel with the reload button
        // is shown.
        if (NetworkUtils.isConnected(activity)) {
            mRv.setVisibility(View.VISIBLE);
            // Earlier rows are dropped before the request so the response fills an empty list.
            mListBeans.clear();
            if (!isAddType) {
                isAddType = true;
                // Asks for page pNo, which is 1 on the first load or whatever page the last
                // load-more reached.
                newsPresenter.getNewsList(pNo, pSize);
            }
        } else {
            mListBeans.clear();
            mLoadError.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mRv.setVisibility(View.GONE);
        }
    }

    /**
     * 更新新闻数据
     *
     * @param newsResult 请求结果
     */
    @Override
    public void showNewsList(NewsResult newsResult) {
        // Runs for every response, refresh or load-more, so it first ends all loading indicators:
        // the dialog from loadNewsListData, the isAddType guard from loadData and the swipe
        // spinner.
        LoadingDialog.dismissDialog();
        isAddType = false;
        mRefreshLayout.setRefreshing(false);
        if (newsResult != null && newsResult.list != null && newsResult.list.size() > 0) {
            //刷新操作
            if (mListBeans != null && mListBeans.size() > 0) {
                // position becomes the index of the first new row; e.g. with 10 rows loaded and 10
                // more arriving, the new rows land at 10..19 and a load-more scrolls to 10.
                position = mListBeans.size();
            } else {
                position = 0;
            }
            mListBeans.addAll(newsResult.list);
            // The adapter ignores the argument because it already reads mListBeans; the call only
            // triggers a full redraw.
            adapter.addAll(mListBeans);
            if (refreshType == 0) {
                mRv.scrollToPosition(0);
            } else {
                mRv.scrollToPosition(position);
            }
        } else {
            // An empty or null response for page 1 shows nothing, while an empty later page tells
            // the user there is no more data; pNo keeps the value the scroll listener gave it.
            if (pNo != 1)
                ToastUtil.show(R.string.no_more_data, null);
        }
        // Cleared only after the response is handled, so the next stop at the bottom can request
        // another page.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    /**
     * 上拉加载更多的监听
     */
    private void initLoadMoreListener() {
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only once scrolling has stopped, the last visible row is the last adapter
                // row and no load-more is running; e.g. with 20 rows, lastVisibleItem 19 gives 19
                // + 1 == 20 and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount() && !isLoadingMore) {
                    refreshType = 1;//加载更多
                    // pNo is raised here because loadNewsListData(1) leaves paging alone and sends
                    // whatever pNo holds.
                    pNo++;
                    loadNewsListData(1);
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Kept in a field because onScrollStateChanged reports no positions; the cast
                // holds because configViews installs a LinearLayoutManager.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            }
        });
    }

    /**
     * 获取新闻列表
     *
     * @param refreshType 刷新方式
     */
    private void loadNewsListData(int refreshType) {
        // showNewsList dismisses this dialog when the response arrives.
        LoadingDialog.showDialog(activity);
        // Only a refresh resets paging; a load-more keeps the pNo the scroll listener has already
        // raised.
        if (refreshType == 0) {
            pNo = 1;
            pSize = 10;
        }
        newsPresenter.getNewsList(pNo, pSize);
    }

    /**
     * 新闻列表Adapter
     */
    private class MyNewsAdapter extends RecyclerView.Adapter {
        /**
         * Context used to inflate each row.
         */
        private Context mContext;

        public MyNewsAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the inflater does not attach the row to the
            // RecyclerView itself.
            return new NewsViewHolder(View.inflate(mContext, R.layout.item_news, null));
        }

        /**
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final NewsViewHolder viewHolder = (NewsViewHolder) holder;
            // Rows are read from the fragment's mListBeans, the same list that sets getItemCount.
            final NewsResult.ListBean listBean = mListBeans.get(position);
            if (listBean != null) {
                viewHolder.newsTitleTv.setText(listBean.title);
                viewHolder.descriptionTv.setText(listBean.description);
                viewHolder.sourceNameTv.setText(listBean.author);
                //加载封面图
                if (!TextUtils.isEmpty(listBean.coverUrl)) {
                    // Visibility is set in both branches because a recycled holder may carry the
                    // other state; INVISIBLE keeps the cover's space in the row when there is no
                    // cover URL.
                    viewHolder.newsPicImg.setVisibility(View.VISIBLE);
                    FrescoUtil.ImageLoader(viewHolder.newsPicImg, listBean.coverUrl);
                } else {
                    viewHolder.newsPicImg.setVisibility(View.INVISIBLE);
                }
                //加载来源图片
                if (!TextUtils.isEmpty(listBean.icon)) {
                    FrescoUtil.ImageLoader(viewHolder.newsSourceImg, listBean.icon);
                }
            }
            // A new listener is attached on each bind, reporting the listBean and position
            // captured at bind time.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(viewHolder, listBean, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mListBeans.size();
        }

        public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        /**
         * item Vh class
         */
        private class NewsViewHolder extends RecyclerView.ViewHolder {
            private TextView newsTitleTv;//新闻标题控件
            private SimpleDraweeView newsPicImg;
            private SimpleDraweeView newsSourceImg;
            private TextView sourceNameTv;
            private TextView descriptionTv;

            public NewsViewHolder(View itemView) {
                super(itemView);
                this.newsTitleTv = (TextView) itemView.findViewById(R.id.newsTitleTv);
                this.newsPicImg = (SimpleDraweeView) itemView.findViewById(R.id.newsPicImg);
                this.newsSourceImg = (SimpleDraweeView) itemView.findViewById(R.id.newsSourceImg);
                this.sourceNameTv = (TextView) itemView.findViewById(R.id.sourceNameTv);
                this.descriptionTv = (TextView) itemView.findViewById(R.id.descriptionTv);
            }
        }

        /**
         * The caller has already filled the shared mListBeans, so the argument isn't read and only
         * a redraw is needed.
         */
        public void addAll(List<NewsResult.ListBean> listBeans) {
            notifyDataSetChanged();
        }

        public void updateList(List<NewsResult.ListBean> listBeans, boolean hasHeadType) {
            if (listBeans != null) {
                // Appends to the same list the fragment fills, then redraws every row.
                mListBeans.addAll(listBeans);
            }
            notifyDataSetChanged();
        }
    }
}
