/*
 * Writes one user's activity badge list to shared-preferences storage on subscription, then
 * re-emits that list and completes.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;
import com.alvavex.readerlib.util.RConstant;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

class ActivityBadgeInfoSetter implements Observable.OnSubscribe<List<BadgeInfo>> {

    final MeBadgeModel model;
    final long userId;
    final List<BadgeInfo> badgeInfos;

    ActivityBadgeInfoSetter(MeBadgeModel model, long userId, List badgeInfos) {
        this.model = model;
        this.userId = userId;
        this.badgeInfos = badgeInfos;
    }

    @Override
    public void call(Subscriber<? super List<BadgeInfo>> subscriber) {
        try {
            // The cast requires a serializable list implementation; otherwise a ClassCastException
            // escapes before onNext is reached.
            SharedPreferencesHelper.setSharedSerializable(
                    RConstant.SHARE_KEY_ACTIVITY_BADGE_INFO + userId,(Serializable) badgeInfos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed write is only printed, so the subscriber still gets the list and completion.
        subscriber.onNext(badgeInfos);
        subscriber.onCompleted();
    }
}
