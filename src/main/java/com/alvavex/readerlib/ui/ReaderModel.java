/*
 * Implements the reader model against the LiteOrm database from RApplication and the remote API
 * inherited from ApiModel. List loaders build an Observable.create whose body runs the ORM query,
 * then pass it with the caller's subscriber to the inherited toSubscribe. Bookmark and note add,
 * delete and lookup calls run synchronously on the calling thread. Every local query filters on
 * the current user. Bookmarks and notes are identified by book, chapter and position, and they are
 * soft-deleted by setting isDel to 1. Server ids of removed records collect in two lists that
 * callers read through getNeedDelMarks and getNeedDelNotes, and nothing here ever clears them.
 */
package com.alvavex.readerlib.ui;

import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class ReaderModel extends ApiModel implements ReaderContract.IModel{
    /**
     * Filled only by add(BookMarkInfo) when the incoming bookmark has isDel 1.
     * delete(BookMarkInfo) zeroes serverBookMarkId without recording it here.
     */
    private List<Long> serverMarkId = new ArrayList<>();
    /**
     * Filled by delete(ReadNoteInfo), which records each matching note's serverNoteId before
     * zeroing it.
     */
    private List<Long> serverNoteId = new ArrayList<>();



    @Override
    public void getLocalChapterInfos(final long userId, final long bookId, Subscriber<List<ChapterInfo>> subscriber) {
        Observable<List<ChapterInfo>> observable= Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                // Unlike the other queries here, the user comes from the userId parameter, not
                // RApplication.userID.
                List<ChapterInfo> chapterInfos= RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("userId",userId).whereAppendAnd()
                        .whereEquals("bookId",bookId));
                subscriber.onNext(chapterInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }
    @Override
    public void getRemoteChapterInfos(long bookId, Subscriber<BasePage<ChapterInfo>> subscriber) {
        Map<String,String> params=new HashMap<>();


        params.put("bookId",bookId+"");

        // Asks for page 1 with a page size of 10000, so a book with up to 10000 chapters comes
        // back in a single page.
        params.put("pNo", "1");
        params.put("pSize", "10000");

        RequestBody requestBody = getRequestBody(params);
        Observable observable = filterStatus(providesApiService().getChapterInfos(requestBody));
        toSubscribe(observable, subscriber);
    }
    @Override
    public void adds(final long bookId, final List<ChapterInfo> chapterInfos, Subscriber<List<ChapterInfo>> subscriber) {
        Observable<List<ChapterInfo>> observable= Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                // The old rows for this user and book are deleted from the database before the new
                // list is inserted. cis stays in memory so each chapter's saved path can be
                // carried over.
                List<ChapterInfo> cis= RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("userId",RApplication.userID).whereAppendAnd()
                        .whereEquals("bookId",bookId));
                RApplication.getInstance().getLiteOrm().delete(cis);

                for (ChapterInfo chapterInfo : chapterInfos) {
                    // Default savePath is the last path segment of downUrl. For example,
                    // ".../books/12/ch3.txt" gives "ch3.txt".
                    String[] splits = chapterInfo.downUrl.split(File.separator);
                    chapterInfo.savePath=splits[splits.length-1];
                    // A previous row with the same bookId and chapterId keeps its existing
                    // savePath. The row is removed from cis so it cannot match again, and the loop
                    // breaks right after the removal because continuing to iterate a list modified
                    // inside a for-each throws ConcurrentModificationException.
                    for (ChapterInfo ci : cis) {
                        if(chapterInfo.bookId==ci.bookId&&chapterInfo.chapterId==ci.chapterId){
                            chapterInfo.savePath=ci.savePath;
                            cis.remove(ci);
                            break;
                        }
                    }
                }
                // Inserts every chapter in the given list, with its savePath now set, then emits
                // that same list.
                RApplication.getInstance().getLiteOrm().insert(chapterInfos);
                subscriber.onNext(chapterInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getLocalBookMarksInfos(final long bookId, Subscriber<List<BookMarkInfo>> subscriber) {
        Observable<List<BookMarkInfo>> observable= Observable.create(new Observable.OnSubscribe<List<BookMarkInfo>>() {
            @Override
            public void call(Subscriber<? super List<BookMarkInfo>> subscriber) {
                List<BookMarkInfo> bookMarkInfos= RApplication.getInstance().getLiteOrm().query(new QueryBuilder<BookMarkInfo>(BookMarkInfo.class).whereEquals("userId",RApplication.userID).whereAppendAnd()
                        .whereEquals("bookId",bookId).whereAppendAnd().whereEquals("isDel",0));
                subscriber.onNext(bookMarkInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    @Override
    public void getLocalReadNotesInfos(final long bookId, Subscriber<List<ReadNoteInfo>> subscriber) {
        Observable<List<ReadNoteInfo>> observable= Observable.create(new Observable.OnSubscribe<List<ReadNoteInfo>>() {
            @Override
            public void call(Subscriber<? super List<ReadNoteInfo>> subscriber) {
                List<ReadNoteInfo> readNoteInfos= RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).whereEquals("userId",RApplication.userID).whereAppendAnd()
                        .whereEquals("bookId",bookId).whereAppendAnd().whereEquals("isDel",0));
                subscriber.onNext(readNoteInfos);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable,subscriber);
    }

    @Override
    public void add(BookMarkInfo bookMarksInfo) {
        // A bookmark is identified by user, book, chapter and markLocation. The values are
        // concatenated into a raw WHERE clause.
        StringBuffer where=new StringBuffer();
        where.append(" userId = "+RApplication.userID);
        where.append(" and bookId = "+bookMarksInfo.bookId);
        where.append(" and chapterId = "+bookMarksInfo.chapterId);
        where.append(" and markLocation = "+bookMarksInfo.markLocation);

        List<BookMarkInfo> bookMarkInfos=RApplication.getInstance().getLiteOrm().query(new QueryBuilder<BookMarkInfo>(BookMarkInfo.class).where(where.toString()));
        // No match inserts the new bookmark. Otherwise only the first match is updated, with its
        // content, isDel and modifyTime; its server id and uploadTag stay unchanged.
        if(bookMarkInfos.size()==0){
            RApplication.getInstance().getLiteOrm().insert(bookMarksInfo);
        }else{
            BookMarkInfo bmi = bookMarkInfos.get(0);
            // Records the stored row's server id, before the update, when the incoming bookmark
            // marks a deletion.
            if(bookMarksInfo.isDel==1){
                serverMarkId.add(bmi.serverBookMarkId);
            }
            bmi.marksContent=bookMarksInfo.marksContent;
            bmi.isDel=bookMarksInfo.isDel;
            bmi.modifyTime=bookMarksInfo.modifyTime;
            RApplication.getInstance().getLiteOrm().update(bmi);
        }
    }

    @Override
    public void add(ReadNoteInfo readNoteInfo) {
        StringBuffer where=new StringBuffer();
        where.append(" userId = "+RApplication.userID);
        where.append(" and bookId = "+readNoteInfo.bookId);
        where.append(" and chapterId = "+readNoteInfo.chapterId);
        where.append(" and noteStart = "+readNoteInfo.noteStart);
        where.append(" and noteEnd = "+readNoteInfo.noteEnd);
        // A note is identified by user, book, chapter, noteStart and noteEnd.
        List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).where(where.toString()));
        if(readNoteInfos.size()==0){
            RApplication.getInstance().getLiteOrm().insert(readNoteInfo);
        }else{
            ReadNoteInfo rni=readNoteInfos.get(0);
            rni.originalContent=readNoteInfo.originalContent;
            rni.noteStart=readNoteInfo.noteStart;
            rni.noteEnd=readNoteInfo.noteEnd;
            rni.noteThought=readNoteInfo.noteThought;
            rni.modifyTime=readNoteInfo.modifyTime;
            rni.uploadTag=readNoteInfo.uploadTag;
            // isDel is forced to 0, so adding a note that was soft-deleted brings it back.
            rni.isDel=0;
            RApplication.getInstance().getLiteOrm().update(rni,ConflictAlgorithm.Replace);
        }

    }
    @Override
    public void delete(BookMarkInfo bookMarksInfo) {
        StringBuffer where=new StringBuffer();
        where.append(" userId = "+RApplication.userID);
        where.append(" and bookId = "+bookMarksInfo.bookId);
        where.append(" and chapterId = "+bookMarksInfo.chapterId);
        where.append(" and markLocation = "+bookMarksInfo.markLocation);
        // Every matching row is soft-deleted, not just the first. uploadTag and serverBookMarkId
        // are reset to 0, and the rows stay in the table so the isDel filter in
        // getLocalBookMarksInfos hides them.
        List<BookMarkInfo> bookMarkInfos=RApplication.getInstance().getLiteOrm().query(new QueryBuilder<BookMarkInfo>(BookMarkInfo.class).where(where.toString()));
        if(bookMarkInfos.size()!=0){
            for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
                bookMarkInfo.isDel=1;
                bookMarkInfo.uploadTag=0;
                bookMarkInfo.serverBookMarkId=0;
                RApplication.getInstance().getLiteOrm().update(bookMarkInfo);
            }
        }

    }
    @Override
    public void delete(ReadNoteInfo readNoteInfo) {
        StringBuffer where=new StringBuffer();
        where.append(" userId = "+RApplication.userID);
        where.append(" and bookId = "+readNoteInfo.bookId);
        where.append(" and chapterId = "+readNoteInfo.chapterId);
        where.append(" and noteStart = "+readNoteInfo.noteStart);
        where.append(" and noteEnd = "+readNoteInfo.noteEnd);
        List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).where(where.toString()));
        if(readNoteInfos.size()!=0){
            for (ReadNoteInfo readNoteInfo1 : readNoteInfos) {
                // Recorded before serverNoteId is zeroed below, so the id survives in the list; a
                // note never given a server id adds 0.
                serverNoteId.add(readNoteInfo1.serverNoteId);

                readNoteInfo1.isDel=1;
                readNoteInfo1.uploadTag=0;
                readNoteInfo1.serverNoteId=0;
                RApplication.getInstance().getLiteOrm().update(readNoteInfo1);
            }
        }

    }

    /**
     * Returns the first matching note's server id, or 0 when nothing matches. A note already
     * passed through delete also yields 0, because delete zeroes the id.
     */
    @Override
    public long getServerNoteId(ReadNoteInfo readNoteInfo){
        StringBuffer where=new StringBuffer();
        where.append(" userId = "+RApplication.userID);
        where.append(" and bookId = "+readNoteInfo.bookId);
        where.append(" and chapterId = "+readNoteInfo.chapterId);
        where.append(" and noteStart = "+readNoteInfo.noteStart);
        where.append(" and noteEnd = "+readNoteInfo.noteEnd);
        List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).where(where.toString()));
        if(readNoteInfos.size()!=0){
            return readNoteInfos.get(0).serverNoteId;
        }
        return 0;
    }
    /**
     * Returns the internal list itself, not a copy, so callers see later additions and can modify
     * it.
     */
    public List<Long> getNeedDelMarks(){
        return serverMarkId;
    }
    public List<Long> getNeedDelNotes(){
        return serverNoteId;
    }

}
