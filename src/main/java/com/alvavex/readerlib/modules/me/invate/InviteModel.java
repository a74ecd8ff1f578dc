/*
 * Fetches invitation details from the API service and hands them to a Subscriber supplied by the
 * caller.
 */
package com.alvavex.readerlib.modules.me.invate;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.modules.me.bean.InviterInfo;

import rx.Observable;
import rx.Subscriber;

public class InviteModel extends ApiModel implements InviteContract.IModel {

    public InviteModel() {
    }

    /**
     * 获取邀请详情.
     *
     * @param subscriber
     */
    @Override
    public void getInviterInfo(Subscriber<InviterInfo> subscriber) {
        // The raw API Observable passes through ApiModel's filterStatus first, then toSubscribe
        // attaches the caller's subscriber.
        Observable<InviterInfo> dataO = filterStatus(providesApiService().getInviterInfo());
        toSubscribe(dataO,subscriber);
    }
}
