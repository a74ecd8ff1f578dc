/*
 * Hosts a web page in an AgentWeb view under a title bar with back, reload and optional share
 * controls. init reads the URL, title, JavaScript flag and share type from the launching Intent.
 * loadData then appends an appId parameter, builds AgentWeb and optionally exposes a JavaScript
 * bridge. Load errors show an overlay that the reload button hides before loading mUrl again. For
 * share type 14 the Topic passed to ShareByBookWindow comes either from the Intent or from
 * TopicPresenter through showTopicInfo. Pause, resume, destroy and key events are forwarded to
 * AgentWeb whenever it exists.
 */
package com.alvavex.readerlib.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.books.JSActivityInterface;
import com.alvavex.readerlib.modules.topic.TopicContract;
import com.alvavex.readerlib.modules.topic.TopicPresenter;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.view.ShareByBookWindow;
import com.just.agentweb.AgentWeb;
import com.yotadevices.sdk.Epd;

import java.io.Serializable;

public class BaseWebViewActivity extends RBaseActivity implements TopicContract.IView {

    private String mUrl;
    private String mTitle;
    private int mShareType;

    private RelativeLayout rlTitleContainer;
    private TextView       tvTitle;
    private ImageView      ivShareBtn;

    /**
     * 项目在主 Activity 布局下加入 LinearLayout
     */
    private LinearLayout rootView;
    private FrameLayout flHttpRequest;
    private LinearLayout llHttpError;
    private TextView     ibBack;
    private Button       btReload;

