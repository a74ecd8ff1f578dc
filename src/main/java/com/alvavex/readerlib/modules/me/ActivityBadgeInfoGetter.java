/*
 * Reads one user's cached activity badge list from shared-preferences storage on each
 * subscription, emits it once and completes.
 */
package com.alvavex.readerlib.modules.me;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;
import com.alvavex.readerlib.util.RConstant;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

class ActivityBadgeInfoGetter implements Observable.OnSubscribe<List<BadgeInfo>> {

    final MeBadgeModel model;
    final long userId;

    ActivityBadgeInfoGetter(MeBadgeModel model, long userId) {
        this.model = model;
        this.userId = userId;
    }

    @Override
    public void call(Subscriber<? super List<BadgeInfo>> subscriber) {
        // Stays null when either caught exception is thrown, so the subscriber then gets
        // onNext(null) and onCompleted rather than onError.
        List<BadgeInfo> badgeInfos = null;
        try {
            // The key is the activity-badge prefix followed by the user id, which is the same key
            // the setter writes.
            badgeInfos = (List<BadgeInfo>) SharedPreferencesHelper.getSharedSerializable(
                    RConstant.SHARE_KEY_ACTIVITY_BADGE_INFO + userId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        subscriber.onNext(badgeInfos);
        subscriber.onCompleted();
    }
}
