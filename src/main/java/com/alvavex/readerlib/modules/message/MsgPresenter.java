/*
 * Turns the view's message requests into MsgModel calls and maps each reply onto
 * MsgContract.IView. Every callback checks mView before using it, so replies that arrive after
 * detachView are dropped. Only the list request reports failures to the view; unread-count and
 * batch failures are only logged. A view must be attached with attachView before any result can be
 * shown.
 */
package com.alvavex.readerlib.modules.message;

import android.content.Context;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Messages: the list, the unread count and marking read or deleting. Results go to the attached
 * view; after detachView they are dropped.
 */
public class MsgPresenter extends BasePresenter implements MsgContract.IPresenter {

    private static final String TAG = MsgPresenter.class.getSimpleName();

    private MsgContract.IView mView;
    private MsgModel mModel;

    public MsgPresenter(Context context) {
        // context is inherited from BasePresenter and is only stored here.
        this.context = context;
        this.mModel = new MsgModel();
    }

    @Override
    public void attachView(MsgContract.IView baseView) {
        // Replaces any earlier view, so replies to requests made before the switch also go to this
        // one.
        mView = baseView;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void getMsgList(int pNo, int percent, int type) {
        mModel.getMsgList(pNo, percent, type, new OnRequestCallback<MsgListBean>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(MsgListBean msgListBean) {
                if (mView != null) {
                    mView.showMsgList(msgListBean);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                YLLog.e(TAG, "getMsgList failed: " + errorCode + " " + errorMsg);
                if (mView != null) {
                    // Failure codes and exceptions both end in loadError, so the view cannot tell
                    // a server refusal from a network error.
                    mView.loadError();
                }
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e(TAG, "getMsgList: " + e);
                if (mView != null) {
                    mView.loadError();
                }
            }
        });
    }

    /**
     * The reply's data is {"unReadCount": n}.
     */
    @Override
    public void getUnReadCount() {
        mModel.getUnReadCount(new OnRequestCallback<JsonObject>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                // count stays 0 when the object is null or the key is missing or JSON null, so the
                // view still gets a call; {"unReadCount":null}, for example, shows 0.
                int count = 0;
                if (jsonObject != null) {
                    JsonElement element = jsonObject.get("unReadCount");
                    if (element != null && !element.isJsonNull()) {
                        count = element.getAsInt();
                    }
                }
                if (mView != null) {
                    mView.showUnReadCount(count);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The view is not called here, so it keeps whatever count it showed before.
                YLLog.e(TAG, "getUnReadCount failed: " + errorCode + " " + errorMsg);
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e(TAG, "getUnReadCount: " + e);
            }
        });
    }

    /**
     * status 1 marks the messages read, 2 deletes them. The screen has already changed its list,
     * so the reply is only logged.
     */
    @Override
    public void batchView(List<Long> msgIds, int status) {
        mModel.batchView(msgIds, status, new OnRequestCallback<String>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The view is not told about the failure, so a list that was already changed on
                // screen is not restored.
                YLLog.e(TAG, "batchView failed: " + errorCode + " " + errorMsg);
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e(TAG, "batchView: " + e);
            }
        });
    }
}
