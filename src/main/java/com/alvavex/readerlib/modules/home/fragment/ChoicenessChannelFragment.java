/*
 * Fills the bookstore's selection tab: a RecyclerView whose six rows each hold one model at a
 * fixed list index. configViews places empty models at indexes 0 to 5, and loadData fires six
 * independent presenter requests. Each show callback puts fresh data into its model and hands the
 * adapter the changed index. Failed request types are collected in mApiFailSet and cleared on
 * success. Once more than five distinct types have failed, a sticky EventBus event asks the parent
 * to show its error page, and the parent's reload posts back the event handled by loadDataEvent.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.selectionchannel.SelectionChannelContract;
import com.alvavex.readerlib.httprequest.selectionchannel.SelectionChannelPresenter;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.ArticleList;
import com.alvavex.readerlib.ui.multitypeadapter.model.BannerModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.FreeBookModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.HotSellList;
import com.alvavex.readerlib.ui.multitypeadapter.model.RecentNewBook;
import com.alvavex.readerlib.ui.multitypeadapter.model.TopicListModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.VipSelection;
import com.alvavex.readerlib.ui.multitypeadapter.model.Visitable;
import com.alvavex.readerlib.util.RConstant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 精选频道
 */
public class ChoicenessChannelFragment extends BaseFragment implements SelectionChannelContract.IView {
    private static final String TAG = "ChoicenessChannelActivity";
    private RecyclerView mRv;
    private int type = 5;

    SelectionChannelPresenter mSelectionChannelPresenter;
    /**
     * Row list shared with MultiTypeAdapter; each index holds the model named by the matching
     * position field below.
     */
    private ArrayList<Visitable> models;

    private BannerModel mBanner;
    private VipSelection mVipSelection;
    private RecentNewBook mRecentNewBook;
    private HotSellList mHotSellList;
    private TopicListModel mTopicListModel;
    private FreeBookModel mFreeBookModel;
    private ArticleList mArticleList;
    private MultiTypeAdapter mMultiTypeAdapter;
    /**
     * apiType strings passed to onError for requests that have not succeeded since they failed;
     * each show callback removes its own type.
     */
    private HashSet<String> mApiFailSet;
    /**
     * Fixed row indexes; they must agree with the order in which configViews adds the models,
     * because each callback overwrites models at its own index.
     */
    private int VIPSelectionPosition = 0;
    private int RecentNewBookPosition = 1;
    private int HotSellListPosition = 2;
    private int TopicListPosition = 3;
    private int FreeBooksPosition = 4;
    private int NetArticlePosition = 5;

    /**
     * Delegates to BaseFragment, which inflates the layout from setView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return super.onCreateView(inflater, container, state);
    }

    @Override
    protected int setView() {
        return R.layout.fragment_choiceness_channel;
    }

    @Override
    protected void configViews() {
        mRv = getParentView().findViewById(R.id.choice_channel_rlv);
        mRv.setLayoutManager(new LinearLayoutManager(mContext));

        // Change animations are turned off so that refreshing one row redraws it in place instead
        // of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mRv.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mSelectionChannelPresenter = new SelectionChannelPresenter(this);
        models = new ArrayList<>();

        // Rows start with null data so that all six indexes exist before any request returns; each
        // callback later fills its row by index.
        mVipSelection = new VipSelection(null, activity);
        models.add(mVipSelection);

        mRecentNewBook = new RecentNewBook(null, activity);
        models.add(mRecentNewBook);

        mHotSellList = new HotSellList(null, activity);
        models.add(mHotSellList);

        mTopicListModel = new TopicListModel(null, activity);
        models.add(mTopicListModel);

        mFreeBookModel = new FreeBookModel(null, activity);
        models.add(mFreeBookModel);

        mArticleList = new ArticleList(null, activity);
        models.add(mArticleList);

        mMultiTypeAdapter = new MultiTypeAdapter(models);

        mRv.setAdapter(mMultiTypeAdapter);

        // Outside the com.alvavex.breader package the list background is made transparent, so the
        // parent's reading background image shows through.
        if (!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            View parentView = getParentView().findViewById(R.id.fragmentLayout);
            parentView.setBackgroundColor(UIUtils.getColor(R.color.transparent));
        }
    }

    @Override
    protected void init() {
        // The receiver registered here stays registered until onDestroy removes it.
        mApiFailSet = new HashSet<>();
        initIntentFilter();
    }

    protected void initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RConstant.ACTION_UPDATE_VIP_BOOK_MODIFYTIME);
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void loadData() {
        mRv.setVisibility(View.VISIBLE);
        // Sends the stored order number, or 0 if none is saved, with the VIP request; the six
        // requests are independent and may return in any order.
        mSelectionChannelPresenter.getVIPBooks(SharedPreferencesHelper.getSharedInt(RConstant.SHARE_KEY_ORDERNO_BOOKS, 0));
        mSelectionChannelPresenter.getHotSell();
        mSelectionChannelPresenter.getRecentNewBook();
        mSelectionChannelPresenter.getTopicListData(1, 2);
        mSelectionChannelPresenter.getFreeBooks();
        mSelectionChannelPresenter.getNetArticle();
    }

    @Override
    public void showBannerInfos(List<BannerInfo> bannerInfos) {

    }

    @Override
    public void showVIPBooks(List<BookRackInfo> bookRackInfos) {
        // A success drops this type from the failure set, so it no longer counts toward the error
        // threshold in onError.
        if (mApiFailSet.contains("API_TYPE_VIP_SELECTION")) {
            mApiFailSet.remove("API_TYPE_VIP_SELECTION");
        }
        if (mVipSelection == null) {
            mVipSelection = new VipSelection(bookRackInfos, activity);
        } else {
            mVipSelection.setBookRackInfoList(bookRackInfos);
        }
        // Writing the model back at its fixed index and passing that index lets the adapter
        // refresh just this row.
        models.set(VIPSelectionPosition, mVipSelection);
        mMultiTypeAdapter.setModels(models, VIPSelectionPosition);
    }

    @Override
    public void showRecentNewBookList(List<BookRackInfo> bookRackInfos) {
        if (mApiFailSet.contains("API_TYPE_RECENT_NEW_BOOK")) {
            mApiFailSet.remove("API_TYPE_RECENT_NEW_BOOK");
        }
        if (mRecentNewBook == null) {
            mRecentNewBook = new RecentNewBook(bookRackInfos, activity);
        } else {
            mRecentNewBook.setBookRackInfoList(bookRackInfos);
        }
        models.set(RecentNewBookPosition, mRecentNewBook);
        mMultiTypeAdapter.setModels(models, RecentNewBookPosition);
    }

    /**
     * Same pattern as showVIPBooks, for the hot-seller row at index 2.
     */
    @Override
    public void showHotSellList(List<HotSaleBook> hotSellBeanList) {
        if (mApiFailSet.contains("API_TYPE_HOT_SELL")) {
            mApiFailSet.remove("API_TYPE_HOT_SELL");
        }
        if (mHotSellList == null) {
            mHotSellList = new HotSellList(hotSellBeanList, activity);
        } else {
            mHotSellList.setBookRackInfoList(hotSellBeanList);
        }
        models.set(HotSellListPosition, mHotSellList);
        mMultiTypeAdapter.setModels(models, HotSellListPosition);
    }

