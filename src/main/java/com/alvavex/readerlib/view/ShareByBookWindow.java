/*
 * Shows a small popup with three share targets and shares a book, a topic or a prepared image to
 * the one tapped. Each show overload records the share kind and its data in fields, then places
 * the popup from two reference views. onClick reads those fields. For a book with no share URL it
 * asks SharePresenter first, and mShareCallback saves the returned URL to the database and in
 * memory before sharing. shareToSDK fills a BookShareBean, loads a cover when there is one, and
 * hands off to share, which calls ShareOperater or opens the Weibo entry screen and records book
 * statistics.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.httprequest.bookshare.ShareContract;
import com.alvavex.readerlib.httprequest.bookshare.SharePresenter;
import com.alvavex.readerlib.modules.me.bean.InviterInfo;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ShareOperater;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

import org.geometerplus.android.fbreader.ReaderMenuPopup;

/**
 * 分享方式的弹框
 * 某个电子书的下方
 */
public class ShareByBookWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Never null, because the constructor checks it. It is used to inflate the layout, to anchor
	 * the popup on the decor view, for the loading dialog and for the Weibo jump.
	 */
	private Activity mActivity;
	/** 弹出窗口中的View */
	private View rootView;
	/** 点击的是View */
	private View currentView;
	/** 微信 */
	private TextView mTvWechat;
	/** 微信朋友圈 */
	private TextView mTvWechatFriend;
	/** 微博 */
	private TextView mTvWeibo;

	/** 分享 */
	private SharePresenter mSharePresenter;
	/** 可分享的书籍信息 */
	private BookRackInfo mBookRackInfo;
	/**
	 * Rebuilt on each shareToSDK call, read by share and set back to null at the end of share.
	 */
	private BookShareBean mBookShareBean;
	/**
	 * Set only by the two book show overloads. share passes it to ShareOperater and the statistics
	 * event.
	 */
	private long mBookId;

	// 目录下面弹框
	private ContentPopupWindow mContentPopupWindow;
	// 阅读模式下弹框
	private ReaderMenuPopup mReaderMenuPopup;

	/**
	 * Every show overload resets this, so the most recent show call decides the branch taken in
	 * onClick, shareToSDK and share.
	 */
	private ShareType mShareType = ShareType.SHARE_TYPE_BOOK;

	private InviterInfo mInviterInfo;
	/**
	 * Holds the image given to the activity overload; share overwrites it with the compressed
	 * cover for book and topic shares.
	 */
	private Bitmap mBitmap;

	/** 2秒内点击失效 */
	public static final long MIN_CLICK_DELAY_TIME = 2000;
	/**
	 * Time of the last accepted click. It starts at 0, so the first click always passes the
	 * two-second check.
	 */
	public long lastClickTime;

	private Topic mTopic;

	/**
	 * Fails fast on a null activity, because every later step needs it.
	 */
	public ShareByBookWindow(Activity context) {
		super(context);
		if (context == null)
			throw new IllegalArgumentException("ShareByBookWindow构造方法activity参数不能为空！");
		this.mActivity = context;
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.popups_bookshare,
				null);
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable());

		mTvWechat = (TextView) rootView.findViewById(R.id.tv_popup_share_wechat);
		mTvWechatFriend = (TextView) rootView
				.findViewById(R.id.tv_popup_share_wechatfriend);
		mTvWeibo = (TextView) rootView.findViewById(R.id.tv_popup_share_weibo);

		// Field initializers run before this constructor body, so mShareCallback is already set
		// when the presenter receives it.
		mSharePresenter = new SharePresenter(mShareCallback);
		initListener();
	}

	private void initListener() {
		mTvWechat.setOnClickListener(this);
		mTvWechatFriend.setOnClickListener(this);
		mTvWeibo.setOnClickListener(this);
	}

	/** View正下方进行显示 */
	public void show(View informationView, View referenceView,
			BookRackInfo bookRackInfo, ContentPopupWindow contentPopupWindow) {
		// Shelf variant: the book id comes from bookRackInfo, and the contents popup is kept so
		// onClick can close it after a tap.
		mShareType = ShareType.SHARE_TYPE_BOOK;
		mBookId = bookRackInfo.bookId;
		mBookRackInfo = bookRackInfo;
		mContentPopupWindow = contentPopupWindow;
		int[] location = calculatePopWindowPos(informationView, referenceView,
				rootView);
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
				location[0], location[1]);
	}

	/*** 阅读模式分享 */
	public void show(View informationView, View referenceView,
			BookRackInfo bookRackInfo, long bookId, ReaderMenuPopup readerMenuPopap) {
		mShareType = ShareType.SHARE_TYPE_BOOK;
		// Reader mode takes the book id from the caller; shelf mode takes it from bookRackInfo.
		mBookId = bookId;
		mBookRackInfo = bookRackInfo;
		mReaderMenuPopup = readerMenuPopap;
		int[] location = calculatePopWindowPos(informationView, referenceView,
				rootView);
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
				location[0], location[1]);
	}
	
	/*** 专题分享 */
	public void show(View informationView, View referenceView, Topic topic) {
		mShareType = ShareType.SHARE_TYPE_TOPIC;
		mTopic = topic;

		int[] location = calculatePopWindowPos(informationView, referenceView,
				rootView);
		// When the app package name matches this value, y is used as is; otherwise it is pushed
		// down by the status bar height. The activity overload below applies the same rule.
		if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
					location[0], location[1]);
		} else {
			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
					location[0], location[1] + UIUtils.getStatusBarHeight());
		}

	}

	/*** 活动分享 */
	public void show(View informationView, View referenceView, Bitmap bitmap, InviterInfo inviterInfo) {
		mShareType = ShareType.SHARE_TYPE_BITMAP;
		mBitmap = bitmap;
		mInviterInfo = inviterInfo;

		int[] location = calculatePopWindowPos(informationView, referenceView,
				rootView);
		if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
					location[0], location[1]);
		} else {
			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
					location[0], location[1] + UIUtils.getStatusBarHeight());
		}

	}
	/**
	 * 确认弹出窗口的布局位置
	 * 
	 * @param anchorView
	 *            View视图 图标View
	 * @param offsetView
	 *            View视图 指示器View
	 * @param contentView
	 *            新创建的弹出窗口的view
	 * @return [0]为x的位置、[1]为y的位置
	 */
	private int[] calculatePopWindowPos(final View anchorView,
			final View offsetView, final View contentView) {
		final int windowPos[] = new int[2];
		final int anchorLoc[] = new int[2];
		final int offsetLoc[] = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		offsetView.getLocationOnScreen(offsetLoc);
		final int anchorWidth = anchorView.getWidth();
		final int offsetHeight = offsetView.getHeight();
		// 创建一个新弹出窗口的view的大小
		contentView.measure(0, 0);
		int windowNewWidth = contentView.getMeasuredWidth();
		// The popup's right edge lands two thirds of the way across the anchor, e.g. anchor x 600,
		// width 90, popup width 300 gives 600 + 60 - 300 = 360. y is only the offset view's
		// height, measured from the top of the decor view.
		windowPos[0] = anchorLoc[0] + anchorWidth * 2 / 3 - windowNewWidth;
		windowPos[1] = offsetHeight;
		return windowPos;
	}

	@Override
	public void onClick(View v) {
		// With no connection, nothing is shared; a toast is shown and the popup still closes.
		if (NetworkUtils.isConnected(RApplication.getApplication())) {
			long currentClickTime = TimeUtils.getCurrentTimeInLong();
			long elapsedTime = currentClickTime - lastClickTime;
			// A tap within 2000 ms of the last accepted one is ignored, e.g. a tap at t+1500 does
			// nothing. Because of Math.abs, a clock that moved back by more than 2 s also passes.
			if (Math.abs(elapsedTime) > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentClickTime;
				if (mShareType == ShareType.SHARE_TYPE_BOOK) {
					// With no share URL yet, the tapped view is kept in currentView, because the
					// asynchronous callback needs it to pick the target.
					if (mBookRackInfo.shareUrl == null) {
						currentView = v;
						LoadingDialog.showDialog(mActivity, false);
						mSharePresenter.getShareInfo(mBookRackInfo.bookId);
					} else {
						shareToSDK(v);
					}
					// The host popups are closed whether the share happens now or after the fetch.
					if (mContentPopupWindow != null && mContentPopupWindow.isShowing()) {
						mContentPopupWindow.dismiss();
					}
					if (mReaderMenuPopup != null) {
						mReaderMenuPopup.hide_();
					}
				} else if (mShareType == ShareType.SHARE_TYPE_TOPIC) {
					shareToSDK(v);
				} else if (mShareType == ShareType.SHARE_TYPE_BITMAP) {
					shareToSDK(v);
				}

			}
		}  else {
			ToastUtil.show(R.string.connect_fail,null,true);
		}
		// Runs on every path, so the popup closes even when the tap was ignored.
		dismiss();
	}

	/**
	 * 分享调用接口
	 * 
	 * @param v
	 * 
	 */
	private void shareToSDK(View v) {
		mBookShareBean = new BookShareBean();
		String coverUrl = null;
		// Copies name, intro and URL from whichever source matches mShareType.
		if (mShareType == ShareType.SHARE_TYPE_BOOK) {
			coverUrl = mBookRackInfo.coverUrl;
			mBookShareBean.briefIntroduction = mBookRackInfo.briefIntroduction;
			mBookShareBean.bookName = mBookRackInfo.bookName;
			mBookShareBean.shareUrl = mBookRackInfo.shareUrl;
		} else if (mShareType == ShareType.SHARE_TYPE_TOPIC) {
			coverUrl = mTopic.topicCoverUrl;
			mBookShareBean.briefIntroduction = mTopic.briefIntroduction;
			mBookShareBean.bookName = mTopic.topicName;
			mBookShareBean.shareUrl = mTopic.topicUrl;
		} else if (mShareType == ShareType.SHARE_TYPE_BITMAP) {
			// The image branch shares at once with model 1 and the given image. coverUrl stays
			// null here, so no cover is loaded.
			if (mInviterInfo != null) {
				mBookShareBean.briefIntroduction = "";
				mBookShareBean.bookName = "";
				mBookShareBean.shareUrl = mInviterInfo.shortUrl;
			}
			share(mBitmap, v, 1);
		}
		// The cover loads asynchronously, and the book or topic share happens only in onSuccess,
		// with model 2. When the cover URL is empty, no share call is made.
		if (!TextUtils.isEmpty(coverUrl)) {
			//获取封面图
			FrescoUtil.loadImageBitmap(coverUrl, new FrescoUtil.FrescoBitmapCallback<Bitmap>() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					share(bitmap, v, 2);
				}
			});
		}
	}

	private void share(Bitmap bitmap, View v, int model) {
		// Values for statistics: 2 is chat, 1 is moments, 3 is Weibo; non-book shares reset it to
		// 0.
		int shareType = 0;

		/** 微信 */
		if (v.getId() == R.id.tv_popup_share_wechat) {
			// Model 1 keeps mBitmap as given; otherwise the loaded cover is compressed into
			// mBitmap. The boolean passed to shareTo is false for chat and true for moments.
			if (model != 1) {
				mBitmap = FrescoUtil.compressImage(bitmap, true);
			}
			ShareOperater.newInstance().shareTo(model, false, mBookShareBean, mBitmap);
			shareType = 2;
		} else if (v.getId() == R.id.tv_popup_share_wechatfriend) {
			if (model != 1) {
				mBitmap = FrescoUtil.compressImage(bitmap, true);
			}
			ShareOperater.newInstance().shareTo(model, true, mBookShareBean, mBitmap);
			shareType=1;
		} else if (v.getId() == R.id.tv_popup_share_weibo) {
			// Weibo always compresses the passed bitmap, stores it in ShareOperater and opens the
			// Weibo entry activity with the bean.
			mBitmap = FrescoUtil.compressImage(bitmap, 15000, 100);
			ShareOperater.newInstance().setBitmap(mBitmap);
			ReaderJumpManager.jumpToWBEntryActivity(mActivity, 2, mBookShareBean);
			shareType = 3;
		}
		// Only book shares record the book id, a chapter id of 0 and the statistics event.
		if (mShareType == ShareType.SHARE_TYPE_BOOK) {
			ShareOperater.newInstance().setShareType(shareType);
			ShareOperater.newInstance().setShareBookId(mBookId);
			ShareOperater.newInstance().setChapterId(0L);
			// 根据书籍分享次数
			StatisticsUtils.shareEvent(RApplication.getInstance(), "share_button", "" + RApplication.userID,"" + mBookId, "" + shareType);
		} else {
			shareType = 0;
			ShareOperater.newInstance().setShareType(shareType);
		}

		YLLog.i("TAG","Bitmap大小:" + bitmap.getByteCount()/1024 +"-----Bitmap："+ bitmap);

		// Cleared so the next shareToSDK call starts from a new bean.
		mBookShareBean = null;
	}

	/**
	 * Receives the presenter's answer to the share-info request made in onClick. Each path except
	 * onShareInfoFinish closes the loading dialog.
	 */
	private ShareContract.IView mShareCallback = new ShareContract.IView() {

		@Override
		public void showShareInfo(BookShareBean bookShareBean) {
			LoadingDialog.dismissDialog();
			// A null URL means the book cannot be shared, so the user sees a toast.
			if (bookShareBean.shareUrl != null) {
				// 更新数据库中bookRackInfo对象的浓缩和URL
				QueryBuilder<BookRackInfo> bookRackInfoQueryBuilder = new QueryBuilder<BookRackInfo>(
						BookRackInfo.class)
								.whereEquals("bookId", mBookRackInfo.bookId)
								.whereAppendAnd()
								.whereEquals("isDel", mBookRackInfo.isDel);
				// For gift books the query matches rows with userId 0; otherwise it matches the
				// owner's userId, together with bookId and isDel.
				if(mBookRackInfo.isGift == 1){
					bookRackInfoQueryBuilder.whereAppendAnd().whereEquals("userId", 0);
				} else{
					bookRackInfoQueryBuilder.whereAppendAnd().whereEquals("userId", mBookRackInfo.userId);
				}
				List<BookRackInfo> bookRackInfos = RApplication.getLiteOrm().query(
								bookRackInfoQueryBuilder);
				// Only the first matching row is updated. The in-memory copy is also updated, so a
				// later tap finds the URL and skips the fetch.
				if (bookRackInfos != null && bookRackInfos.size() > 0) {
					BookRackInfo bookRackInfo = bookRackInfos.get(0);
					bookRackInfo.briefIntroduction = bookShareBean.briefIntroduction;
					bookRackInfo.shareUrl = bookShareBean.shareUrl;
					RApplication.getLiteOrm().update(bookRackInfo);
				}
				mBookRackInfo.briefIntroduction = bookShareBean.briefIntroduction;
				mBookRackInfo.shareUrl = bookShareBean.shareUrl;
				// currentView is the view stored by onClick before the request, so the share goes
				// to the target the user tapped.
				shareToSDK(currentView);
			} else {
				ToastUtil.show(R.string.can_not_share,null,true);
			}
		}

		@Override
		public void onShareInfoException(Throwable error) {
			LoadingDialog.dismissDialog();
			ToastUtil.show(R.string.connect_fail,null,true);
		}

		@Override
		public void onShareInfoFinish() {

		}

		@Override
		public void onShareInfoFailed(int errorCode, String errorMessage) {
			LoadingDialog.dismissDialog();
			ToastUtil.show(R.string.connect_fail,null,true);
		}
	};


	/**
	 * Chooses the branches in onClick, shareToSDK and share.
	 */
	enum ShareType {
		SHARE_TYPE_BOOK, SHARE_TYPE_TOPIC, SHARE_TYPE_BITMAP
	}
}
