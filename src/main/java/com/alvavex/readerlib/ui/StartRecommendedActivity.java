/*
 * Shows a full-screen launch page with a recommended picture, then opens the bookshelf after a
 * countdown of about three seconds, or opens the guide on the very first launch. The
 * recommendation list comes from the presenter over the network at most once per day of year;
 * otherwise it is read back from the local ORM rows tagged requestType 1. A last-shown index kept
 * by the presenter moves one entry forward on each launch, and entries that are expired, not yet
 * valid, or already on the user's bookshelf are skipped before display. Tapping the picture or the
 * look text opens a book loader or a web page above the bookshelf, and every exit path removes the
 * pending countdown message before finishing.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.httprequest.startRecommender.StartRecommenderContract;
import com.alvavex.readerlib.httprequest.startRecommender.StartRecommenderPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ShareTemFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <b>功能描述：</b><br>Activity功能是初始化界面及定时计时<br>
 *   灯屏界面
 */
public class StartRecommendedActivity extends Activity implements StartRecommenderContract.IGetView
{
    private static final String TAG =StartRecommendedActivity.class.getName();
    private ArrayList<GetUserResourceInfo> mGetUserResourceInfos;
    private StartRecommenderPresenter mStartRecommenderPresenter;
    private TextView lookTv;
    private TextView tvPass;
    private SimpleDraweeView mBookCover;
    private GetUserResourceInfo mRecommendBookInfo;
    /**
     * Set by initGuide before any layout; when true, onCreate loads no layout and no data, and
     * this activity is not finished here.
     */
    private boolean isFrist;