    @Override
    public void showTopicList(List<Topic> topicList) {
        if (mApiFailSet.contains("API_TYPE_TOPIC")) {
            mApiFailSet.remove("API_TYPE_TOPIC");
        }
        if (mTopicListModel == null) {
            mTopicListModel = new TopicListModel(topicList, activity);
        } else {
            mTopicListModel.setTopicList(topicList);
        }
        models.set(TopicListPosition, mTopicListModel);
        mMultiTypeAdapter.setModels(models, TopicListPosition);
    }

    @Override
    public void showFreeBooks(List<BookRackInfo> freeBooks) {
        if (mApiFailSet.contains("API_TYPE_FREE_BOOK")) {
            mApiFailSet.remove("API_TYPE_FREE_BOOK");
        }
        if (mFreeBookModel == null) {
            mFreeBookModel = new FreeBookModel(freeBooks, activity);
        } else {
            mFreeBookModel.setFreeBooks(freeBooks);
        }
        models.set(FreeBooksPosition, mFreeBookModel);
        mMultiTypeAdapter.setModels(models, FreeBooksPosition);
    }

    /**
     * Articles also arrive as HotSaleBook items and fill the row at index 5.
     */
    @Override
    public void showNetArticles(List<HotSaleBook> articles) {
        if (mApiFailSet.contains("API_TYPE_NET_ARTICLE")) {
            mApiFailSet.remove("API_TYPE_NET_ARTICLE");
        }
        if (mArticleList == null) {
            mArticleList = new ArticleList(articles, activity);
        } else {
            mArticleList.setArticleList(articles);
        }
        models.set(NetArticlePosition, mArticleList);
        mMultiTypeAdapter.setModels(models, NetArticlePosition);
    }

    /**
     * Refetches only the VIP row when the VIP modify-time broadcast arrives, asking for the stored
     * order number plus one: a stored 3 sends 4, and an unset value sends 1.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RConstant.ACTION_UPDATE_VIP_BOOK_MODIFYTIME.equals(action)) {
                mSelectionChannelPresenter.getVIPBooks(SharedPreferencesHelper.getSharedInt(RConstant.SHARE_KEY_ORDERNO_BOOKS, 0) + 1);
            }
        }
    };

    @Override
    public void onError(String apiType) {
        mApiFailSet.add(apiType);
        // Counts distinct failing types, so repeats of one type add nothing; six different types
        // must fail before the sticky error event is posted.
        if (mApiFailSet.size() > 5) {
            EventBus.getDefault().postSticky("EVENT_BOOKSTORE_SHOW_ERROR_PAGE");
        }
    }

    /**
     * Subscribes to EventBus only while this page is the visible tab, so the parent's reload event
     * runs loadData only when the selection page is showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initIntentFilter; the isRegistered check skips the
        // EventBus unregister when the page is not subscribed.
        activity.unregisterReceiver(mReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Re-runs all six requests when the parent's reload button posts this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataEvent(String event) {
        if ("EVENT_BOOKSTORE_LOAD_DATA".equals(event)) {
            loadData();
        }
    }
}
