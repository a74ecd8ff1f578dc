/*
 * Sends reading-note operations through one shared BookNoteModel and routes each result to the
 * view that asked for it. Results are also written back into the local note database. On success,
 * add and sync copy the returned noteId into serverNoteId, set isDel to 0 and uploadTag to 1,
 * while edit sets only uploadTag. Each then persists the note through updateNote, which inserts or
 * replaces a row matched by book, chapter and note range. Delete and query only forward the
 * result. Every onError only logs the message, and no view is told of a failure.
 */
package com.alvavex.readerlib.httprequest.booknote;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookNoteBean;
import com.alvavex.readerlib.bean.DelBookNote;
import com.alvavex.readerlib.bean.EditNote;
import com.alvavex.readerlib.bean.GetBookNote;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.bean.RequestSynNote;
import com.alvavex.readerlib.bean.ResponseSynNote;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

import rx.Subscriber;

/**
 * Each single-view constructor sets one view field and leaves the others null, so only the
 * matching method may be called; the four-view one serves a reader that adds, deletes, edits and
 * syncs.
 */
public class BookNotePresenter implements BookNoteContract.IAddPresenter,BookNoteContract.IDelPresenter,BookNoteContract.IEditPresenter,BookNoteContract.IGetPresenter,BookNoteContract.ISynPresenter {

    /**
     * Static, so every presenter instance in the process shares one model.
     */
    private static BookNoteModel mBookNoteModel=new BookNoteModel();
    private BookNoteContract.IAddView mAddView;
    private BookNoteContract.IDelView mDelView;
    private BookNoteContract.IEditView mEditView;
    private BookNoteContract.IGetView mGetView;
    private BookNoteContract.ISynView mSynView;

    public BookNotePresenter(BookNoteContract.IAddView addView){
        if (addView == null){
            throw new IllegalArgumentException("mAddView不能为空！");
        }
        this.mAddView = addView;
    }

    public BookNotePresenter(BookNoteContract.IAddView addView, BookNoteContract.IDelView delView,
                             BookNoteContract.IEditView editView, BookNoteContract.ISynView synView){
        // Delegating to the add-view constructor makes a null addView throw, while delView,
        // editView and synView may be null; mGetView stays null here.
        this(addView);
        this.mDelView = delView;
        this.mEditView = editView;
        this.mSynView = synView;
    }

    public BookNotePresenter(BookNoteContract.IDelView delView){
        if (delView == null){
            throw new IllegalArgumentException("mDelView不能为空！");
        }
        this.mDelView = delView;
    }

    public BookNotePresenter(BookNoteContract.IGetView getView){
        if (getView == null){
            throw new IllegalArgumentException("mGetView不能为空！");
        }
        this.mGetView = getView;
    }

    public BookNotePresenter(BookNoteContract.IEditView editView){
        if (editView == null){
            throw new IllegalArgumentException("mEditView不能为空！");
        }
        this.mEditView = editView;
    }

    public BookNotePresenter(BookNoteContract.ISynView synView){
        if (synView == null){
            throw new IllegalArgumentException("mSynView不能为空！");
        }
        this.mSynView = synView;
    }