    private static final int MSG_GO_TO_BOOK_SHELF = 0x01;
    /**
     * Countdown ticks left; the handler moves to the bookshelf once this drops below zero.
     */
    int mTimeCount = 3;
    /**
     * Each tick lowers mTimeCount and re-posts itself one second later. Starting from 3 with an
     * immediate first message, the values run 2, 1, 0 and then -1 at about three seconds, which
     * triggers the jump.
     */
    private Handler mHanler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_TO_BOOK_SHELF: {
                    mTimeCount--;
                    if (mTimeCount < 0) {
                        ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                        // Drops any duplicate pending tick so the bookshelf cannot be opened
                        // twice.
                        removeMessages(MSG_GO_TO_BOOK_SHELF);
                        finish();
                        return;
                    }
                    sendEmptyMessageDelayed(MSG_GO_TO_BOOK_SHELF,1000);

                    YLLog.d(TAG,"倒计时：" + mTimeCount);
                }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and initGuide may skip the
        // layout, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initGuide();
        if(!isFrist){
            setContentView(R.layout.activity_start_recommend);
            configViews();
            init();
            loadData();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    protected void configViews(){
        ShareTemFactory.newInstance();
        mBookCover = (SimpleDraweeView) findViewById(R.id.book_cover);
        // The bundled startup image stays on screen until refreshViewData replaces it with a
        // recommendation picture.
        FrescoUtil.loadImageAutoLayout(mBookCover, R.mipmap.startup, UIUtils.getScreenWidth(this));
        tvPass = (TextView) findViewById(R.id.tv_pass);
        lookTv = (TextView) findViewById(R.id.lookTv);
        // Both texts stay hidden until refreshViewData finds a usable entry while a network
        // connection is present.
        lookTv.setVisibility(View.GONE);
        tvPass.setVisibility(View.GONE);
    }

    protected void init()
    {


        mStartRecommenderPresenter = new StartRecommenderPresenter(this);

        tvPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                mTimeCount = 0;
                mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);
                finish();
            }
        });

        mBookCover.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // For resourceType 2 the bookshelf opens first, so the loading screen started next
                // sits above it. The loader receives the whole entry as JSON, but only when bookId
                // and fileFormat are both positive.
                if (mRecommendBookInfo != null && mRecommendBookInfo.resourceType == 2)
                {

                    userActionCollection();
                    ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                    if (mRecommendBookInfo.bookId > 0 && mRecommendBookInfo.fileFormat > 0)
                    {
                        ReaderJumpManager.jumpToLoadingForRecommand(StartRecommendedActivity.this,
                                new Gson().toJson(mRecommendBookInfo));
                    }
                    mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);
                    finish();
                }else if(mRecommendBookInfo != null && mRecommendBookInfo.resourceType == 1&& !TextUtils.isEmpty(mRecommendBookInfo.resourceUrl)&&mRecommendBookInfo.resourceUrl!=null){
                    ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                    ReaderJumpManager.jumpToWebActivity(StartRecommendedActivity.this, mRecommendBookInfo.resourceUrl, "", true);
                    mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);
                    finish();
                }
            }
        });

        lookTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (mRecommendBookInfo != null && mRecommendBookInfo.resourceType == 2) {

                    userActionCollection();
                    ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                    if (mRecommendBookInfo.bookId > 0 && mRecommendBookInfo.fileFormat > 0) {
                        ReaderJumpManager.jumpToLoadingForRecommand(StartRecommendedActivity.this,
                                new Gson().toJson(mRecommendBookInfo));
                    }
                    mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);
                    finish();
                } else if (mRecommendBookInfo != null && mRecommendBookInfo.resourceType == 1 && !TextUtils.isEmpty(mRecommendBookInfo.resourceUrl) && mRecommendBookInfo.resourceUrl != null) {
                    ReaderJumpManager.jumpToFLBookShelf(StartRecommendedActivity.this);
                    String token = UserModel.getInstance().getLocalToken();
                    // The token is added only when one is stored locally and the URL has no
                    // "token=" yet. For example, "/page" becomes "/page?token=T" and "/page?a=1"
                    // becomes "/page?a=1&token=T".
                    if(!TextUtils.isEmpty(token) && !mRecommendBookInfo.resourceUrl.contains("token=")){
                        if(mRecommendBookInfo.resourceUrl.contains("?")){
                            mRecommendBookInfo.resourceUrl = mRecommendBookInfo.resourceUrl+"&";
                        }else{
                            mRecommendBookInfo.resourceUrl = mRecommendBookInfo.resourceUrl+"?";
                        }

                        mRecommendBookInfo.resourceUrl = mRecommendBookInfo.resourceUrl+"token="+token;

                    }
                    ReaderJumpManager.jumpToWebActivity(StartRecommendedActivity.this, mRecommendBookInfo.resourceUrl, "", true);
                    mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);
                    finish();
                }
            }
        });
    }

    /**
     * Stores a logType 2 action for the current user and the recommended book, with source 0 and
     * the current time.
     */
    private void userActionCollection(){

        final UserActionInfo userActionInfo = new UserActionInfo();
        userActionInfo.userId = RApplication.userID;
        userActionInfo.bookId = mRecommendBookInfo.bookId;
        userActionInfo.logType = 2;
        userActionInfo.source = 0;
        userActionInfo.startTime = System.currentTimeMillis();
        RApplication.getLiteOrm().insert(userActionInfo);

    }

    /**
     * The stored request day is compared with today's day of year, so the network is asked at most
     * once per day; a failed or empty response leaves the day unchanged.
     */
    protected void loadData(){
        long updateTime = mStartRecommenderPresenter.getLockScreenRecommandRequestTime();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (updateTime != day)
        {
            // 灯屏图片从网络加载（每天更新一次）
            mStartRecommenderPresenter.getRecommenderBooksResult(2, UIUtils.getImei(), 1);
        } else
        {
            // 从数据库中获取上次加载的图片
            mGetUserResourceInfos = getLocalResourceInfos();
            // Picks the next entry to show from the rows cached today.
            getLocalUserRessourceInfo();
        }

        // The countdown starts at once, whether the network request has answered or not; a late
        // answer can still change the picture before the jump.
        mHanler.sendEmptyMessage(MSG_GO_TO_BOOK_SHELF);
        userActionCollectionStart();
    }

    /**
     * Stores a logType 1 action with the launch time.
     */
    private void userActionCollectionStart(){

        final UserActionInfo userActionInfo = new UserActionInfo();
        userActionInfo.userId = RApplication.userID;
        userActionInfo.startTime = System.currentTimeMillis();
        userActionInfo.logType = 1;
        RApplication.getLiteOrm().insert(userActionInfo);
    }

    private ArrayList<GetUserResourceInfo> getLocalResourceInfos()
    {

        // Only rows saved by showRecommenderBooksResult carry requestType 1.
        return RApplication.getLiteOrm().query(new QueryBuilder(GetUserResourceInfo.class)
                .whereEquals("requestType", 1));
    }

    /**
     * The stored index is the last entry shown, so the pre-increment selects the next one and
     * wraps to 0 past the end. For example, with three entries and stored index 2, i becomes 3 and
     * wraps to 0, and 0 is saved. A stored -1 right after a download gives entry 0.
     */
    private void getLocalUserRessourceInfo()
    {
        int i;
        mRecommendBookInfo = null;
        if (mGetUserResourceInfos != null && !mGetUserResourceInfos.isEmpty())
        {
            i = mStartRecommenderPresenter.getLockScreenRecommandLastIndex();

            // A stored value below -1 leaves i negative, so nothing is chosen and the default
            // image stays.
            if (++i <= -1)
            {
                // 索引小于0不做处理
            } else if (i < mGetUserResourceInfos.size())
            {

                mRecommendBookInfo = mGetUserResourceInfos.get(i);
                // 更新索引坐标
                mStartRecommenderPresenter.setLockScreenRecommandLastIndex(i);
            } else
            {
                //  重头开始继续读取
                i = 0;
                mRecommendBookInfo = mGetUserResourceInfos.get(i);
                // 更新索引坐标
                mStartRecommenderPresenter.setLockScreenRecommandLastIndex(i);
            }
        }

        // deRepeat may call back into this method, so refreshViewData runs once per nesting level,
        // each time with the final choice.
        deRepeat();
        refreshViewData();
    }

    /**
     * Each rejected entry is removed from the list and the stored index is lowered by one, so the
     * next increment lands on the same position, which now holds the following entry. For example,
     * with [A,B] and A rejected at index 0, the index goes back to -1 and the next pick is B. This
     * stops when an entry passes or the list is empty.
     */
    private void deRepeat()
    {
        if (mRecommendBookInfo != null && mGetUserResourceInfos != null && mGetUserResourceInfos.size()>0)
        {
            if (mRecommendBookInfo.validTime < System.currentTimeMillis())
            {
                if (mRecommendBookInfo.invalidTime < System.currentTimeMillis())
                {
                    // 已过期，删除后取下一条
                    reGetLocalUserRessourceInfo();
                } else if (mRecommendBookInfo.resourceType == 2)
                {
                    // Looks for this book on the current user's bookshelf.
                    ArrayList<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                            .whereEquals("bookId", mRecommendBookInfo.bookId).whereAppendAnd().whereEquals("userId", RApplication.userID));
                    if (bookRackInfos != null && !bookRackInfos.isEmpty())
                    {
                        if (bookRackInfos.get(0).bookId == mRecommendBookInfo.bookId)
                        {
                            // 书架中已有该书，删除后取下一条
                            reGetLocalUserRessourceInfo();
                        }
                    }
                }

            }else{

                // An entry whose validTime has not arrived is dropped only from memory, not from
                // the database, so it can be shown on a later launch.
                mGetUserResourceInfos.remove(mRecommendBookInfo);
                mStartRecommenderPresenter.setLockScreenRecommandLastIndex(mStartRecommenderPresenter.getLockScreenRecommandLastIndex() - 1);
                getLocalUserRessourceInfo();
            }
        }
    }

    private void reGetLocalUserRessourceInfo()
    {

        if (mRecommendBookInfo != null)
        {
            // Deletes every requestType 1 row with this bookId, so the entry does not come back on
            // a later launch.
            RApplication.getLiteOrm().delete(new WhereBuilder(GetUserResourceInfo.class).where(
                    "bookId" + "=? AND " + "requestType" + "=?",
                    "" + mRecommendBookInfo.bookId, "" + 1 ));
            mGetUserResourceInfos.remove(mRecommendBookInfo);
            mStartRecommenderPresenter.setLockScreenRecommandLastIndex(mStartRecommenderPresenter.getLockScreenRecommandLastIndex() - 1);
           getLocalUserRessourceInfo();
        }
    }



    private void refreshViewData(){
        // When offline, both texts are hidden and the default image is kept.
        if(NetworkUtils.isConnected(this)){
            if (mRecommendBookInfo != null)
            {
                String picurl = mRecommendBookInfo.picUrl;
                if (!TextUtils.isEmpty(picurl)){
                    FrescoUtil.loadImageAutoLayout(mBookCover, picurl,UIUtils.getScreenWidth(this));
                    // Skip is offered only once a recommendation picture is being shown.
                    tvPass.setVisibility(View.VISIBLE);

                    YLLog.i(TAG, "");
                }
                YLLog.i(TAG, "mRecommendBookInfo.resourceType = " + mRecommendBookInfo.resourceType);
                // The look text appears for resourceType 2 or for any entry with a non-empty URL.
                if(mRecommendBookInfo.resourceType ==2 || (!TextUtils.isEmpty(mRecommendBookInfo.resourceUrl) && mRecommendBookInfo.resourceUrl != null)){
                    lookTv.setVisibility(View.VISIBLE);
                }else{
                    lookTv.setVisibility(View.GONE);
                }
            }
        }else{
            tvPass.setVisibility(View.GONE);
            lookTv.setVisibility(View.GONE);
        }
    }
    @Override
    public void showRecommenderBooksResult(int appType, List<GetUserResourceInfo> getUserResourceInfoList)
    {
        // A null or empty result changes nothing: the stored day stays, so the next launch asks
        // again, and no local entry is loaded on this launch.
        if (getUserResourceInfoList != null && !getUserResourceInfoList.isEmpty())
        {
            for (GetUserResourceInfo getUserResourceInfo : getUserResourceInfoList)
            {
                // The new list replaces all earlier requestType 1 rows, and the index reset to -1
                // makes the first new entry the next one shown.
                getUserResourceInfo.requestType = 1;
            }
            RApplication.getLiteOrm().delete(new WhereBuilder(GetUserResourceInfo.class).where(
                     "requestType" + "=?", 1));
            RApplication.getLiteOrm().save(getUserResourceInfoList);

            // 保存从服务器成功返回的时间
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            mStartRecommenderPresenter.setLockScreenRecommandRequestTime(day);
            // 将循环坐标重置，重新从服务器读取的要重新循环
            mStartRecommenderPresenter.setLockScreenRecommandLastIndex(-1);

            mGetUserResourceInfos = getLocalResourceInfos();
            getLocalUserRessourceInfo();
        }
    }

    @Override
    public void showSoulSentenceResult(List<SoulSentence> soulSentenceList)
    {

    }

    @Override
    protected void onDestroy()
    {

        // Removing the pending tick stops the countdown from opening the bookshelf after this
        // activity is gone.
        mHanler.removeMessages(MSG_GO_TO_BOOK_SHELF);

        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

    }

    private void initGuide(){
        // The flag defaults to true and is cleared before the guide opens, so the guide appears
        // only on the first launch.
        isFrist = SharedPreferencesHelper.getSharedBoolean("isStartFrist_new", true);
        if(isFrist){
            SharedPreferencesHelper.setSharedBoolean("isStartFrist_new", false);
            YLLog.i(TAG, "isStartFrist_new = " + SharedPreferencesHelper.getSharedBoolean("isStartFrist_new", true) );
            ReaderJumpManager.jumpToGuideActivity(this);
        }
    }
}
