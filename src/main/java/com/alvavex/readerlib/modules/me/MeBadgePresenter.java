/*
 * Loads badges for a user in two stages. The cached list is shown first. Once the cache read ends,
 * the remote list is fetched, shown and written back to the cache. The presenter creates its own
 * model and uses it only through these chained subscribers.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;

import java.util.List;

import rx.Subscriber;

public class MeBadgePresenter extends BasePresenter implements MeBadgeContract.IPresenter {

    MeBadgeContract.IView view;
    MeBadgeModel model;

    public MeBadgePresenter(MeBadgeContract.IView view) {
        this.view = view;
        model = new MeBadgeModel();
    }


    @Override
    public void getBadgeInfos(final long userId) {
        model.getLocalBadgeInfos(new Subscriber<List<BadgeInfo>>() {
            @Override
            public void onCompleted() {//获取远程的
                // Started from onCompleted so the remote fetch follows the local emission; onError
                // also calls onCompleted, so a failed cache read still triggers it.
                model.getRemoteBadgeInfos(new Subscriber<List<BadgeInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Remote results replace what the view shows before being saved; errors from
                    // the remote fetch and from the save are ignored, leaving the earlier list on
                    // screen.
                    @Override
                    public void onNext(List<BadgeInfo> badgeInfos) {
                        //显示徽章
                        view.setBadgeInfos(badgeInfos);
                        //保存远程的
                        model.setLocalBadgeInfos(new Subscriber<List<BadgeInfo>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<BadgeInfo> badgeInfos) {

                            }
                        }, badgeInfos, userId);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                onCompleted();
            }

            @Override
            public void onNext(List<BadgeInfo> badgeInfos) {
                //显示本地的
                view.setBadgeInfos(badgeInfos);
            }
        }, userId);
    }
}
