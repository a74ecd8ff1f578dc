/*
 * Shows the details of a paper book whose id comes from the launching intent. loadData asks
 * SearchDetailsPresenter for the book, and the answer comes back through mSearchPagerDetailView.
 * That callback fills the cover, title, author and description, then waits for layout to choose
 * how many description lines to show. showError and showPagerDetails switch between the error
 * page, the loading image and the details, and also set whether the bottom subscribe bar is shown
 * and clickable. The subscribe bar posts the stored title and author through
 * SearchFeedbackPresenter, and the buy button opens the item page through KeplerApiManager.
 */
package com.alvavex.readerlib.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.PagerBookInfo;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackContract;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackPresenter;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsContract;
import com.alvavex.readerlib.httprequest.searchdetails.SearchDetailsPresenter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.AlignTextView;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

/**
 * 纸书的详情页面
 */
public class SearchPaperBookDetailsActivity extends RBaseActivity {
    private static final String TAG = SearchPaperBookDetailsActivity.class.getName();
    private static final int IMG_WIDTH = 97;
    private static final int IMG_HEIGHT = 137;
    /**
     * Collapsed description limit when isSubscribe is 0; the subscribe bar is hidden in that case,
     * which leaves room for more lines.
     */
    private static final int MAX_LINE_COUNT = 11;
    /**
     * Collapsed description limit when isSubscribe is 1, where the subscribe bar stays visible.
     */
    private static final int DEFAULT_LINE_COUNT = 8;
    //当前skus
    private long skus;


    /**
     * Details container: showPagerDetails makes it visible and showError makes it invisible.
     */
    private LinearLayout mLlPagerDetails;
    //控制描述的展开与收起
    private boolean mIsMore;
    //点击“更多”或“收起”按钮
    private TextView mDescOp;
    //初始行数
    private int mLineCount;
    //控制重新加载图书数据 是否成功
    private boolean mIsLoadSuccess;
    //书名
    private TextView mBookNameB;
    //作者
    private TextView mBookAuthorB;
    //描述
    private AlignTextView mDesc;
    /**
     * 图书封面
     */
    private SimpleDraweeView mSearchBookCover;

    /**
     * 购买
     */
    private TextView mBuy;

    /**
     * 订阅
     */
    private TextView mSubscribeBook;

    /**
     * Error page with the reload button; it is shown by showError and hidden by showPagerDetails
     * or a reload click.
     */
    private LinearLayout mLoadError;

    /**
     * 加载处理中。提示用户
     */
    private SimpleDraweeView mLoadingView;

    //重新加载
    private Button mBtnReload;

    //书籍详情页面底部
    private RelativeLayout mRlBottom;

    private TextView backB, baseTitleName;


    /**
     * Both presenters are created in configViews with the callbacks below, so loadData and the
     * reload button need configViews to have run first or they hit null.
     */
    private SearchDetailsPresenter mSearchDetailsPresenter;
    private SearchFeedbackPresenter mSearchFeedbackPresenter;


