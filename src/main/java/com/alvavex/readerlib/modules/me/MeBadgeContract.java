/*
 * Declares the three roles of the badge wall. The view receives a list of BadgeInfo, and the
 * presenter requests that list by user id. The model reads it from a local database, saves it
 * there or fetches it remotely.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;

import java.util.List;

import rx.Subscriber;

public class MeBadgeContract extends BaseContract {
    interface IView extends IBaseView {
        /**
         * 设置用户的勋章内容
         *
         * @param badgeInfos
         */
        void setBadgeInfos(List<BadgeInfo> badgeInfos);
    }

    interface IPresenter {
        /**
         * 获取勋章墙的内容
         *
         * @param userId
         */
        void getBadgeInfos(long userId);
    }

    /**
     * The model methods return nothing; each hands its result to the RxJava Subscriber passed in.
     */
    interface IModel extends IBaseModel {
        /**
         * 获取本地数据库勋章墙的内容
         *
         * @param subscriber
         * @param userId
         */
        void getLocalBadgeInfos(Subscriber<List<BadgeInfo>> subscriber, long userId);

        /**
         * 保存勋章墙的内容到本地
         *
         * @param subscriber
         * @param badgeInfos
         * @param userID
         */
        void setLocalBadgeInfos(Subscriber<List<BadgeInfo>> subscriber, List<BadgeInfo> badgeInfos, long userID);

        /**
         * 获取网络勋章墙的内容
         *
         * @param subscriber
         */
        void getRemoteBadgeInfos(Subscriber<List<BadgeInfo>> subscriber);
    }
}
