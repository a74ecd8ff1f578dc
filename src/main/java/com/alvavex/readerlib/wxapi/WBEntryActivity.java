/*
 * Runs a Weibo share and turns the SDK's reply into feedback for the user. A fresh onCreate reads
 * the share mode and BookShareBean from the intent extras, takes the Weibo API and bitmap held by
 * ShareOperater, and calls shareTo. Replies come through handleWeiboResponse, in onNewIntent or in
 * onCreate after a restore, and arrive at onResponse. A static instance field lets callbacks
 * finish the current activity, and the isFirst flag closes it on any resume after the first pause.
 * onDestroy recycles the shared bitmap and resets the shared book ID.
 */
package com.alvavex.readerlib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogContract;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogPresenter;
import com.alvavex.readerlib.ui.ShareActivity;
import com.alvavex.readerlib.util.ShareOperater;
import com.alvavex.readerlib.util.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.ArrayList;
import java.util.List;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response {
    private final String TAG = WBEntryActivity.class.getName();

    /**
     * Points at the live activity; onDestroy clears it only while it still refers to the object
     * being destroyed, so a newer instance stays reachable.
     */
    private static WBEntryActivity instance;

    private IWeiboShareAPI mWeiboShareAPI;
    private ShareOperater mShareOperater;
    private Bitmap mBitmap;
    private BookShareBean mBookShareBean;
    private int model;
    private ActionLogPresenter mActionLogPresenter;

    /**
     * True until the first onPause, and after that each onResume finishes the activity.
     */
    private boolean isFirst = true;

    private ActionLogContract.IView actionView = new ActionLogContract.IView() {

        @Override
        public void showLog(String log) {

        }

        @Override
        public void uploadFail() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        if (getIntent() == null && instance != null)
            instance.finish();

        mShareOperater = ShareOperater.newInstance();
        mWeiboShareAPI = mShareOperater.getIWeiboShareAPI();

        // A restored activity only handles the reply in its intent, because shareTo below runs
        // only when savedInstanceState is null, so the share is not started twice.
        if (savedInstanceState != null)
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);

        // The share mode defaults to 0 when the extra is absent.
        model = getIntent().getIntExtra("INTENT_FLAG_OBJ5", 0);
        mBookShareBean = (BookShareBean) getIntent().getSerializableExtra("INTENT_FLAG_OBJ6");

        mBitmap = mShareOperater.getBitmap();
        if (savedInstanceState == null)
            mShareOperater.shareTo(model, this, mBookShareBean, mBitmap);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to the foreground after a pause closes the activity, even when onResponse
        // never ran.
        if (!isFirst) {
            if (instance != null)
                instance.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFirst = false;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Codes 0, 1 and 2 are handled as success, cancel and failure, matching their log
            // messages; any other code skips the switch and only reaches the finish below.
            switch (baseResp.errCode) {
                case 0:
                    YLLog.e(TAG, "微博分享成功");
                    if (ShareActivity.instance != null) {
                        ShareActivity.instance.setResult(Activity.RESULT_OK);
                        ShareActivity.instance.finish();
                    }

                    // Uploads the action log before the toast; it does nothing unless
                    // ShareOperater holds a share type above 0.
                    userActionCollection();

                    ToastUtil.show(getResources().getString(R.string.toast_share_success), null);

                    break;
                case 1:
                    YLLog.e(TAG, "微博分享取消");
                    break;
                case 2:
                    YLLog.e(TAG, "微博分享失败");

                    ToastUtil.show(getResources().getString(R.string.toast_share_failed), null);

                    break;
            }
        }

        // Every reply, including a null one, ends the current instance.
        if (instance != null)
            instance.finish();
    }

    /**
     * Builds one LogRequest from ShareOperater's book, chapter and share type, with logType 3 and
     * the current time; for example, share type 1 is sent as channel 1.
     */
    private void userActionCollection() {
        int shareType = ShareOperater.newInstance().getShareType();
        if (shareType > 0) {
            mActionLogPresenter = new ActionLogPresenter(actionView);
            List<LogRequest> logRequests = new ArrayList<>();
            LogRequest logRequest = new LogRequest();
            logRequest.userId = RApplication.userID;
            logRequest.bookId = ShareOperater.newInstance().getShareBookId();
            logRequest.startTime =  System.currentTimeMillis();
            logRequest.chapterId = ShareOperater.newInstance().getChapterId();
            logRequest.logType = 3;
            logRequest.channel = shareType;
            logRequests.add(logRequest);

            mActionLogPresenter.postLog(logRequests);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only when it still refers to this object.
        if (instance == this)
            instance = null;
        // The bitmap is recycled only while a book ID above 0 is recorded, and the ID is then
        // reset to 0 so the next share starts with no book.
        if (ShareOperater.newInstance().getShareBookId() > 0L) {
            if (mBitmap != null) {
                if (!mBitmap.isRecycled())
                    mBitmap.recycle();
                mBitmap = null;
            }
            ShareOperater.newInstance().setShareBookId(0L);
        }
    }
}
