/*
 * Builds a bill-list request and hands it, through the inherited ApiModel helpers, to the given
 * subscriber. The source, type and paging ints become string form parameters. The request body
 * goes to getBillInfo, its observable passes filterStatus, and toSubscribe then attaches the
 * subscriber.
 */
package com.alvavex.readerlib.httprequest.bill;

import com.alvavex.readerlib.bean.BillInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * <p> 账单请求Model，负责请求账单列表
 */

public class BillModel extends ApiModel implements BillContract.IModel{

    private Gson mGson = new Gson();

    @Override
    public void getBill(Subscriber<BillInfo> suscriber, int dealSource, int dealType, int pNo, int pSize) {
        Map<String,String> params = new HashMap<>();
        params.put("dealSource",dealSource+"");
        params.put("dealType",dealType+"");
        params.put("pNo",pNo+"");
        params.put("pSize",pSize+"");

        RequestBody requestBody = getRequestBody(params);

        Observable info = providesApiService().getBillInfo(requestBody);
        info = filterStatus(info);
        toSubscribe(info,suscriber);
    }
}
