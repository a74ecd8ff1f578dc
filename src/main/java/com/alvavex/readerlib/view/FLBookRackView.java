/*
 * Shows a home-screen bookshelf card with the three most recently read books, a rotating
 * recommended book and a rotating header sentence, and opens the app's screens when the user taps
 * them. Attaching to the window finds the views, wires the click handlers, loads data and
 * registers a broadcast receiver; detaching unregisters it. Presenter callbacks such as
 * showBookRackList, showRecommenderBooksResult and showSoulSentenceResult cache server results in
 * LiteOrm and a stored day-of-year, so later refreshes on the same day rotate through the cached
 * rows instead of asking the server again. Window-focus changes, gated by the static isUpdate
 * flag, reload the shelf when the user comes back and try to upload logged reading actions. Every
 * screen launch goes through startActivityByComponentName, whose body here is empty.
 */
package com.alvavex.readerlib.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.CurrentRecomBean;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.SoulSentence;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.httprequest.startRecommender.StartRecommenderContract;
import com.alvavex.readerlib.httprequest.startRecommender.StartRecommenderPresenter;
import com.alvavex.readerlib.httprequest.useractioninfo.UserActionInfoContract;
import com.alvavex.readerlib.httprequest.useractioninfo.UserActionInfoPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.RSystem;
import com.alvavex.readerlib.util.ShareTemFactory;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.coolyota.analysis.tools.CYConstants;
import com.coolyota.analysis.tools.MyMessage;
import com.coolyota.analysis.tools.UploadFileUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class FLBookRackView extends FrameLayout implements BookRackListContract.IView, StartRecommenderContract.IGetView, BookRackListContract.IDelView, UserActionInfoContract.IView {

    protected static final String TAG = FLBookRackView.class.getName();
    /**
     * Always false, so log() prints nothing; YLLog.i calls made directly elsewhere still print.
     */
    private final boolean IS_SHOW_LOG = false;
    /**
     * Reader activity class name, used both for books on the shelf and for the recommended book.
     */
    protected static final String FBREADER_CLASS_NAME = "org.geometerplus.android.fbreader.FBReader";

    /**
     * Slot indexes that select both the view in items and the entry in mBookRackInfos, so slot
     * order and rack list order must match.
     */
    private final int FIRSTBOOK = 0;
    private final int SECENDBOOK = 1;
    private final int THIRDBOOK = 2;
    /**
     * Shelf slots in the order first, second, third; loadBookRackData writes entry i of the rack
     * list into items.get(i).
     */
    private List<ShelfView> items = new ArrayList<>();
    /**
     * Pool of recommended books, filled from the local cache or a server response;
     * getLocalBookRecommandInfo rotates through it, and deRepeat removes entries from it.
     */
    protected List<GetUserResourceInfo> mGetUserResourceInfos;
    protected String mLoginResultJson;
    protected BookRackListPresenter mBookRackListPresenter;
    protected StartRecommenderPresenter mStartRecommenderPresenter;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; volatile because it is read in the
     * focus callback.
     */
    protected volatile boolean isShowing;
    /**
     * Rack list last shown in the slots. loadEmptyBookRackData clears it and sets it to null
     * before each reload, so initBookInfo ignores taps until a non-empty list arrives.
     */
    private List<BookRackInfo> mBookRackInfos;
    /**
     * Recommendation currently on screen; a null value makes refreshRecommandViewData reset the
     * card to its default image.
     */
    private GetUserResourceInfo mRecommendBookInfo;
    private Context mContext;
    /**
     * Serializes rack-list display and recommendation-pool updates coming from presenter
     * callbacks.
     */
    private final Object lock = new Object();



    /**
     * 推荐书籍ImageView
     */
    private SimpleDraweeView mSDVRecom;
    /**
     * 推荐书籍HeadView
     */
    private TextView mTvShelfHead;
    /**
     * 推荐书籍书名
     */
    private TextView mTvShelfBookName;
    /**
     * 推荐书籍作者
     */
    private TextView mTvShelfAuthor;
    /**
     * 推荐书籍简介
     */
    private TextView mTvShelfContent;
    /**
     * 推荐书架点击区域
     */
    private LinearLayout mLlRecom;
    /**
     * 是否手动刷新
     */
    private boolean isRefreshBookClicked;
    /**
     * 判断接口是否被调用
     */
    private boolean isRefreshBookApiCall;

    /**
     * Only created for the default layout in init; uploadUserAction checks it for null before
     * uploading.
     */
    protected UserActionInfoPresenter mUserActionInfoPresenter;

    /**
     * Set when the recommended book is opened, so that returning to this view (focus regained or
     * the reader's finish broadcast) advances the recommendation exactly once.
     */
    private boolean isRecommendClicked;

    /**
     * Dialog kept in a field so its own button handlers can dismiss it.
     */
    private CustomDialog build;
    private ShelfView mSVFir;
    private ShelfView mSVSec;
    private ShelfView mSVThr;
    /**
     * soulSentenceBookId, soulSentenceType and soulSenteceHref come from the header sentence
     * picked by getLocalSoulSentence and choose which branch the header click takes.
     */
    private long soulSentenceBookId = 0L;
    private int soulSentenceType = 0;
    private String soulSenteceHref = null;
    /**
     * Static, so it is shared by every instance. Click handlers set it true before leaving, so the
     * next focus gain refreshes the card; the login redirect sets it false to skip that refresh.
     */
    public static boolean isUpdate = true;

    /**
     * Guard that lets only one upload run at a time; cleared when an upload starts and set again
     * when it ends or is skipped.
     */
    private boolean isLoadUserAction = true;

    /**
     * Rows read for the upload in progress; only these are deleted on success, so actions inserted
     * during the upload are kept.
     */
    private List<UserActionInfo> mUploadingActions;

    public FLBookRackView(Context context) {
        this(context, null);
    }

    public FLBookRackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The application context is kept so that the receiver is registered and unregistered on the
     * same object; inflation in init still uses the passed context.
     */
    public FLBookRackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context.getApplicationContext();
        init(context);
    }

    /**
     * Listens for logout, book-modify-time sync, reader-finish and login broadcasts;
     * onDetachedFromWindow undoes this registration.
     */
    protected void initIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RConstant.ACTION_LOGOUT);
        intentFilter.addAction("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME");
        intentFilter.addAction("ACTION_FBREADER_FINISH");
        intentFilter.addAction(RConstant.ACTION_LOGIN);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Chooses the layout by package name. Only the default build enables analytics upload and
     * creates the user-action presenter.
     */
    protected  void init(Context context) {
        if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
            LayoutInflater.from(context).inflate(R.layout.book_shelf_view_b, this);
        }else{
            LayoutInflater.from(context).inflate(R.layout.book_shelf_view, this);
            CYConstants.uploadEnabled = true;
            mUserActionInfoPresenter = new UserActionInfoPresenter(this);
        }
    }

    /**
     * configViews must run before initView and loadData, because those use the views it finds and
     * the presenters it creates; the receiver is registered last.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isShowing = true;
        // In the alternate build onDetachedFromWindow removes all children, so a later attach
        // finds no children and inflates the layout again with a fresh slot list.
        if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader") && getChildCount() == 0){
            LayoutInflater.from(getContext()).inflate(R.layout.book_shelf_view_b, this);
            items.clear();
        }
        configViews();
        initView();
        loadData();
        initIntentFilter();
        ShareTemFactory.newInstance();
    }

    /**
     * Looks up the three slots and the recommendation views, and creates the rack and recommender
     * presenters that report back through this view's interfaces.
     */
    protected void configViews(){
        mSVFir = (ShelfView) findViewById(R.id.sv_shelf_fir);
        mSVSec = (ShelfView) findViewById(R.id.sv_shelf_sec);
        mSVThr = (ShelfView) findViewById(R.id.sv_shelf_thr);
        items.add(mSVFir);
        items.add(mSVSec);
        items.add(mSVThr);
        mTvShelfHead = (TextView) findViewById(R.id.tv_shelf_head);
        mSDVRecom = (SimpleDraweeView) findViewById(R.id.sdv_shelf_book_recom);
        mLlRecom = (LinearLayout) findViewById(R.id.rl_shelf_recommend);
        mTvShelfBookName = (TextView) findViewById(R.id.tv_shelf_bookname);
        mTvShelfAuthor = (TextView) findViewById(R.id.tv_shelf_author);
        mTvShelfContent = (TextView) findViewById(R.id.tv_shelf_content);
        mBookRackListPresenter = new BookRackListPresenter(mContext,this,this);
        mStartRecommenderPresenter = new StartRecommenderPresenter(this);

        // Hides the slot tags so the slots start without one.
        mSVFir.setTagHide();
        mSVSec.setTagHide();
        mSVThr.setTagHide();
    }

    /**
     * Every handler sets isUpdate to true before launching another screen, so that coming back
     * makes onWindowFocusChanged refresh the shelf.
     */
    protected void initView() {
        //VIP
        findViewById(R.id.book_rack_image_vip).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                String className = "com.alvavex.readerlib.modules.books.VIPAreaActivity";
                Intent intent = new Intent();
                startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                StatisticsUtils.clickEvent(mContext, "monthly_stacks", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //选择频道
        findViewById(R.id.book_rack_recommend).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                String className = "com.alvavex.readerlib.ui.ChoicenessChannelActivity";
                Intent intent = new Intent();
                startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                StatisticsUtils.clickEvent(mContext, "monthly_stacks", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //更多查找
        findViewById(R.id.ib_shelf_search).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                String className = "com.alvavex.readerlib.modules.books.SearchActivity";
                Intent intent = new Intent();
                startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                StatisticsUtils.clickEvent(mContext, "search_btn", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //书籍点击
        mSVFir.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                Intent intent = new Intent();
                initBookInfo(intent, FIRSTBOOK);
                StatisticsUtils.clickEvent(mContext, "book", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        mSVSec.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                Intent intent = new Intent();
                initBookInfo(intent, SECENDBOOK);
                StatisticsUtils.clickEvent(mContext, "book", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        mSVThr.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                Intent intent = new Intent();
                initBookInfo(intent, THIRDBOOK);
                StatisticsUtils.clickEvent(mContext, "book", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //二级书架
        findViewById(R.id.ib_shelf_second).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                String className = "";
                if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
                    className = "com.alvavex.breader.ui.SLBookRackActivityB";
                }else{
                    className = "com.alvavex.readerlib.ui.SLBookRackActivity";
                }
                Intent intent = new Intent();
                startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                StatisticsUtils.clickEvent(mContext, "slbookrack", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //刷新书籍 重新请求接口
        findViewById(R.id.ib_shelf_refresh).setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                if (NetworkUtils.isConnected(v.getContext())) {
                    // With fewer than two cached recommendations, fetches a fresh list from the
                    // server; otherwise it only rotates the cached recommendation and header
                    // sentence.
                    if (mGetUserResourceInfos == null || mGetUserResourceInfos.size() <= 1) {
                        if (!isRefreshBookClicked) {
                            // appType 1 sends the response to the recommendation branch of
                            // showRecommenderBooksResult.
                            mStartRecommenderPresenter.getRecommenderBooksResult(1, UIUtils.getImei(),0);
                            // Blocks repeated server requests from further taps until that
                            // response arrives and clears the flag.
                            isRefreshBookClicked = true;
                        }
                    } else {
                        refreshBookRecommandInfo();
                        refreshSoulSentence();
                    }
                } else {
                    ToastUtil.show(R.string.connect_fail, null, false);
                }
                StatisticsUtils.clickEvent(mContext, "refresh", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        mLlRecom.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                isUpdate = true;
                if (NetworkUtils.isConnected(v.getContext())) {
                    // Only a recommendation of resourceType 2 opens the reader. The action is
                    // logged first so uploadUserAction can send it later.
                    if (mRecommendBookInfo != null && mRecommendBookInfo.resourceType == 2) {
                        userActionCollection();
                        String className = FBREADER_CLASS_NAME;
                        Intent intent = new Intent();
                        String jsonRecommandBookInfo = new Gson().toJson(mRecommendBookInfo);
                        // Passes type 7 and the whole recommendation as JSON to the reader
                        // activity.
                        intent.putExtra("INTENT_FLAG_TYPE", 7);
                        intent.putExtra("INTENT_FLAG_STR", jsonRecommandBookInfo);
                        startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                        // Makes the recommendation advance when the user comes back from the
                        // reader.
                        isRecommendClicked = true;
                    }
                } else {
                    ToastUtil.show(R.string.connect_fail,null,false);
                }
                StatisticsUtils.clickEvent(mContext, "recommend", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
            }
        });
        //顶部点击
        mTvShelfHead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                YLLog.i(TAG,"soulSentenceBookId = "+soulSentenceBookId+",soulSentenceType = "+soulSentenceType+",soulSenteceHref = "+soulSenteceHref);
                isUpdate = true;
                // Type 2 with a book id opens the book detail page; type 5 with a book id and a
                // link opens the link in a web view; any other sentence with a link opens it with
                // the user token, or opens login when no user is signed in.
                if (soulSentenceBookId != 0 && soulSentenceType == 2) {
                    //书详情
                    String className = "com.alvavex.readerlib.ui.SearchBookDetailsActivity";
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_FLAG_ID", soulSentenceBookId);
                    intent.putExtra("INTENT_FLAG_ACTION", 6);
                    startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                } else if (soulSentenceBookId != 0 && soulSentenceType == 5 && soulSenteceHref != null) {
                    //打开链接
                    String url = "";
                    String className = "com.alvavex.readerlib.util.BaseWebViewActivity";
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_FLAG_STRINTENT_FLAG_ID", soulSentenceBookId)
                            .putExtra("INTENT_FLAG_STR9", soulSenteceHref)
                            .putExtra("INTENT_FLAG_STR8", url)
                            .putExtra("INTENT_FLAG_STR10", true).putExtra("INTENT_FLAG_TYPE", 14);
                    startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                } else if (soulSenteceHref != null) {
                    if (RApplication.userID != 0) {
                        // The token is appended as a query parameter: "page?x=1" becomes
                        // "page?x=1&token=...", and "page" becomes "page?token=...".
                        String token = "token=" + UserModel.getInstance().getLocalToken();
                        String url = soulSenteceHref;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.contains("?")) {
                                url += "&";
                            } else {
                                url += "?";
                            }
                            url += token;
                            YLLog.i(TAG,"url = "+soulSenteceHref);
                            String className = "com.alvavex.readerlib.util.BaseWebViewActivity";
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_FLAG_STR9", url);
                            intent.putExtra("INTENT_FLAG_STR8", "");
                            intent.putExtra("INTENT_FLAG_STR10", true);
                            startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                            isUpdate = true;
                            StatisticsUtils.clickEvent(mContext, "shelf_head", RApplication.userID + "", "", System.currentTimeMillis() + "", "");
                        }
                    } else {
                        // Turned off so that coming back from login does not trigger the
                        // focus-driven refresh; the login broadcast reloads the rack instead.
                        isUpdate = false;
                        String className = "com.alvavex.readerlib.modules.login.LoginActivity";
                        Intent intent = new Intent();
                        startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                    }

                }
            }
        });
    }

    /**
     * Stores a local action row (logType 2, source 1, start time now) for the recommended book;
     * the caller has already checked that mRecommendBookInfo is not null.
     */
    private void userActionCollection(){
        UserActionInfo userActionInfo = new UserActionInfo();
        userActionInfo.userId = RApplication.userID;
        userActionInfo.bookId =  mRecommendBookInfo.bookId;
        userActionInfo.logType = 2;
        userActionInfo.source = 1;
        userActionInfo.startTime = System.currentTimeMillis();
        RApplication.getLiteOrm().insert(userActionInfo);
    }


    /**
     * A signed-in user's rack comes from the presenter and arrives in showBookRackList. With no
     * user, the default build fills the slots straight from the local database.
     */
    protected void loadData() {

        if (RApplication.userID!=0) {
            // Runs the presenter's deletes for the user before the rack list is requested.
            mBookRackListPresenter.deletes(RApplication.userID);
            mBookRackListPresenter.setBookRackList(0, 500, RApplication.userID);
        }else{
            if(!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader"))
                loadBookRackData(getLocalBookRackInfos());
        }

        if(!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
            refreshSoulSentence();
        }

        // Fires with the cached recommendation rows; the card is reset to its default state before
        // the first rotation is shown.
        Action1<List<GetUserResourceInfo>> resourceInfoAction = new Action1<List<GetUserResourceInfo>>() {

            @Override
            public void call(List<GetUserResourceInfo> getUserResourceInfos) {
                mGetUserResourceInfos = getUserResourceInfos;
                resetRecommendData();
                refreshBookRecommandInfo();
            }
        };
        mStartRecommenderPresenter.getLocalResourceInfos(resourceInfoAction);

    }

    /**
     * 书架没书时请求默认书籍
     */
    private void loadFirstData() {
         List<BookRackInfo> localBookRackInfos = getLocalBookRackInfos();
        if (localBookRackInfos.size() == 0) {//书架没书
            mStartRecommenderPresenter.getRecommenderBooksResult(4, UIUtils.getImei(), 0);
        }
    }

    /**
     * 获取本地书籍数据
     *
     * @return
     */
    private List<BookRackInfo> getLocalBookRackInfos() {
        // Current user's books that are neither deleted nor gifts, most recently read first, at
        // most three rows to match the three slots.
        List<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class)
                .whereEquals("userId", RApplication.userID)
                .whereAppendAnd()
                .whereEquals("isDel", 0)
                .whereAppendAnd()
                .whereEquals("isGift",0)
                .appendOrderDescBy("lastReadTime")
                .limit(0, 3));
        return bookRackInfos;
    }

    /**
     * 刷新推荐书籍
     */
    protected void refreshBookRecommandInfo() {
        // The stored value is a day of the year. If it was 45 and today is 46, a new server list
        // is requested; on day 45 the next cached entry is shown.
        long bookRecommandRequestTime = mStartRecommenderPresenter.getBookRecommandRequestTime();
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (bookRecommandRequestTime != dayOfYear) {
            mStartRecommenderPresenter.getRecommenderBooksResult(1, UIUtils.getImei(),0);
        } else {
            getLocalBookRecommandInfo();
        }
    }

    /**
     * Same once-a-day rule as for recommendations, applied to the header sentence.
     */
    private void refreshSoulSentence() {
        long soulSentenceResultRequestTime = mStartRecommenderPresenter.getSoulSentenceResultRequestTime();
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (soulSentenceResultRequestTime != dayOfYear) {
            mStartRecommenderPresenter.getSoulSentence(UIUtils.getImei());
        } else {
            getLocalSoulSentence();
        }
    }



    /**
     * Server books get a cover image and a progress label; local files get their name and author
     * drawn as text; books without a cover URL get the placeholder.
     */
    private void loadBookRackData(List<BookRackInfo> bookRackInfos) {
        for (int i = 0; i < bookRackInfos.size(); i++) {
            if (bookRackInfos.get(i).coverUrl != null) {
                if (bookRackInfos.get(i).bookSourceType == 0) {//服务器资源
                    items.get(i).setIsShowLocal(false);
                    if (i == 0) {
                        // The first slot is the large one, so its cover is requested at 300x396
                        // and the other slots at 100x132.
                        items.get(i).setSdvBackgrond(bookRackInfos.get(i).coverUrl, 300, 396);
                    } else {
                        items.get(i).setSdvBackgrond(bookRackInfos.get(i).coverUrl, 100, 132);
                    }
                    items.get(i).setTvText(getProgressString(bookRackInfos.get(i).readNum));
                    // Progress is rounded half up by adding 0.5 before truncating: readNum 37.5
                    // shows as 38 and 37.4 as 37.
                    items.get(i).setProgress((int) (bookRackInfos.get(i).readNum + 0.5));
                } else {//本地资源
                    items.get(i).setIsShowLocal(true);
                    if (i == 0) {
                        // Text sizes and spacing of local books also depend on the slot:
                        // w24/w10/w20 dimens for the first slot and w14/w5/w10 for the others.
                        items.get(i).setLocalNameAndFormat(bookRackInfos.get(i).bookName, UIUtils.getDimens(R.dimen.w24)
                                , bookRackInfos.get(i).author, UIUtils.getDimens(R.dimen.w10), UIUtils.getDimens(R.dimen.w20));
                    } else {
                        items.get(i).setLocalNameAndFormat(bookRackInfos.get(i).bookName, UIUtils.getDimens(R.dimen.w14)
                                , bookRackInfos.get(i).author, UIUtils.getDimens(R.dimen.w5), UIUtils.getDimens(R.dimen.w10));
                    }
                }
            } else {//没链接的时候
                // Without a cover URL the slot shows the placeholder with empty text and zero
                // progress, like an empty slot.
                if (i == 0) {
                    items.get(i).setSdvBackgrond(R.mipmap.bookrack_placeholder_fir);
                } else {
                    items.get(i).setSdvBackgrond(R.mipmap.bookrack_placeholder_sec);
                }
                items.get(i).setTvText("");
                items.get(i).setProgress(0);
            }
        }
    }

    /**
     * Exactly 0 gives the unread label and exactly 100 the finished label; anything else appends
     * the raw value, so 42.5 becomes the read label followed by "42.5%".
     */
    private String getProgressString(float readNum) {
        String progress;
        if (readNum == 0.0) {
            progress = getResources().getString(R.string.bookshelf_unread);
        } else if (readNum == 100.0) {
            progress = getResources().getString(R.string.bookshelf_read_finish);
        } else {
            progress = getResources().getString(R.string.bookshelf_read) + readNum + "%";
        }
        return progress;
    }

    /**
     * 按组件名启动Activity，由子类实现
     *
     * @param packageContext 包名
     * @param className      Activity类名
     * @param intent
     */
    protected void startActivityByComponentName(String packageContext, String className, Intent intent) {
    }

    /**
     * Does nothing when no rack list is loaded, when the index is beyond the list (for example the
     * third slot with two books), or when that book has no cover URL.
     */
    private void initBookInfo(Intent intent, int index) {
        if (mBookRackInfos == null || mBookRackInfos.size() == 0) {
        } else if (mBookRackInfos.size() - 1 < index || mBookRackInfos.get(index).coverUrl == null) {
        } else {
            String className = FBREADER_CLASS_NAME;
            loadIntentData(intent, mBookRackInfos.get(index), RConstant.APP_PACKAGE_NAME, className);
        }
    }
    /**
     * A local file (non-zero source type with no book id) is checked on disk first; if it is
     * missing, a dialog offers to remove it. Otherwise the book is sent to the reader as JSON
     * under INTENT_FLAG_OBJ.
     */
    private void loadIntentData(Intent intent, BookRackInfo bookRackInfo, String packageContext, String className) {
        BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
        if(bookRackInfo.bookSourceType != 0 && bookRackInfo.bookId == 0){
            if(!FileUtils.isFileExist(bookInfo.savePath)){
                showNoExistBookDialog(bookRackInfo);
            }else{
                intent.putExtra("INTENT_FLAG_OBJ", new Gson().toJson(bookInfo));
                startActivityByComponentName(packageContext, className, intent);
            }
        }else{
            intent.putExtra("INTENT_FLAG_OBJ", new Gson().toJson(bookInfo));
            startActivityByComponentName(packageContext, className, intent);
        }

    }

    /**
     * Matches the registration in initIntentFilter. In the alternate build all children are
     * removed, which makes the next attach inflate the layout again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowing = false;
        mContext.unregisterReceiver(mReceiver);

        if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader"))
            removeAllViews();

    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        // bookRackInfos must not be null here, because it is read for logging before any check.
        log(TAG, "一级书架bookRackInfos:" + bookRackInfos.toString() + "--->userID:" + RApplication.userID);
        // Blanks the slots beyond the new size and drops the old list, checks whether default
        // books are needed, then fills the slots. A list of two books leaves only the third slot
        // as a placeholder.
        synchronized (lock) {
            loadEmptyBookRackData(bookRackInfos.size());
            loadFirstData();
            if (bookRackInfos.size() != 0) {
                mBookRackInfos = bookRackInfos;
                loadBookRackData(bookRackInfos);
            }
        }
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {
        // Only logs; the rack is not redrawn here.
        log(TAG, "人生书单数据导入完成！");
    }

    /**
     * Before attach, focus events only arm isUpdate, so the first focus gain after attach
     * refreshes. Once shown and armed, gaining focus reloads the rack locally, rotates the header,
     * and advances the recommendation if it was opened; an upload is tried on both gain and loss
     * of focus. isUpdate is not reset here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        log(TAG, "onWindowFocusChanged--->hasWindowFocus:" + hasWindowFocus + "--->isShowing:" + isShowing +",isUpdate = "+isUpdate);
        if(!isShowing)//onAttachedToWindow()尚未执行时
            isUpdate = true;
        else if(isUpdate){
            if (hasWindowFocus) {
                mBookRackListPresenter.getLocalBookRackSmall(false);
                refreshSoulSentence();
                if (isRecommendClicked) {
                    refreshBookRecommandInfo();
                    isRecommendClicked = false;
                }
            }
            uploadUserAction();
        }
    }

    /**
     * Turns a current-recommendation bean into a type 2 resource so the recommendation click opens
     * it in the reader; a bean with a null author is ignored.
     */
    protected void refreshRecommend(CurrentRecomBean currentRecomBean){
        if(currentRecomBean.author != null){
            mRecommendBookInfo = new GetUserResourceInfo();
            mRecommendBookInfo.resourceType = 2;
            mRecommendBookInfo.author = currentRecomBean.author;
            mRecommendBookInfo.bookId = currentRecomBean.bookId;
            mRecommendBookInfo.bookName = currentRecomBean.bookName;
            mRecommendBookInfo.resourceDescription = currentRecomBean.briefIntroduction;
            mRecommendBookInfo.coverUrl = currentRecomBean.coverUrl;
            mRecommendBookInfo.downUrl = currentRecomBean.downUrl;
            mRecommendBookInfo.fileFormat = currentRecomBean.fileFormat;
            mRecommendBookInfo.hasShareUrl = currentRecomBean.hasShareUrl;
            mRecommendBookInfo.isPay = currentRecomBean.isPay;
            mRecommendBookInfo.isVipFree = currentRecomBean.isVipFree;
            mRecommendBookInfo.picUrl = currentRecomBean.picUrl;
            mRecommendBookInfo.shareUrl = currentRecomBean.shareUrl;
            refreshRecommandViewData();
        }
    }

    @Override
    public void showRecommenderBooksResult(int appType, List<GetUserResourceInfo> getUserResourceInfoList) {
        // Default books are added only if the shelf is still empty when the response arrives and
        // the response has books.
        if (4 == appType) {
            List<BookRackInfo> localBookRackInfos = getLocalBookRackInfos();
            if (localBookRackInfos.size() == 0 && getUserResourceInfoList.size() != 0) {
                loadFirstDatas(getUserResourceInfoList);
            }
        } else if (1 == appType) {
            synchronized (lock) {
                if (getUserResourceInfoList != null && !getUserResourceInfoList.isEmpty()) {
                    Iterator<GetUserResourceInfo> iterator = getUserResourceInfoList.iterator();
                    while (iterator.hasNext()) {
                        // Tags every row as requestType 2 so the delete below replaces only this
                        // cache and leaves other rows in place.
                        iterator.next().requestType = 2;
                    }
                    RApplication.getLiteOrm().delete(new WhereBuilder(GetUserResourceInfo.class)
                            .where("requestType=?", 2));
                    RApplication.getLiteOrm().save(getUserResourceInfoList);
                    int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    // Stores today so later refreshes use the cache, and resets the index to -1 so
                    // the next rotation starts at entry 0.
                    mStartRecommenderPresenter.setBookRecommandRequestTime(dayOfYear);
                    mStartRecommenderPresenter.setBookRecommandLastIndex(-1);

                    mGetUserResourceInfos = getUserResourceInfoList;
                }
                // Turns the manual-refresh flag into an "API called" flag, which allows the
                // refresh button to request again.
                if (isRefreshBookClicked) {
                    isRefreshBookApiCall = true;
                    isRefreshBookClicked = false;
                }
                // Runs even for an empty response, so the existing pool is still rotated.
                getLocalBookRecommandInfo();
            }
        }
    }

    /**
     * 加载默认数据
     *
     * @param getUserResourceInfoList
     */
    private synchronized void loadFirstDatas(List<GetUserResourceInfo> getUserResourceInfoList) {
        if (getUserResourceInfoList != null && !getUserResourceInfoList.isEmpty()) {
            for (GetUserResourceInfo getUserResourceInfo : getUserResourceInfoList) {
                List<BookRackInfo> bookRackInfoList = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class)
                        .whereEquals("userId", RApplication.userID)
                        .whereAppendAnd()
                        .whereEquals("bookId", getUserResourceInfo.bookId)
                        .whereAppendAnd()
                        .whereEquals("isDel", 1));
                if (bookRackInfoList != null && bookRackInfoList.size() > 0) {
                    continue;
                }
                BookRackInfo bookRackInfo = new BookRackInfo();
                bookRackInfo.author = getUserResourceInfo.author;
                bookRackInfo.bookId = getUserResourceInfo.bookId;
                bookRackInfo.bookName = getUserResourceInfo.bookName;
                bookRackInfo.coverUrl = getUserResourceInfo.coverUrl;
                bookRackInfo.downUrl = getUserResourceInfo.downUrl;
                bookRackInfo.isTryRead = getUserResourceInfo.isPay == 1 ? 0 : 1;//使用接口返回
                bookRackInfo.fileFormat = getUserResourceInfo.fileFormat;
                bookRackInfo.briefIntroduction = getUserResourceInfo.briefIntroduction;
                bookRackInfo.hasShareUrl = getUserResourceInfo.hasShareUrl;//使用接口返回
                bookRackInfo.shareUrl = getUserResourceInfo.shareUrl;
                bookRackInfo.isVipFree = getUserResourceInfo.isVipFree;
                bookRackInfo.wordCount = getUserResourceInfo.wordCount;
                bookRackInfo.tryReadSerialNumber = getUserResourceInfo.tryReadSerialNumber;
                mBookRackListPresenter.add(bookRackInfo, true);
            }
        }
    }

    /**
     * An empty or null response keeps the old sentences and the old request day, so the next
     * refresh asks the server again.
     */
    @Override
    public void showSoulSentenceResult(List<SoulSentence> soulSentenceList) {
        if (soulSentenceList != null && !soulSentenceList.isEmpty()) {
            // Replaces every stored sentence, records today and resets the index so the first new
            // sentence is shown next.
            RApplication.getLiteOrm().delete(SoulSentence.class);
            RApplication.getLiteOrm().save(soulSentenceList);
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            mStartRecommenderPresenter.setSoulSentenceResultRequestTime(dayOfYear);
            mStartRecommenderPresenter.setSoulSentenceResultLastIndex(-1);
            getLocalSoulSentence();
        }
    }

    /**
     * 获取本地推荐书籍信息
     */
    protected void getLocalBookRecommandInfo() {
        if (mGetUserResourceInfos == null || mGetUserResourceInfos.isEmpty()) {
        } else {
            int lastIndex = mStartRecommenderPresenter.getBookRecommandLastIndex();
            lastIndex = ++lastIndex;
            if (lastIndex > -1) {
                if (lastIndex < mGetUserResourceInfos.size()) {//循环
                    mRecommendBookInfo = mGetUserResourceInfos.get(lastIndex);
                    mStartRecommenderPresenter.setBookRecommandLastIndex(lastIndex);
                } else {
                    int firstIndex = 0;
                    mRecommendBookInfo = mGetUserResourceInfos.get(firstIndex);
                    mStartRecommenderPresenter.setBookRecommandLastIndex(firstIndex);
                }
            }
        }
        deRepeat();
        refreshRecommandViewData();
    }

    /**
     * Checks that the chosen type 2 recommendation is usable. An entry that is not valid yet, has
     * expired, or is already on the user's rack is dropped and the next one is chosen; a pool of
     * one entry is always kept, which also ends the recursion.
     */
    private void deRepeat() {
        if (mRecommendBookInfo != null && mGetUserResourceInfos != null && mGetUserResourceInfos.size() > 0 &&
                mRecommendBookInfo.resourceType == 2) {
            // validTime earlier than now means the entry is already in effect.
            if (mRecommendBookInfo.validTime < System.currentTimeMillis()) {//已到生效时间
                if (mGetUserResourceInfos.size() == 1) {
                } else if (mRecommendBookInfo.invalidTime < System.currentTimeMillis()) {
                    reGetLocalBookRecommandInfo();
                } else {
                    ArrayList<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class)
                            .whereEquals("bookId", mRecommendBookInfo.bookId)
                            .whereAppendAnd()
                            .whereEquals("userId", RApplication.userID));
                    // When country gifts are on, gift rows for the same book count as already
                    // owned, for any user.
                    if(RApplication.COUNTRY_GIFT){
                        ArrayList<BookRackInfo> lifeBookList = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class)
                                .whereEquals("bookId", mRecommendBookInfo.bookId)
                                .whereAppendAnd()
                                .whereEquals("isGift", 1));
                        if(bookRackInfos != null) {
                            bookRackInfos.addAll(lifeBookList);
                        }
                    }
                    if (bookRackInfos != null && !bookRackInfos.isEmpty()) {
                        // The first matching row has the recommended book id, so the book is on
                        // the shelf and is skipped.
                        if (bookRackInfos.get(0).bookId == mRecommendBookInfo.bookId) {
                            reGetLocalBookRecommandInfo();
                        }
                    }
                }
            } else {//未到生效时间则移除
                // Only the in-memory pool loses an entry that is not yet valid; the cached row
                // stays for later days.
                mGetUserResourceInfos.remove(mRecommendBookInfo);
                getLocalBookRecommandInfo();
            }
        }
    }

    /**
     * Removes the entry from both the cached table (requestType 2) and the pool, then rotates
     * again. Each call shrinks the pool, so the recursion stops at a fitting entry or at one
     * entry.
     */
    private void reGetLocalBookRecommandInfo() {
        if (mRecommendBookInfo != null) {
            RApplication.getLiteOrm().delete(new WhereBuilder(GetUserResourceInfo.class)
                    .where("bookId=? AND requestType=?", "" + mRecommendBookInfo.bookId, "2"));
            mGetUserResourceInfos.remove(mRecommendBookInfo);
            getLocalBookRecommandInfo();
        }
    }

    /**
     * 刷新推荐书籍视图
     */
    private void refreshRecommandViewData() {
        if (mRecommendBookInfo != null) {
            if (!TextUtils.isEmpty(mRecommendBookInfo.coverUrl)) {
                FrescoUtil.ImageLoader(mSDVRecom, mRecommendBookInfo.coverUrl, 100, 150);
            }
            if (!TextUtils.isEmpty(mRecommendBookInfo.bookName)) {
                mTvShelfBookName.setText(mRecommendBookInfo.bookName);
            }
            if (!TextUtils.isEmpty(mRecommendBookInfo.author)) {
                mTvShelfAuthor.setVisibility(VISIBLE);
                mTvShelfAuthor.setText(getResources().getString(R.string.bookshelf_guess_author) + mRecommendBookInfo.author);
            } else {
                mTvShelfAuthor.setVisibility(INVISIBLE);
            }
            if (!TextUtils.isEmpty(mRecommendBookInfo.resourceDescription)) {
                mTvShelfContent.setText(mRecommendBookInfo.resourceDescription);
            } else if (!TextUtils.isEmpty(mRecommendBookInfo.briefIntroduction)) {
                mTvShelfContent.setText(mRecommendBookInfo.briefIntroduction);
            }
            mLlRecom.setClickable(true);
        } else {
            resetRecommendData();
        }
        // With one cached recommendation, the "API called" flag is cleared after it has been
        // shown.
        if (mGetUserResourceInfos != null && mGetUserResourceInfos.size() == 1 && isRefreshBookApiCall) {
            isRefreshBookApiCall = false;
        }
    }

    protected void requestUserLogin() {
    }

    /**
     * Makes the card unclickable and shows the default image stretched to fit, with empty text.
     */
    private void resetRecommendData() {
        mLlRecom.setClickable(false);
        mSDVRecom.setImageResource(R.mipmap.recomon);
        mSDVRecom.setScaleType(ImageView.ScaleType.FIT_XY);
        mTvShelfBookName.setText("");
        mTvShelfAuthor.setText("");
        mTvShelfContent.setText("");
    }

    /**
     * Rotates through all stored sentences with the same wrap-around index as recommendations. The
     * text is shown only when it is not empty and not yet expired, and the arrow drawables only
     * when it has a link or a book id. The book id and type are stored even for an expired
     * sentence.
     */
    private void getLocalSoulSentence() {
        ArrayList<SoulSentence> localSoulSentenceInfos = RApplication.getLiteOrm().query(SoulSentence.class);
        SoulSentence soulSentence = null;
        if (localSoulSentenceInfos != null && !localSoulSentenceInfos.isEmpty()) {
            int lastIndex = mStartRecommenderPresenter.getSoulSentenceResultLastIndex();
            lastIndex = ++lastIndex;
            if (lastIndex > -1) {
                if (lastIndex < localSoulSentenceInfos.size()) {//循环
                    soulSentence = localSoulSentenceInfos.get(lastIndex);
                    mStartRecommenderPresenter.setSoulSentenceResultLastIndex(lastIndex);
                } else {
                    int firstIndex = 0;
                    soulSentence = localSoulSentenceInfos.get(firstIndex);
                    mStartRecommenderPresenter.setSoulSentenceResultLastIndex(firstIndex);
                }
            }
        }
        if (soulSentence != null) {
            if (!TextUtils.isEmpty(soulSentence.description) && soulSentence.invalidTime >= TimeUtils.getCurrentTimeInLong())  {
                // Skips setting the text when it would not change.
                if (!soulSentence.description.equals(mTvShelfHead.getText().toString())) {
                    mTvShelfHead.setText(soulSentence.description);
                }
                soulSenteceHref = soulSentence.href;
                if (TextUtils.isEmpty(soulSentence.href) && soulSentence.bookId == 0) {
                    mTvShelfHead.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable left = getResources().getDrawable(R.mipmap.fir_bookrack_head_banner);
                    Drawable right = getResources().getDrawable(R.mipmap.fir_bookrack_head_right);
                    mTvShelfHead.setCompoundDrawablePadding(10);
                    mTvShelfHead.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
                }
            }
            soulSentenceBookId = soulSentence.bookId;
            soulSentenceType = soulSentence.type;
        }else{
            // With no stored sentence the link is cleared; the book id and type keep their
            // previous values.
            soulSenteceHref = null;
        }
    }

    /**
     * Placeholders are shown for the slots at or beyond size: size 0 blanks all three, size 1 the
     * second and third, size 2 only the third, and 3 or more none.
     */
    private void loadEmptyBookRackData(int size) {
        if (mBookRackInfos != null) {
            mBookRackInfos.clear();
            mBookRackInfos = null;
        }

        if (size >= 0 && size < 1) {
            mSVFir.setSdvBackgrond(R.mipmap.bookrack_placeholder_fir);
            mSVFir.setTvText("");
            mSVFir.setProgress(0);
        }
        if (size >= 0 && size < 2) {
            mSVSec.setSdvBackgrond(R.mipmap.bookrack_placeholder_sec);
            mSVSec.setTvText("");
            mSVSec.setProgress(0);
        }
        if (size >= 0 && size < 3) {
            mSVThr.setSdvBackgrond(R.mipmap.bookrack_placeholder_sec);
            mSVThr.setTvText("");
            mSVThr.setProgress(0);
        }
    }


    /**
     * Reloads the user id from the stored login before each broadcast is handled, so the branches
     * below see the current user.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RApplication.userID = UserModel.getInstance().getLocalUserId();
            String action = intent.getAction();
            if ("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME".equals(action)) {
                mBookRackListPresenter.getLocalBookRackSmall(true);
                log(TAG, "同步数据广播！--UserId:" + RApplication.userID);
            } else if (RConstant.ACTION_LOGIN.equals(action)) {
                // Login broadcasts may carry the login JSON; when present it sets the user id and
                // is saved to preferences before the server rack is requested.
                mLoginResultJson = intent.getStringExtra("LOGIN_RESULT");
                if (!TextUtils.isEmpty(mLoginResultJson)) {
                    LoginResult loginResult = new Gson().fromJson(mLoginResultJson, LoginResult.class);
                    RApplication.userID = loginResult.userId;
                    SharedPreferencesHelper.setSharedString("LOGIN_RESULT", mLoginResultJson);
                }
                mBookRackListPresenter.setBookRackList(0, 500, RApplication.userID);
                log(TAG, "微信账号登录广播! --UserId:" + RApplication.userID);
            }else if("ACTION_FBREADER_FINISH".equals(action)){
                if(isRecommendClicked){
                    refreshBookRecommandInfo();
                    isRecommendClicked = false;
                }
            }else if(RConstant.ACTION_LOGOUT.equals(action)){
                RApplication.userID = 0L;
                UserModel.getInstance().removeLoginResult();
                RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                RApplication.getApplication().sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
                mLoginResultJson = null;
            }
        }

    };

    /**
     * Language code of the current configuration locale, such as "en".
     */
    public String getLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Requests a new recommendation list only when none was fetched today, without the local
     * rotation fallback.
     */
    protected void reGetCommandBooks() {
        long bookRecommandRequestTime = mStartRecommenderPresenter.getBookRecommandRequestTime();
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (bookRecommandRequestTime != dayOfYear) {
            mStartRecommenderPresenter.getRecommenderBooksResult(1, UIUtils.getImei(),0);
        }
    }

    /**
     * Debug logging switched by IS_SHOW_LOG.
     */
    protected void log(String tag, String msg) {
        if (IS_SHOW_LOG) {
            YLLog.i(tag, msg);
        }
    }

    /**
     * Dialog at the bottom, raised by a tenth of the screen height, that cannot be closed by
     * touching outside it. Confirm deletes the rack record through the presenter, which then calls
     * deletesResult to reload the slots.
     */
    public  void showNoExistBookDialog(final BookRackInfo bookRackInfo){
        int yDistence = ScreenUtils.getScreenHeight(getContext())/10;
        build = CustomDialog.getBuilder(mContext)
                .view(R.layout.local_book_no_exist)
                .cancelTouchout(false)
                .setGravity(Gravity.BOTTOM)
                .setStyle(R.style.LoadingDialog)
                .setIsUpdate(false)
                .yDistence(yDistence)
                .addViewOnClickListener(R.id.dialog_comfirm, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        List<BookRackInfo> bookRackInfos = new ArrayList<>();
                        bookRackInfos.add(bookRackInfo);
                        mBookRackListPresenter.deletes(bookRackInfos,null);
                        build.dismiss();
                    }
                })
                .addViewOnClickListener(R.id.dialog_cancle, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        build.dismiss();
                    }
                }).build();
        build.show();
    }

    /**
     * After a delete, the slots are reloaded from local data.
     */
    @Override
    public void deletesResult() {
        mBookRackListPresenter.getLocalBookRackSmall(false);
    }

    /**
     * Uploads stored actions only when the network is up and no upload is running: 20 or fewer
     * rows are left for later, 21 to 2000 are sent as one batch, and more than 2000 are deleted
     * without uploading.
     */
    protected void uploadUserAction(){
        if(isLoadUserAction && NetworkUtils.isConnected(mContext)){
            isLoadUserAction = false;
            List<UserActionInfo> userActionInfos = RApplication.getLiteOrm().query(UserActionInfo.class);
            // Keeps the rows read here, which showUploadActionInfoResult deletes after a
            // successful upload.
            mUploadingActions = userActionInfos;
            if(userActionInfos.size() > 20){
                if(userActionInfos.size() > 2000){
                    RApplication.getLiteOrm().delete(UserActionInfo.class);
                    isLoadUserAction = true;
                }else{
                    List<LogRequest> logRequests = new ArrayList<>();
                    for(int i = 0;i< userActionInfos.size();i++){
                        UserActionInfo userActionInfo = userActionInfos.get(i);
                        LogRequest logRequest = new LogRequest();
                        logRequest.startTime = userActionInfo.startTime;
                        logRequest.bookId = userActionInfo.bookId;
                        logRequest.channel = userActionInfo.channel;
                        logRequest.chapterId = userActionInfo.chapterId;
                        logRequest.endTime = userActionInfo.endTime;
                        logRequest.logType = userActionInfo.logType;
                        logRequest.source = userActionInfo.source;
                        logRequest.userId = userActionInfo.userId;
                        logRequests.add(logRequest);
                    }

                    if(logRequests != null && logRequests.size() > 0 && mUserActionInfoPresenter != null){
                        mUserActionInfoPresenter.uploadActionList(logRequests);
                    }
                }
            }else{
                isLoadUserAction = true;
            }
        }

    }

    /**
     * Allows the next upload and deletes only the rows that were sent.
     */
    @Override
    public void showUploadActionInfoResult() {
        YLLog.i(TAG,"上传成功！！！！！");
        isLoadUserAction = true;
        RApplication.getLiteOrm().delete(mUploadingActions);
    }

    /**
     * Writes the given string to the user-action log file in the background, then uploads the file
     * if the network is up. A response with code 0 clears every stored action row and deletes the
     * file; the upload guard is released on both success and failure.
     */
    private class  LogtoFileAsycTask extends AsyncTask<String ,Void ,Boolean>{

        @Override
        protected Boolean doInBackground(String... params) {

            return FileUtils.writeFileFromString(RSystem.getUserActionLogPath(),params[0],false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean && NetworkUtils.isConnected(mContext)){
                File file = new File(RSystem.getUserActionLogPath());
                UploadFileUtil.uploadFile(file, new UploadFileUtil.CallbackMessage() {
                    @Override
                    public void callbackMsg(MyMessage myMessage) {
                        if(!myMessage.isSuccess()){
                            log(TAG,"95--Message="+myMessage.getMsg());
                            isLoadUserAction = true;
                        }else{
                            isLoadUserAction = true;
                            log(TAG,"95--Message="+myMessage.getMsg());
                            String msg = myMessage.getMsg();
                            try {
                                JSONObject jsonObj = new JSONObject(msg);
                                int code = jsonObj.getInt("code");
                                // Reads "msg" only so that a missing key raises JSONException
                                // before anything is deleted.
                                jsonObj.getString("msg");
                                if(code == 0){
                                    RApplication.getLiteOrm().delete(UserActionInfo.class);
                                    file.delete();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }
}
