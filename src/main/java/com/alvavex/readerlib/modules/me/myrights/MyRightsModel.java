/*
 * Requests one page of level rights from the API. The page number and size go into a string map as
 * pNo and pSize, for example page 1 size 15 becomes "1" and "15". The map becomes a request body,
 * and the resulting observable is handed to toSubscribe with the caller's callback.
 */
package com.alvavex.readerlib.modules.me.myrights;

import com.alvavex.readerlib.bean.LevelRightsInfoBean;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

public class MyRightsModel extends ApiModel implements MyRightsContract.IModel {


  @Override
  public void getRightsList(OnRequestCallback<LevelRightsInfoBean> subscriber, int pNo, int pSize) {
    Map<String, String> requestBodyMap = new HashMap<>();
    requestBodyMap.put("pNo", "" + pNo);
    requestBodyMap.put("pSize", "" + pSize);
    RequestBody body = getRequestBody(requestBodyMap);

    Observable observable = providesApiService().getLevelRightsInfo(body);
    toSubscribe(observable,subscriber);
  }
}
