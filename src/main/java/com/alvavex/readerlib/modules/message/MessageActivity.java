/*
 * A paged message list screen driven by MsgPresenter through the MsgContract.IView callbacks.
 * loadMsgListData requests page pNo. The presenter answers with showMsgList or loadError, which
 * update the adapter, the empty and error layouts, and pNo. Pull-to-refresh resets pNo to 1, and
 * scrolling to the last item at rest requests the next page. The isLoadingMore flag keeps a second
 * page request from starting until a response arrives. Tapping a message marks it through
 * batchView with status 1 and then opens a target based on msgType. A long press offers deletion,
 * which sends batchView with status 2.
 */
package com.alvavex.readerlib.modules.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.message.adapter.MsgListAdapter;
import com.alvavex.readerlib.modules.message.bean.Msg;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.PopupwindowUtil;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends RBaseActivity implements View.OnClickListener, MsgContract.IView {
    private final String TAG = MessageActivity.class.getName();
    private TextView mBackTv;
    private TextView mTitleTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mMessageRv;

    /**
     * Delete button inside contentView. Its click listener is replaced on every long press, so it
     * always acts on the most recently pressed row.
     */
    private TextView popupDel;  //删除消息弹出框
    private View contentView;

    //通知列表开始时加载和上拉加载时请求加载错误布局
    private LinearLayout mHttpErrorLayout;
    private Button mReloadBtn;
    //数据请求加载
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private LinearLayout mHttpRequestLayout;

    //无数据布局
    private RelativeLayout mNoDataLayout;
    private TextView mNoDataHintTv;

    //消息列表 Adapter
    private MsgListAdapter mMsgListAdapter;


    // 当前页码数
    private int pNo = 1, pSize = 20;

    private MsgPresenter mMsgPresenter;

    private long mRefreshDelayTime = 3000;

    /**
     * True from a load-more request until showMsgList or loadError clears it. The scroll listener
     * checks it so it will not start another page while one is pending.
     */
    private volatile boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChildPageUpdate = true;
        // The Epd update mode is applied only when the app package name matches this value.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        //隐藏默认的actionbar
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void configViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mMessageRv = (RecyclerView) findViewById(R.id.rv_message_list);
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);
        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);

        //空数据页面
        mNoDataHintTv = (TextView) findViewById(R.id.base_no_data_hint);
        mNoDataHintTv.setText(R.string.none_message);
        Drawable dra = getResources().getDrawable(R.mipmap.none_message);
        dra.setBounds(0, ScreenUtils.dp2px(this, 10), dra.getMinimumWidth(), dra.getMinimumHeight());
        mNoDataHintTv.setCompoundDrawables(null, dra, null, null);

        //删除弹出框（TextView）
        contentView = View.inflate(this, R.layout.popup_del, null);
        popupDel = (TextView) contentView.findViewById(R.id.popup_del);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);
        mTitleTv.setText(R.string.message);
        // The click listeners set below call mMsgPresenter, which is created in loadData.
        mMsgListAdapter = new MsgListAdapter(this);
        mMessageRv.setLayoutManager(new LinearLayoutManager(this));
        mMessageRv.setAdapter(mMsgListAdapter);
        mMsgListAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<Msg>() {
            @Override
            public void onItemClick(final RecyclerView.ViewHolder view, final Msg container, int position) {
               // Only messages with status 0 are reported, as a single-id list with status 1.
               if(container.status == 0){
                   List<Long> msgIds = new ArrayList<Long>();
                   msgIds.add(container.msgId);
                   mMsgPresenter.batchView(msgIds, 1);
               }

                // For msgType 1 the content must be a numeric book id. Non-numeric content only
                // prints the exception, and nothing opens.
                if(container.msgType == 1){
                    try {
                        long bookId = Long.parseLong(container.content);
                        ReaderJumpManager.jumpToBookDetails(MessageActivity.this, bookId, 10);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else if(container.msgType == 4){
                    // For msgType 4 the content must look like a web URL, or nothing opens.
                    if (Patterns.WEB_URL.matcher(container.content).matches() || URLUtil.isValidUrl(container.content)) {
                        String token = UserModel.getInstance().getLocalToken();
                        // A token is appended only when the user has one, the URL lacks "token=",
                        // and the URL starts with RApplication.BASE_URL. For example, BASE_URL +
                        // "page" becomes BASE_URL + "page?token=abc", and BASE_URL + "page?a=1"
                        // becomes BASE_URL + "page?a=1&token=abc". The change is written back into
                        // the Msg, so a second tap finds "token=" and does not append again.
                        if (!TextUtils.isEmpty(token) && !container.content.contains("token=")
                                && container.content.startsWith(RApplication.BASE_URL)) {
                            if (container.content.contains("?")) {
                                container.content = container.content + "&";
                            } else {
                                container.content = container.content + "?";
                            }
                            container.content = container.content + "token=" + token;
                        }
                        ReaderJumpManager.jumpToWebActivity(MessageActivity.this, container.content, "", true);
                    }
                } else if(container.msgType == 5){
                    // For msgType 5 the whole Msg is passed to the detail screen. Other msgType
                    // values do nothing beyond the status update.
                    ReaderJumpManager.jumpToMessageDetailActivity(MessageActivity.this, container);
                }
            }
        });

        //长按删除消息
        mMsgListAdapter.setOnItemLongClickListener(new MsgListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final Msg msg, final int position) {
                // The popup is anchored to the pressed row and shifted 15dp down.
                int yoff = ScreenUtils.dp2px(MessageActivity.this, 15);
                PopupwindowUtil.show(contentView, view, 0, yoff);
                popupDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //删除数据
                        mMsgListAdapter.remove(position);
                        // The row is removed from the adapter first. The server is then told
                        // through batchView with status 2, and the popup closes. position is the
                        // one captured when the row was long-pressed.
                        List<Long> msgIds = new ArrayList<Long>();
                        msgIds.add(msg.msgId);
                        mMsgPresenter.batchView(msgIds, 2);
                        PopupwindowUtil.dismiss();
                    }
                });
            }
        });

        initPullRefresh();
        initLoadMoreListener();
    }

    @Override
    protected void loadData() {
        // The presenter is created and attached here, and detached and cleared in onDestroy.
        mMsgPresenter = new MsgPresenter(this);
        mMsgPresenter.attachView(this);
        loadMsgListData();
    }

    /**
     * 下载消息列表数据
     */
    private void loadMsgListData() {
        // Hides the empty and error layouts before each request. Type 2 and page size pSize are
        // always sent with the current pNo.
        LoadingDialog.showDialog(this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mMsgPresenter.getMsgList(pNo, pSize, 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        } else if (id == R.id.reload) {
            loadMsgListData();
        }
    }



    /**
     * Besides showing the error layout, this clears isLoadingMore and the refresh spinner so that
     * both refresh and load-more can start again.
     */
    @Override
    public void loadError() {
        mHttpErrorLayout.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.GONE);
        LoadingDialog.dismissDialog();
        // The list is emptied below, so a reload starts again from the first page.
        pNo = 1;
        isLoadingMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
        if (mMsgListAdapter != null) {
            mMsgListAdapter.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMsgPresenter != null) {
            // Detaching the view here means presenter responses that arrive after the screen
            // closes are not delivered to it.
            mMsgPresenter.detachView();
            mMsgPresenter = null;
        }
    }

    private void initPullRefresh() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting pNo to 1 makes showMsgList clear the adapter before adding the new first
                // page.
                pNo = 1;
                loadMsgListData();
            }
        });
    }

    private void initLoadMoreListener() {

        mMessageRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 * 滑到底部的时候 判断是否没在刷新,防止重复加载
                 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mMsgListAdapter.getItemCount()) {
                    // A page request starts only when no pull-to-refresh is running and no earlier
                    // page request is pending. For example, with 20 rows and row 19 last visible
                    // at rest, 19 + 1 equals 20 and page 2 is requested.
                    if (!mSwipeRefreshLayout.isRefreshing() && !isLoadingMore) {
                        // pNo moves ahead before the request. showMsgList moves it back if that
                        // page comes back empty.
                        pNo++;
                        loadMsgListData();
                        isLoadingMore = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps lastVisibleItem current for the bottom check in onScrollStateChanged. The
                // cast relies on the LinearLayoutManager set in init.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                /**
                 * 列表滚动到顶部时才允许下拉刷新
                 */
                int top = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView
                        .getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(top >= 0);
            }
        });

    }

    /**
     * Left empty. This screen does not request or show an unread count.
     */
    @Override
    public void showUnReadCount(int unReadCount) {

    }

    /**
     * Ends the loading dialog, the error layout and the refresh spinner before handling the
     * result. Both refresh and load-more responses arrive here.
     */
    @Override
    public void showMsgList(MsgListBean msgListBean) {
        LoadingDialog.dismissDialog();
        if (mHttpErrorLayout.getVisibility() == View.VISIBLE) {
            mHttpErrorLayout.setVisibility(View.GONE);
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // A null bean, null list or empty list all count as no data.
        if (msgListBean == null || msgListBean.list == null || msgListBean.list.isEmpty()) {
            // On page 1 the list is cleared and the empty layout is shown.
            if (pNo == 1) {
                mMsgListAdapter.clear();
                mNoDataLayout.setVisibility(View.VISIBLE);
            } else if (pNo > 1) {
                // On a later page, pNo goes back one, so the next scroll to the bottom asks for
                // the same page again. For example, an empty page 3 returns pNo to 2, and the next
                // attempt requests 3 again.
                pNo--;
            }
            ToastUtil.show(R.string.no_more_data, null);
        } else {
            // A first page replaces the list, and later pages are appended after the existing
            // rows.
            if (pNo == 1) {
                mMsgListAdapter.clear();
            }
            mMsgListAdapter.addAll(msgListBean.list);
            // The page number from the response becomes the current pNo, so the next load-more
            // increments from the server's value.
            pNo = msgListBean.pNo;
        }

        // Clearing the flag lets the scroll listener request another page.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }
}
