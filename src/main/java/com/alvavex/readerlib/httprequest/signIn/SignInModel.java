/*
 * Fetches sign-in data. It wraps the API service's signIn() observable with the inherited
 * filterStatus and hands it, with the caller's subscriber, to the inherited toSubscribe.
 */
package com.alvavex.readerlib.httprequest.signIn;

import com.alvavex.readerlib.bean.SignInInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;

public class SignInModel extends ApiModel implements SignInContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void signIn(Subscriber<SignInInfo> subscriber) {
        Observable observable = filterStatus(providesApiService().signIn());
        toSubscribe(observable, subscriber);
    }
}
