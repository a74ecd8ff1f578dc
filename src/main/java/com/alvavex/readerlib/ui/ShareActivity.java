/*
 * Shows a share screen for one bookmark: the book and the bookmark arrive as intent extras, init
 * copies them into a ShareContent, and two radio groups pick a mode and a template. In link mode a
 * WebView loads a page whose query getUrl builds from that content; in picture mode
 * ShareTemFactory inflates a template view filled with the same content. addView keeps whichever
 * view is shown in custonView, and the share buttons use that view, or the WebView's URL, title
 * and favicon, to fill a BookShareBean for ShareOperater. The call order matters: configViews
 * binds the views, init wires the listeners, and the first check in loadData shows the first
 * template.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.bean.ShareContent;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ShareOperater;
import com.alvavex.readerlib.util.ShareTemFactory;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.view.LoadingDialog;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.geometerplus.fbreader.book.Bookmark;

public class ShareActivity extends RBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Minimum gap in milliseconds between two accepted share clicks; onClick ignores any click
	 * that comes 2000 ms or less after the last accepted one.
	 */
	public static final long MIN_CLICK_DELAY_TIME = 2000;
    /**
     * Time of the last accepted share click in epoch milliseconds; it starts at 0, so the first
     * click always passes the gap check.
     */
    public long lastClickTime;

	private RadioGroup mShareTemplateType;
	private RadioGroup mRgTemplate;
	private ShareOperater mShareOperater;

	private BookShareBean mBookShareBean;

	private IWeiboShareAPI mWeiboShareAPI;

	private BookRackInfo mBookRackInfo;

	private ImageButton mIbShareMom;
	private ImageButton mIbShareWechat;
	private ImageButton mIbShareWeibo;
	private ImageView mShareCancel;

	private View webViewContainer;
	private WebView webView;

	private ShareTemFactory mStf;
	private ShareContent mContent;
	private Bookmark mBookmark;

	private User user;

	private ViewGroup mFlView;
	/**
	 * The view now shown in mFlView, either webViewContainer or a template view; only addView sets
	 * it, and the share buttons render it in picture mode.
	 */
	private View custonView;

	/**
	 * Holds, at different times, the page favicon, a compressed copy of it, or a rendered
	 * template; a mode change resets it to null and onDestroy recycles it.
	 */
	private Bitmap mBitmap;

	/**
	 * False when the bookmark has no separate note, which makes picture templates use createViewUn
	 * instead of createView.
	 */
	private boolean mHasNote = true;

	/**
	 * Static handle to the live screen, set in preCreate and cleared in onDestroy.
	 */
	public static ShareActivity instance = null;

	private View temFir, temFirUn;

	@Override
	protected void preCreate() {
		super.preCreate();

		// 隐藏ActionBar
		getSupportActionBar().hide();

		//去掉默认的背景
		getWindow().setBackgroundDrawable(null);

		instance = ShareActivity.this;

		Intent intent = getIntent();
		if(intent != null) {
			// Both extras must be present, because init reads from them without a null check.
			mBookRackInfo = (BookRackInfo) intent.getSerializableExtra("INTENT_FLAG_OBJ");
			mBookmark = (Bookmark) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
		}

		setVerifySource(false);
		mStf = ShareTemFactory.newInstance();
	}

	/**
	 * 去掉书名中的英文双引号和中文左右双引号
	 * @param result
	 * @return
	 */
	private String replaceAllChapter(String result) {
		// Copies every character except the straight double quote and the two curly ones, so a
		// name written as "Dream" in any of those quotes becomes Dream.
		StringBuilder newResult = new StringBuilder();

		for (int i = 0; i < result.length(); i++) {
			char ch = result.charAt(i);
			switch (ch) {
				case '"':
				case 8220: // 左双引号
				case 8221: // 右双引号
					newResult.append("");
					break;

				default:
					newResult.append(ch);
					break;
			}
		}

		return newResult.toString();
	}

	@Override
	protected int setView() {
		return R.layout.activity_share;
	}

	@Override
	protected void configViews() {
		mFlView = (ViewGroup) findViewById(R.id.fl_share_tem);

		mShareTemplateType = (RadioGroup) findViewById(R.id.share_template_type);
		mRgTemplate = (RadioGroup) findViewById(R.id.share_template_rg);

		mIbShareMom = (ImageButton) findViewById(R.id.ib_share_moments);
		mIbShareWechat = (ImageButton) findViewById(R.id.ib_share_wechat);
		mIbShareWeibo = (ImageButton) findViewById(R.id.ib_share_weibo);

		mShareCancel = (ImageView) findViewById(R.id.share_cancel_iv);

		// Inflated with no parent, so the WebView stays detached until addView places its
		// container in mFlView.
		webViewContainer = View.inflate(ShareActivity.this, R.layout.share_template_webview, null);
		webView = (WebView) webViewContainer.findViewById(R.id.share_template_wv);
	}

	@Override
	protected void init() {
		// When the bookmark has original text, its text field holds the note; otherwise the text
		// field is the passage itself and the note is empty. Example: originalText "" and text
		// "abc" give original "abc", note "" and mHasNote false.
		String originalText = mBookmark.getOriginalText();
		String bookName = replaceAllChapter(mBookRackInfo.bookName);
		mContent = new ShareContent();
		//图书ID
		mContent.setBookId(mBookRackInfo.bookId);

		//图书名称
		mContent.setBookName(bookName);

		mContent.setAuthor(mBookRackInfo.author);

		//原文
		mContent.setOriginalText(TextUtils.isEmpty(originalText) ? mBookmark.getText() : originalText);

		//笔记
		mContent.setNoteText(TextUtils.isEmpty(originalText) ? "" : mBookmark.getText());

		mContent.setBookSourceType(mBookRackInfo.bookSourceType);
		mContent.setTime(mBookmark.getTimestamp(Bookmark.DateType.Latest));
		mContent.setShareLink(mBookRackInfo.shareUrl);

		if(TextUtils.isEmpty(mContent.getNoteText())) {
			mHasNote = false;
		}

		mShareOperater = ShareOperater.newInstance();

		mWeiboShareAPI = mShareOperater.getIWeiboShareAPI();

		// Listeners are attached before loadData checks a mode, so that first check already runs
		// onCheckedChanged and shows a template.
		mShareTemplateType.setOnCheckedChangeListener(this);
		mRgTemplate.setOnCheckedChangeListener(this);

		mIbShareMom.setOnClickListener(this);
		mIbShareWechat.setOnClickListener(this);
		mIbShareWeibo.setOnClickListener(this);

		mShareCancel.setOnClickListener(new ViewOnClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				finish();
			}
		});

		WebSettings webJointSettings = webView.getSettings();
		// 加载相应的设置
		webJointSettings.setJavaScriptEnabled(true);
		webJointSettings.setPluginsEnabled(true);
		webJointSettings.setUseWideViewPort(true);
		webJointSettings.setLoadWithOverviewMode(true);
		// Cached resources are used even when expired; the network is used only when nothing is
		// cached.
		webJointSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);

				// The page favicon becomes the thumbnail for link-mode shares; until one arrives,
				// mBitmap stays null and the bundled app icon is used.
				mBitmap = icon;
			}
		});
	}

	@Override
	protected void loadData() {
		// For one fixed package name, only picture mode is offered and the mode selector is
		// hidden.
		if(RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
			mShareTemplateType.check(R.id.share_template_type_pic);
			mShareTemplateType.setVisibility(View.GONE);
		} else {
			mShareTemplateType.check(R.id.share_template_type_link);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped without feedback when NetworkUtils reports no network.
		if(NetworkUtils.checkNetwork()) {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Example: a click accepted at 10000 ms, then a click at 11500 differs by 1500 and is
			// ignored, while one at 12001 differs by 2001 and is accepted; only accepted clicks
			// move lastClickTime.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				// A fresh bean is made for each accepted click and cleared at the end, so no field
				// carries over to the next share.
				mBookShareBean = new BookShareBean();
				int id = v.getId();
				if (id == R.id.ib_share_moments) {
					// 分享到朋友圈
					if (mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
						//链接模式
						mBookShareBean.shareUrl = webView.getOriginalUrl();
						mBookShareBean.bookName = webView.getTitle();

						Bitmap webviewBitmap = null;

						// Uses the bundled app icon when no favicon has been received; otherwise
						// it shares a copy made with createBitmap.
						if (mBitmap == null) {
							webviewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mozhireader_icon);
						} else {
							webviewBitmap = Bitmap.createBitmap(mBitmap);
						}
						mBitmap =  FrescoUtil.compressImage(webviewBitmap, true);
						mShareOperater.shareTo(2, true, mBookShareBean, webviewBitmap);
					} else {
						//图片模式
						mStf.setIsWeChatFriendShare(true);
						// Renders the shown template to a bitmap, then addView puts the same view
						// back into mFlView, first detaching it from any parent.
						mBitmap = mStf.getViewBitmap(custonView);

						addView(custonView);
						mShareOperater.shareTo(1, true, mBookShareBean, mBitmap);
					}
					// Share type, book id and chapter id are set after the share call; the share
					// type and the statistics value are 1, 2 or 3, depending only on which button
					// was pressed.
					mShareOperater.setShareType(1);
					mShareOperater.setShareBookId(mBookRackInfo.bookId);
					mShareOperater.setChapterId(1);
					StatisticsUtils.shareEvent(ShareActivity.this, "share_button", RApplication.userID + "", mBookRackInfo.bookId + "", "1");
				} else if (id == R.id.ib_share_wechat) {
					// 分享到微信
					if (mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
						//链接模式
						mBookShareBean.shareUrl = webView.getOriginalUrl();
						mBookShareBean.bookName = webView.getTitle();

						Bitmap webviewBitmap = null;

						if (mBitmap == null) {
							webviewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mozhireader_icon);
						} else {
							webviewBitmap = Bitmap.createBitmap(mBitmap);
						}
						mBitmap = FrescoUtil.compressImage(webviewBitmap, true);
						mShareOperater.shareTo(2, false, mBookShareBean, webviewBitmap);
					} else {
						//图片模式
						mStf.setIsWeChatFriendShare(false);
						mBitmap = mStf.getViewBitmap(custonView);

						addView(custonView);
						mShareOperater.shareTo(1, false, mBookShareBean, mBitmap);
					}
					mShareOperater.setShareType(2);
					mShareOperater.setShareBookId(mBookRackInfo.bookId);
					mShareOperater.setChapterId(1);
					StatisticsUtils.shareEvent(ShareActivity.this, "share_button", RApplication.userID + "", mBookRackInfo.bookId + "", "2");
				} else if (id == R.id.ib_share_weibo) {
					// 分享到新浪微博
					int type = 1;
					// type tells jumpToWBEntryActivity which content to send: 2 in link mode, 1 in
					// picture mode.
					if (mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
						//链接模式
						mBookShareBean.shareUrl = webView.getOriginalUrl();
						mBookShareBean.bookName = webView.getTitle();
						mBookShareBean.briefIntroduction = webView.getTitle();
						mBookShareBean.coverUrl = mBookRackInfo.coverUrl;

						Bitmap webviewBitmap = null;

						if (mBitmap == null) {
							webviewBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mozhireader_icon);
						} else {
							webviewBitmap = Bitmap.createBitmap(mBitmap);
						}
						mBitmap = FrescoUtil.compressImage(webviewBitmap, 15000, 100);

						// Here the bitmap only goes to ShareOperater through setBitmap; the share
						// itself starts in the activity that jumpToWBEntryActivity opens.
						mShareOperater.setBitmap(webviewBitmap);
						type = 2;
					} else {
						//图片模式
						mStf.setIsWeChatFriendShare(false);
						mBitmap = mStf.getViewBitmap(custonView);

						addView(custonView);
						mShareOperater.setBitmap(mBitmap);
						type = 1;
					}
					mShareOperater.setShareType(3);
					mShareOperater.setShareBookId(mBookRackInfo.bookId);
					mShareOperater.setChapterId(1);
					ReaderJumpManager.jumpToWBEntryActivity(ShareActivity.this, type, mBookShareBean);
					StatisticsUtils.shareEvent(ShareActivity.this, "share_button", RApplication.userID + "", mBookRackInfo.bookId + "", "3");
				}
				mBookShareBean = null;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A mode change drops the old bitmap and reselects the first template. clearCheck runs
		// first so the check below fires even when the first button was already checked; the -1 id
		// that clearCheck reports matches no branch.
		if(group.getId() == R.id.share_template_type) {
			mBitmap = null;
			mRgTemplate.clearCheck();
			mRgTemplate.check(R.id.share_template_rb_fir);
		} else if(group.getId() == R.id.share_template_rg) {
			// Link mode loads the web page for template 1, 2 or 3. Picture mode inflates a layout,
			// and here the first and third buttons cross over to share_template_thrid and
			// share_template_fir.
			if(checkedId == R.id.share_template_rb_fir) {
				if(mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
					// The template number must be set before getUrl, which writes it into the type
					// parameter.
					mContent.setTemplateType(1);
					addView(webViewContainer);
					webView.loadUrl(getUrl());
				} else {
					if (mHasNote) {
						addView(mStf.createView(R.layout.share_template_thrid, mContent));
					} else {
						addView(mStf.createViewUn(R.layout.share_template_thrid, mContent));
					}
				}
			} else if(checkedId == R.id.share_template_rb_sec) {
				if(mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
					mContent.setTemplateType(2);
					addView(webViewContainer);
					webView.loadUrl(getUrl());
				} else {
					if (mHasNote) {
						addView(mStf.createView(R.layout.share_template_sec, mContent));
					} else {
						addView(mStf.createViewUn(R.layout.share_template_sec, mContent));
					}
				}
			} else if(checkedId == R.id.share_template_rb_thrid) {
				if(mShareTemplateType.getCheckedRadioButtonId() == R.id.share_template_type_link) {
					mContent.setTemplateType(3);
					addView(webViewContainer);
					webView.loadUrl(getUrl());
				} else {
					if (mHasNote) {
						addView(mStf.createView(R.layout.share_template_fir, mContent));
					} else {
						addView(mStf.createViewUn(R.layout.share_template_fir, mContent));
					}
				}
			}
		}
	}

	private void addView(View view) {
		custonView = view;
		// A view may still belong to an earlier parent; clearing that parent detaches it, because
		// adding a view that already has a parent throws.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		mFlView.removeAllViews();
		mFlView.addView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces a fresh layout and redraw of the shown view when the screen returns to the
		// foreground.
		if (custonView != null) {
			custonView.requestLayout();
			custonView.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the shown view, recycles mBitmap unless it is already recycled, and destroys
		// the WebView.
		mFlView.removeAllViews();
		custonView = null;
		LoadingDialog.dismissDialog();
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mBitmap = null;
		}

		webView.destroy();
		instance = null;
	}

	public BookRackInfo getmBookRackInfo() {
		return mBookRackInfo;
	}

	/**
	 * Builds e.g. BASE?bid=12&ctime=1500&mark=a+b&nick=&note=&type=1. Text values are
	 * form-encoded, so a space becomes "+".
	 */
	private String getUrl() {
		// Loads the user first so the nick parameter can carry the nickname; with no stored user,
		// nick is sent empty.
		getLocalUserInfo();
		StringBuffer sb = new StringBuffer();
		sb.append(RApplication.WEBAPP_BASE_URL);
		sb.append("?bid=" + mContent.getBookId());
		sb.append("&ctime=" + mContent.getTime());

		try {
			// Only the three text values are form-encoded; bid, ctime and type are appended as
			// returned. UTF-8 is a charset every Java platform must support, so the catch is not
			// expected to run.
			sb.append("&mark=" + URLEncoder.encode(mContent.getOriginalText(), "UTF-8"));
			sb.append("&nick=" + URLEncoder.encode(user == null ? "" : user.nickname, "UTF-8"));
			sb.append("&note=" + URLEncoder.encode(mContent.getNoteText(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sb.append("&type=" + mContent.getTemplateType());

		return sb.toString();
	}

	public void getLocalUserInfo() {
		// The user is parsed at most once per screen; an empty stored string leaves user null, and
		// a later call tries again.
		if(user == null) {
			String userJson = SharedPreferencesHelper.getSharedString("CY_USER_INFO");
			if (!TextUtils.isEmpty(userJson)) {
				user = new Gson().fromJson(userJson, User.class);
			}
		}
	}
}
