/*
 * Requests app information by building a body from null parameters and calling the API's appInfo
 * endpoint. The response is filtered through filterStatus, and toSubscribe attaches the caller's
 * Subscriber.
 */
package com.alvavex.readerlib.httprequest.appAbout;

import com.alvavex.readerlib.bean.AppInfo;
import com.alvavex.readerlib.http.ApiModel;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class AppAboutModel extends ApiModel implements AppAboutContract.IModel {

    public AppAboutModel() {
    }


    @Override
    public void getAppInfo(Subscriber<AppInfo> subscriber) {
        // Unlike ReadCardModel, this passes null rather than an empty map as the parameters.
        RequestBody requestBody = getRequestBody(null);
        Observable<AppInfo> observable = filterStatus(providesApiService().appInfo(requestBody));
        toSubscribe(observable,subscriber);
    }
}
