/*
 * The MVP contract for the message feature. IView receives list results, load errors and the
 * unread count. IModel performs the requests asynchronously and reports through an
 * OnRequestCallback. IPresenter exposes the same three operations as IModel, without the callback
 * parameter, for the view to call.
 */
package com.alvavex.readerlib.modules.message;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 消息
 */
public class MsgContract extends BaseContract{

    public interface IView extends IBaseView {
        void showMsgList(MsgListBean msgListBean);

        void loadError();

        void showUnReadCount(int unReadCount);
    }

    public interface IModel extends IBaseModel {
        /**
         * MessageActivity passes its page size in the percent position and always uses 2 as type.
         */
        void getMsgList(int pNo, int percent, int type, OnRequestCallback<MsgListBean> requestCallback);

        void getUnReadCount(OnRequestCallback<JsonObject> requestCallback);

        void batchView(List<Long> msgIds, int status, OnRequestCallback<String> requestCallback);
    }

    public interface IPresenter extends BasePresenter<IView> {
        void getMsgList(int pNo, int percent, int type);

        void getUnReadCount();

        void batchView(List<Long> msgIds, int status);
    }
}
