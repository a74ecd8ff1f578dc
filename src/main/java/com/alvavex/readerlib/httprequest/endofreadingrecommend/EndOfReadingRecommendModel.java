/*
 * Builds a JSON request holding a book id, posts it through the API service's getReadFinishPush
 * call, passes the response through filterStatus and hands it to the caller's subscriber, which
 * expects a list of EndofReadingRecommendResult.
 */
package com.alvavex.readerlib.httprequest.endofreadingrecommend;

import com.alvavex.readerlib.bean.EndofReadingRecommendResult;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class EndOfReadingRecommendModel extends ApiModel implements EndOfReadingRecommendContract.IModel {

    @Override
    public void getEndOfReadingRecommendResult(Subscriber<List<EndofReadingRecommendResult>> mSubscriber, long bookId) {
        // The body is {"bookId": id}: the books recommended after finishing that book.
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        String paramsJson = mGson.toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        // The raw Observable type drops the element type, so the compiler does not check that the
        // emitted value matches the subscriber's List<EndofReadingRecommendResult>.
        Observable observable = filterStatus(providesApiService().getReadFinishPush(requestBody));
        toSubscribe(observable, mSubscriber);
    }
}
