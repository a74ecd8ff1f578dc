/*
 * Links the invite screen's model, presenter and view. The presenter's getInviterInfo drives the
 * model call, whose Subscriber ends in either showInviterInfo or loadError.
 */
package com.alvavex.readerlib.modules.me.invate;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.modules.me.bean.InviterInfo;

import rx.Subscriber;

public class InviteContract extends BaseContract {

    /**
     * The model delivers its result by pushing it into the given RxJava Subscriber rather than
     * returning it.
     */
    public interface IModel extends IBaseModel{
        /**
         * 获取邀请详情.
         *
         * @param subscriber
         */
        void getInviterInfo(Subscriber<InviterInfo> subscriber);
    }

    public interface IPresenter extends BasePresenter<IView> {
        void getInviterInfo();

    }

    public interface IView extends IBaseView {
        void showInviterInfo(InviterInfo inviterInfo);
        void loadError();
    }
}
