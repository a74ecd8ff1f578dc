package com.alvavex.readerlib.modules.me;

import com.alvavex.readerlib.modules.me.bean.BadgeInfo;

import java.util.List;

import rx.Subscriber;

/**
 * Receives the local cache and starts the remote fetch once the local read completes or fails.
 */
class RemoteBadgeSubscriber extends Subscriber<List<BadgeInfo>>{
    final MeBadgePresenter presenter;
    final long userId;

    RemoteBadgeSubscriber(MeBadgePresenter presenter, long userId) {
        this.presenter = presenter;
        this.userId = userId;
    }

    @Override
    public void onCompleted() {
        //获取远程的
        presenter.model.getRemoteBadgeInfos(new RemoteBadgeSaveSubscriber(this));
    }

    @Override
    public void onError(Throwable e) {
        onCompleted();
    }

    @Override
    public void onNext(List<BadgeInfo> badgeInfos) {
        //显示本地的
        presenter.view.setBadgeInfos(badgeInfos);

    }
}
