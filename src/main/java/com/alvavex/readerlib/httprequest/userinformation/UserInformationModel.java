/*
 * Builds the update-check request from the app id, the current version and two integer codes, and
 * subscribes the callback to the server's reply.
 */
package com.alvavex.readerlib.httprequest.userinformation;

import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 网络请求类，提供网络请求相关方法<br>
 */
public class UserInformationModel extends ApiModel implements UserInformationContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void getAppUpdate(OnRequestCallback<UpdateBean> subscriber, String appId, String currVersion, int os,
                             int sys) {
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Every value becomes a string by concatenation, so os 1 becomes "1" and a null
        // currVersion becomes the text "null" rather than being dropped.
        bodyMap.put("appId", appId);
        bodyMap.put("currVersion", "" + currVersion);
        bodyMap.put("os", "" + os);
        bodyMap.put("sys", "" + sys);
        RequestBody body = getRequestBody(bodyMap);
        // Unlike the action-log upload, this observable is not passed through filterStatus before
        // it is subscribed.
        Observable observable = providesApiService().newestUpdateInfo(body);
        toSubscribe(observable, subscriber);

    }

}