    private AgentWeb mAgentWeb;
    /**
     * When the page reports a non-empty title it replaces the Intent title set in loadData, so the
     * header follows whichever page is currently shown.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
        }

    };
    private WebViewClient   mWebViewClient   = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only with JavaScript communication on, a link whose host differs from mUrl's host
            // opens in another app via ACTION_VIEW. For example, with mUrl on a.com, a link to
            // b.com leaves the WebView, while a.com/other loads inline. With the flag off, every
            // link loads inline.
            if (isJSCommunication && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                try {
                    BaseWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // With no app able to view the link it is logged and dropped; returning true
                    // still keeps the WebView from loading it.
                    YLLog.i("BaseWebViewActivity", "no activity for " + url);
                }
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            httpVisible();
        }
    };

    private boolean isJSCommunication;

    private ShareByBookWindow mShareByBookWindow;
    private Topic mTopic;
    private TopicPresenter mTopicPresenter;
    private long mTopId;


    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_base_web_view;
    }

    @Override
    protected void configViews() {
        rlTitleContainer = (RelativeLayout) findViewById(R.id.base_title_container);
        tvTitle = (TextView) findViewById(R.id.base_title_name);
        ivShareBtn = (ImageView) findViewById(R.id.base_title_share);
        rootView = (LinearLayout) findViewById(R.id.base_webview_activity);
        flHttpRequest = (FrameLayout) findViewById(R.id.http_request);
        llHttpError = (LinearLayout) findViewById(R.id.http_error);
        ibBack = (TextView) findViewById(R.id.base_title_back);
        btReload = (Button) findViewById(R.id.reload);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before reloading, so a second failure shows it again
                // through onReceivedError. mUrl here already carries the appId parameter, and
                // mAgentWeb exists whenever mUrl is non-empty.
                httpGone();
                if (!TextUtils.isEmpty(mUrl)) {
                    mAgentWeb.getUrlLoader().loadUrl(mUrl);
                }
            }
        });
        ivShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs both share type 14 and the window created in init. mTopic may
                // still be null if the topic fetch has not answered or has failed.
                if (mShareByBookWindow != null && mShareType == 14) {
                    mShareByBookWindow.show(ivShareBtn, rlTitleContainer, mTopic);
                }
            }
        });
    }

    @Override
    protected void init() {
        // init dereferences ivShareBtn, so it requires configViews to have run first.
        mUrl = getIntent().getStringExtra("INTENT_FLAG_STR9");
        mTitle = getIntent().getStringExtra("INTENT_FLAG_STR8");
        isJSCommunication = getIntent().getBooleanExtra("INTENT_FLAG_STR10", false);
        mShareType = getIntent().getIntExtra("INTENT_FLAG_TYPE", 0);
        // Share type 14 is the only value that enables the share button and topic handling.
        if (mShareType == 14) {
            mTopicPresenter = new TopicPresenter();
            mShareByBookWindow = new ShareByBookWindow(this);
            ivShareBtn.setVisibility(View.VISIBLE);
            Serializable topicObj = getIntent().getSerializableExtra("INTENT_FLAG_OBJ14");
            if (topicObj != null) {
                mTopic = (Topic) topicObj;
            } else {
                // With no serialized Topic, the id falls back to 0 when the extra is absent.
                mTopId = getIntent().getLongExtra("INTENT_FLAG_STRINTENT_FLAG_ID", 0);
                // The view is attached before loading so the result can be delivered to
                // showTopicInfo.
                mTopicPresenter.attachView(this);
                mTopicPresenter.loadTopicInfo(mTopId);
            }
        }
    }

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.contains("appId=")) {
                String Appid = "appId=" + RConstant.APP_ID;
                if (mUrl.contains("?")) {
                    mUrl = mUrl + "&";
                } else {
                    mUrl = mUrl + "?";
                }
                mUrl = mUrl + Appid;
            }
            // AgentWeb is built only for a non-empty URL; otherwise mAgentWeb stays null and every
            // later use is guarded.
            mAgentWeb = AgentWeb.with(this)//传入Activity
                    .setAgentWebParent(rootView, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb的父控件
                    .useDefaultIndicator()// 使用默认进度条
                    .setWebChromeClient(mWebChromeClient)
                    .setWebViewClient(mWebViewClient)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .createAgentWeb()
                    .ready()
                    .go(mUrl);
        }
        // The page's JavaScript can reach JSActivityInterface under the name "android" only when
        // the Intent enabled JavaScript communication.
        if (mAgentWeb != null && isJSCommunication) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new JSActivityInterface(this));

        }
    }


    private void httpGone() {
        flHttpRequest.setVisibility(View.GONE);
        llHttpError.setVisibility(View.GONE);
    }

    private void httpVisible() {
        flHttpRequest.setVisibility(View.VISIBLE);
        llHttpError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) {
            // Forwarding lifecycle calls lets AgentWeb pause and resume its WebView along with the
            // activity.
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The Epd full refresh of the root view runs only when the app package name matches this
        // value.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.fullUpdate(getRootView(this), true);
        }
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            // The WebView is torn down and its cache cleared before the activity itself is
            // destroyed.
            mAgentWeb.getWebLifeCycle().onDestroy();
            mAgentWeb.clearWebCache();
        }
        super.onDestroy();
    }


    @Override
    public void showTopicListData(TopicListBean topicListBean) {

    }

    @Override
    public void showTopicInfo(TopicInfoBean topicInfoBean) {
        // Builds the share Topic from fetched info. topicId is narrowed from long to int by the
        // cast, and topicUrl is the current mUrl rather than a fetched value.
        mTopic = new Topic();
        YLLog.i("showTopicInfo", "topicInfoBean = " + topicInfoBean.toString());
        mTopic.briefIntroduction = topicInfoBean.briefIntroduction;
        mTopic.recommend = topicInfoBean.recommend;
        mTopic.topicBannerUrl = topicInfoBean.topicBannerUrl;
        mTopic.topicCoverUrl = topicInfoBean.topicCoverUrl;
        mTopic.topicId = (int) topicInfoBean.topicId;
        mTopic.topicName = topicInfoBean.topicName;
        mTopic.topicTitle = topicInfoBean.topicTitle;
        mTopic.topicUrl = mUrl;

    }

    /**
     * A failed topic load leaves mTopic null, so a later share click passes null to the window.
     */
    @Override
    public void loadError() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // AgentWeb gets the key first, for example to go back in page history. The default
        // handling runs only when it is absent or does not consume the key.
        return mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }
}
