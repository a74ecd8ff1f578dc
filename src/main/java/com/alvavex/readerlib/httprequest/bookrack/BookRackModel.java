/*
 * Serializes pNo and pSize into a JSON body and starts the request through the inherited ApiModel
 * helpers, delivering the BookRack result to the caller's subscriber.
 */
package com.alvavex.readerlib.httprequest.bookrack;

import com.alvavex.readerlib.bean.BookRack;
import com.alvavex.readerlib.http.ApiModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class BookRackModel extends ApiModel implements BookRackContract.IModel {
    private Gson mGson=new Gson();

    @Override
    public void getBookRack(Subscriber<BookRack> subscriber, int pNo, int pSize) {

        Map<String,Object> params=new HashMap<String,Object>();
        params.put("pNo",pNo);
        params.put("pSize",pSize);

        // Gson writes the map as a JSON object, e.g. pNo 1 and pSize 20 give {"pNo":1,"pSize":20},
        // with key order following HashMap iteration.
        String paramsJson=mGson.toJson(params);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramsJson);

        Observable observable=filterStatus(providesApiService().addBookRack(requestBody));
        toSubscribe(observable,subscriber);
    }
}
