/*
 * Sends the expense calendar query as a request body built from a string map. The response is
 * filtered through filterStatus, and the caller's subscriber is subscribed to it.
 */
package com.alvavex.readerlib.httprequest.expenseCalendar;

import com.alvavex.readerlib.bean.ExpenseCalendar;
import com.alvavex.readerlib.http.ApiModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class ExpenseModel extends ApiModel implements ExpenseContract.IModel {

    private Gson mGson = new Gson();

    @Override
    public void getExpenseCalendar(Subscriber<ExpenseCalendar> mSubscriber,String endTime,String startTime,int orderStatus,int pNo,int pSize) {
        Map<String, String> params = new HashMap<>();
        params.put("endTime", endTime);
        params.put("startTime", startTime);
        // Numbers are sent as decimal strings, so orderStatus 2, pNo 1 and pSize 20 become "2",
        // "1" and "20". Null times stay null in the HashMap.
        params.put("orderStatus", orderStatus + "");
        params.put("pNo", pNo + "");
        params.put("pSize", pSize + "");
        RequestBody body = getRequestBody(params);
        Observable mObservable = filterStatus(providesApiService().getExpenseCalendar(body));
        toSubscribe(mObservable, mSubscriber);

    }
}