    @Override
    public void getAddBookNoteResult(final ReadNoteInfo readNoteInfo) {

        mBookNoteModel.getAddBookNoteResult(new Subscriber<BookNoteBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the in-memory note gets serverNoteId 0 and uploadTag 0, but
                // updateNote is not called, so the database row keeps its earlier values.
                readNoteInfo.serverNoteId=0;
                readNoteInfo.uploadTag=0;
                readNoteInfo.isDel=0;
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(BookNoteBean bookNoteBean) {
                readNoteInfo.serverNoteId=bookNoteBean.noteId;
                readNoteInfo.isDel=0;
                readNoteInfo.uploadTag=1;
                // The database is written before the view is told, so a view that reloads notes in
                // showAddBookNoteResult sees the new serverNoteId.
                updateNote(readNoteInfo);
                mAddView.showAddBookNoteResult(bookNoteBean);
            }
        },readNoteInfo.bookId,readNoteInfo.chapterId,readNoteInfo.modifyTime,
                readNoteInfo.noteEnd,readNoteInfo.noteStart,readNoteInfo.noteThought,readNoteInfo.originalContent);

    }

    @Override
    public void getDelResult(List<Long> bookNoteIds) {
        mBookNoteModel.getDelResult(new Subscriber<DelBookNote>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(DelBookNote delBookNote) {
                mDelView.showDelResult(delBookNote);

            }
        },bookNoteIds);
    }

    @Override
    public void getEditResult(final ReadNoteInfo readNoteInfo, long noteId) {

        mBookNoteModel.getEditResult(new Subscriber<EditNote>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(EditNote editNote) {
                // serverNoteId is left as it was; only uploadTag changes before the row is
                // replaced.
                readNoteInfo.uploadTag=1;
                updateNote(readNoteInfo);
                mEditView.showEditResult(editNote);
            }

        },readNoteInfo.modifyTime,noteId,readNoteInfo.noteThought);

    }

    @Override
    public void getBookNoteResult(long bookId, long chapterId, int pNo, int pSize) {
        mBookNoteModel.getBookNoteResult(new Subscriber<GetBookNote>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(GetBookNote getBookNote) {
                // The result goes straight to the view without touching the database.
                mGetView.showGetBookNoteResult(getBookNote);
            }
        },bookId,chapterId,pNo,pSize);

    }

    @Override
    public void getSynResult(final List<RequestSynNote> requestSynNotes, final List<ReadNoteInfo> needSynNotes) {

        mBookNoteModel.getSynResult(new Subscriber<List<ResponseSynNote>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(List<ResponseSynNote> responseSynNotes) {
                YLLog.d("-------responseSynNotes",requestSynNotes.size()+"---"+responseSynNotes.size());
                // Loops over needSynNotes, not the response list, so response i must exist for
                // every local note i or get(i) throws IndexOutOfBoundsException; extra responses
                // are ignored. For example, two local notes and responses with noteIds 71 and 72
                // give serverNoteIds 71 and 72 in that order.
                for (int i=0;i<needSynNotes.size();i++){
                        ReadNoteInfo rni=needSynNotes.get(i);
                        rni.serverNoteId=responseSynNotes.get(i).noteId;
                        rni.isDel=0;
                        rni.uploadTag=1;
                        updateNote(rni);

                }
                mSynView.showSynResult(responseSynNotes);
            }
        },requestSynNotes);

    }

    /**
     * Upserts one note keyed by bookId, chapterId, noteStart and noteEnd, not by id. For bookId 5,
     * chapterId 12, noteStart 30 and noteEnd 48 the condition reads " bookId = 5 and chapterId =
     * 12 and noteStart = 30 and noteEnd = 48".
     */
    public void updateNote(ReadNoteInfo readNoteInfo) {
        StringBuffer where = new StringBuffer();
        where.append(" bookId = " + readNoteInfo.bookId);
        where.append(" and chapterId = " + readNoteInfo.chapterId);
        where.append(" and noteStart = " + readNoteInfo.noteStart);
        where.append(" and noteEnd = " + readNoteInfo.noteEnd);
        List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<>(ReadNoteInfo.class)
                .where(where.toString()));
        // With no match the object is inserted as it is; with several matches only the first one's
        // row is targeted.
        if (readNoteInfos.size() == 0) {
            RApplication.getInstance().getLiteOrm().insert(readNoteInfo);
        } else {
            // Taking the stored id makes the update replace the existing row rather than add one.
            // Copying chapterSerialNumber keeps the stored value instead of the object's.
            readNoteInfo.id = readNoteInfos.get(0).id;
            readNoteInfo.chapterSerialNumber = readNoteInfos.get(0).chapterSerialNumber;
            RApplication.getInstance().getLiteOrm().update(readNoteInfo, ConflictAlgorithm.Replace);
        }
    }

}
