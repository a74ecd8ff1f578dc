/*
 * Each method puts its arguments into a map under the server's field names, and toBody turns the
 * map into a JSON request body with the inherited mGson. The matching call from providesApiService
 * is wrapped by filterStatus, and toSubscribe attaches the caller's subscriber. The methods keep
 * no state between calls, so each request stands alone.
 */
package com.alvavex.readerlib.httprequest.booknote;

import com.alvavex.readerlib.bean.BookNoteBean;
import com.alvavex.readerlib.bean.DelBookNote;
import com.alvavex.readerlib.bean.EditNote;
import com.alvavex.readerlib.bean.GetBookNote;
import com.alvavex.readerlib.bean.RequestSynNote;
import com.alvavex.readerlib.bean.ResponseSynNote;
import com.alvavex.readerlib.http.ApiModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Reading note requests: add, delete several, edit, fetch a page, and sync a batch.
 */
public class BookNoteModel extends ApiModel implements BookNoteContract.IAddModel
        , BookNoteContract.IDelModel
        , BookNoteContract.IEditModel
        , BookNoteContract.IGetModel
        , BookNoteContract.ISynModel {

    @Override
    public void getAddBookNoteResult(Subscriber<BookNoteBean> subscriber, long bookId, long chapterId, long modifyTime,
                                     long noteEnd, long noteStart, String noteThought, String originalContent) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("editTime", modifyTime);
        params.put("noteEnd", noteEnd);
        params.put("noteStart", noteStart);
        params.put("noteThought", noteThought);
        params.put("originalContent", originalContent);
        // The raw Observable type means the subscriber's type is not checked against the reply.
        Observable observable = filterStatus(providesApiService().addNoteSingle(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getDelResult(Subscriber<DelBookNote> subscriber, List<Long> bookNoteIds) {
        Map<String, Object> params = new HashMap<>();
        // The ids go as a JSON array: {"noteIds":[3,5]}.
        params.put("noteIds", bookNoteIds);
        Observable observable = filterStatus(providesApiService().delNoteBatch(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getEditResult(Subscriber<EditNote> subscriber, long modifyTime, long noteId, String noteThought) {
        Map<String, Object> params = new HashMap<>();
        params.put("editTime", modifyTime);
        params.put("noteId", noteId);
        params.put("noteThought", noteThought);
        Observable observable = filterStatus(providesApiService().editNoteSingle(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getBookNoteResult(Subscriber<GetBookNote> subscriber, long bookId, long chapterId, int pNo, int pSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", chapterId);
        params.put("pNo", pNo);
        params.put("pSize", pSize);
        Observable observable = filterStatus(providesApiService().getNoteList(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getSynResult(Subscriber<List<ResponseSynNote>> subscriber, List<RequestSynNote> requestSynNotes) {
        Map<String, Object> params = new HashMap<>();
        // {"list":[...]}: the server answers one entry per request entry, in the same order.
        params.put("list", requestSynNotes);
        // Replies are matched to the entries sent by their position in the list.
        Observable observable = filterStatus(providesApiService().synNoteBatch(toBody(params)));
        toSubscribe(observable, subscriber);
    }

    /**
     * Serialises the map to JSON with UTF-8 content type. Long and int values become JSON numbers,
     * for example {"noteId":7,"editTime":1500000000000,...}.
     */
    private RequestBody toBody(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mGson.toJson(params));
    }
}
