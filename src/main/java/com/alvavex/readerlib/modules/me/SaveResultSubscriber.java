/*
 * Receives the outcome of saving remote badges to the cache and ignores it: completion, error and
 * the re-emitted list all have empty handlers.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.readerlib.modules.me.bean.BadgeInfo;

import java.util.List;

import rx.Subscriber;

class SaveResultSubscriber extends Subscriber<List<BadgeInfo>>{
    final RemoteBadgeSaveSubscriber saveSubscriber;

    SaveResultSubscriber(RemoteBadgeSaveSubscriber saveSubscriber) {
        this.saveSubscriber = saveSubscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(List<BadgeInfo> badgeInfos) {

    }
}
