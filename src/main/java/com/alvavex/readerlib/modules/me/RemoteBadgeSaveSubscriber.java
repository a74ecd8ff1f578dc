/*
 * Handles the remote badge list by showing it through the parent's presenter view, then saving it
 * to the cache under the parent's user id.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.readerlib.modules.me.bean.BadgeInfo;

import java.util.List;

import rx.Subscriber;

class RemoteBadgeSaveSubscriber extends Subscriber<List<BadgeInfo>>{
    final RemoteBadgeSubscriber parent;

    RemoteBadgeSaveSubscriber(RemoteBadgeSubscriber parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(List<BadgeInfo> badgeInfos) {
        parent.presenter.view.setBadgeInfos(badgeInfos);
        // SaveResultSubscriber has empty handlers, so the outcome of this write is not acted on.
        parent.presenter.model.setLocalBadgeInfos(new SaveResultSubscriber(this),
                badgeInfos, parent.userId);
    }
}