    //加载纸书详情view
    private SearchDetailsContract.IPagerView mSearchPagerDetailView = new SearchDetailsContract.IPagerView() {

        @Override
        public void showPagerSearchDetails(final PagerBookInfo pagerBookInfo) {
            //展示详情页
            showPagerDetails();
            //加载封面
            FrescoUtil.getCutImg(mSearchBookCover, pagerBookInfo.coverUrl, 50, 0);

            //书名
            mBookNameB.setText(pagerBookInfo.bookName);
            // The title and author are also kept as tags because the subscribe click reads them
            // back from the tags, not from the displayed text.
            mBookNameB.setTag(pagerBookInfo.bookName);

            //作者
            mBookAuthorB.setText(pagerBookInfo.author);
            mBookAuthorB.setTag(pagerBookInfo.author);

            // The text is set before the listener is added because the line count is only known
            // after the view has been laid out.
            mDesc.setText(pagerBookInfo.briefIntroduction);

            //布局完成回调 用于获取 当前路行数
            mDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public synchronized void onGlobalLayout() {
                    //如果 ==true时，没有必要再去加载
                    if (!mIsLoadSuccess) {
                        //获取行数
                        int lineCount = mDesc.getLineCount();

                        // Example: isSubscribe 0 with a 14-line description calls setLineCount(11,
                        // 14, true), which hides the bar, shows the toggle and sets mLineCount to
                        // 11. For any other isSubscribe value, neither branch runs, so mLineCount
                        // and the bar keep their earlier state.
                        if (pagerBookInfo.isSubscribe == 0) {
                            //最大行数为 11 并且 隐藏订阅按钮
                            setLineCount(MAX_LINE_COUNT, lineCount, true);
                        } else if (pagerBookInfo.isSubscribe == 1) {
                            //最大行数为 8行  并且 显示订阅按钮
                            setLineCount(DEFAULT_LINE_COUNT, lineCount, false);
                        }
                        // The flag is set before setText because later layout passes, such as one
                        // caused by setMaxLines, call this listener again; the flag turns those
                        // calls into no-ops.
                        mIsLoadSuccess = true;
                        setText();
                    }
                }
            });

        }

        @Override
        public void onSearchException(Throwable throwable) {
            // A thrown error and a failure code get the same error page, and the reload button can
            // retry either one.
            showError();
        }

        @Override
        public void onSearchFailed(int code, String msg) {
            showError();
        }

        @Override
        public void onSearchFinish() {
            // The dialog is also dismissed by showError and showPagerDetails, so dismissing it
            // here covers any path that reaches neither of them.
            LoadingDialog.dismissDialog();
        }
    };
    //加载订阅接口view
    private SearchFeedbackContract.IView mFeedbackView = new SearchFeedbackContract.IView() {
        @Override
        public void showFeedback() {
            // On success, the bar stays non-clickable, so the same book is not posted twice.
            ToastUtil.show(R.string.subscribe_success, null);
        }

        @Override
        public void showError() {
            // Re-enables the bar that the click disabled, so the user can retry after a failure.
            mRlBottom.setClickable(true);
            ToastUtil.show(R.string.connect_fail, null);
        }

        @Override
        public void showStart() {

        }

        @Override
        public void showFinish() {

        }
    };

    @Override
    protected void preCreate() {
        super.preCreate();
        // Hides the action bar; the layout supplies its own title row through base_title_back and
        // base_title_name.
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_search_paper_book_details;
    }

    @Override
    protected void configViews() {
        //封面b
        mSearchBookCover = (SimpleDraweeView) findViewById(R.id.book_cover);

        //返回
        backB = (TextView) findViewById(R.id.base_title_back);

        //标题
        baseTitleName = (TextView) findViewById(R.id.base_title_name);

        //作者
        mBookAuthorB = (TextView) findViewById(R.id.book_author);

        //书名
        mBookNameB = (TextView) findViewById(R.id.book_name);

        //购买
        mBuy = (TextView) findViewById(R.id.buy_search_detail_b);

        //加载错误
        mLoadError = (LinearLayout) findViewById(R.id.http_error);

        //加载中
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);

        //重新加载
        mBtnReload = (Button) findViewById(R.id.reload);

        //订阅
        mSubscribeBook = (TextView) findViewById(R.id.subscribe_book);

        //描述
        mDesc = (AlignTextView) findViewById(R.id.desc_tv_detail_b);


        mDescOp = (TextView) findViewById(R.id.desc_op_tv_detail_b);

        mRlBottom = (RelativeLayout) findViewById(R.id.rl_book_details_b_bottom);

        mLlPagerDetails = (LinearLayout) findViewById(R.id.book_details);
        //加载加载图
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);

        mSearchDetailsPresenter = new SearchDetailsPresenter(mSearchPagerDetailView);
        mSearchFeedbackPresenter = new SearchFeedbackPresenter(mFeedbackView);

    }

    @Override
    protected void init() {
        baseTitleName.setText(R.string.books_details);

        backB.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                finish();
            }
        });

        mBuy.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                try {
                    // An id of 0 means the intent carried none, and in that case the click does
                    // nothing.
                    if (skus > 0L) {
                        if (NetworkUtils.isConnected(RApplication.getApplication())) {
                            KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(String.valueOf(skus), "kepler_customer_Info");
                        } else {
                            ToastUtil.show(R.string.connect_fail, null);
                        }
                    }
                } catch (KeplerBufferOverflowException e) {
                    // On this exception, only the stack trace is printed and the page stays as it
                    // is.
                    e.printStackTrace();
                }
            }
        });
        /**
         * 重新加载
         */
        mBtnReload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                //隐藏 加载失败页面
                mLoadError.setVisibility(View.INVISIBLE);
                //显示 加载中页面
                mLoadingView.setVisibility(View.VISIBLE);
                // Reset so the layout listener recalculates the line count for the new response.
                // Unlike loadData, this path neither checks the network nor shows the dialog; the
                // inline loading image is shown instead.
                mIsLoadSuccess = false;
                if (skus > 0L) {
                    mSearchDetailsPresenter.getPaperBookInfo(skus);
                }
            }
        });
        //订阅
        mRlBottom.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    //点击之后改变颜色
                    mSubscribeBook.setTextColor(getResources().getColor(R.color.chapter_and_time));
                    // The bar stays disabled while the request runs, and only
                    // mFeedbackView.showError turns it back on.
                    mRlBottom.setClickable(false);
                    // The tags are always set by the time this runs, because the bar only becomes
                    // clickable in showPagerDetails, which runs in the same callback that sets
                    // them.
                    mSearchFeedbackPresenter.postLog((String) mBookNameB.getTag(), (String) mBookAuthorB.getTag());
                } else {
                    ToastUtil.show(R.string.connect_fail, null);
                }
            }
        });

        mDescOp.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                // Flips between the collapsed and expanded description; setText applies the new
                // state.
                mIsMore = !mIsMore;
                setText();
            }
        });
    }

    /**
     * 加载数据 外键skus
     */
    @Override
    protected void loadData() {
        // A missing extra yields 0, and then nothing is requested.
        skus = getIntent().getLongExtra("INTENT_FLAG_ID", 0L);
        if (skus > 0L) {
            if (NetworkUtils.isConnected(RApplication.getApplication())) {
                //显示等待框
                LoadingDialog.showDialog(this);
                mSearchDetailsPresenter.getPaperBookInfo(skus);
            } else {
                // When offline, the error page is shown right away, so the reload button is the
                // way to retry.
                showError();
            }
        }
    }


    /**
     * lines is the collapsed limit, tureLines the laid-out count, and isChanged hides and disables
     * the bottom bar. Example: a limit of 8 with 5 real lines sets mLineCount to 5, hides the
     * toggle and leaves mIsMore unchanged; with 12 real lines, mLineCount becomes 8 and mIsMore
     * becomes true.
     */
    public void setLineCount(int lines, int tureLines, boolean isChanged) {
        mRlBottom.setVisibility(isChanged ? View.GONE : View.VISIBLE);
        mRlBottom.setClickable(!isChanged);
        if (tureLines > lines) {
            mDescOp.setVisibility(View.VISIBLE);
            mIsMore = true;
            mLineCount = lines;
        } else {
            mLineCount = tureLines;
            mDescOp.setVisibility(View.GONE);
        }
    }

    /**
     * 展示异常
     */
    private void showError() {
        //关闭等待框
        LoadingDialog.dismissDialog();
        mLoadError.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        // The bar is hidden and also made non-clickable, so it cannot start a subscribe request
        // while there is no book data.
        mRlBottom.setVisibility(View.GONE);
        mRlBottom.setClickable(false);
        mLlPagerDetails.setVisibility(View.INVISIBLE);

    }

    /**
     * 展示纸书的详情
     */
    private void showPagerDetails() {
        //关闭等待框
        LoadingDialog.dismissDialog();
        mLoadError.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        mRlBottom.setVisibility(View.VISIBLE);
        mRlBottom.setClickable(true);
        mLlPagerDetails.setVisibility(View.VISIBLE);
    }

    /**
     * When mIsMore is true, the description is capped at mLineCount and the toggle shows the
     * expand label with ic_more. Otherwise the cap is removed and the toggle shows the shrink
     * label with ic_less.
     */
    public void setText() {
        if (mIsMore) {
            mDesc.setMaxLines(mLineCount);
            mDescOp.setText(R.string.desc_spread);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_more);
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set first
            // or the icon is drawn with empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mDescOp.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Integer.MAX_VALUE removes the line limit, so the full description is shown.
            mDesc.setMaxLines(Integer.MAX_VALUE);
            mDescOp.setText(R.string.desc_shrinkup);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_less);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mDescOp.setCompoundDrawables(drawable, null, null, null);
        }
    }

}
