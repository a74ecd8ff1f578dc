/*
 * Feeds the reader view with a book's chapters, bookmarks and notes, showing local data first and
 * then reconciling it with the server. Chapters are read locally and shown; only after that query
 * completes is the remote list fetched, stored through readerModel.adds and shown again. Bookmarks
 * and notes follow one pattern: show the local list, fetch the remote list, drop entries whose
 * server ids are pending deletion, and only if more remote entries remain than local ones, upsert
 * each into LiteOrm and reload the view from local storage. needDelMarkFromCatalogue holds server
 * ids of bookmarks removed through deletes(), so later syncs in this presenter's lifetime skip
 * them.
 */
package com.alvavex.readerlib.ui;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.GetBookMark;
import com.alvavex.readerlib.bean.GetBookNote;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.httprequest.bookmarks.BookMarkModel;
import com.alvavex.readerlib.httprequest.booknote.BookNoteModel;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ReaderPresenter extends BasePresenter implements ReaderContract.Presenter{
    private ReaderContract.IView view;

    private ReaderModel readerModel;

    private BookMarkModel mBookMarkModel;


    private BookNoteModel mBookNoteModel;

    /**
     * Server bookmark ids removed through deletes(); held only in memory and never cleared here,
     * so a removed mark stays filtered out of every later remote sync run by this presenter.
     */
    private List<Long> needDelMarkFromCatalogue = new ArrayList<>();

    public ReaderPresenter(ReaderContract.IView view) {
        this.view = view;
        readerModel = new ReaderModel();
        mBookMarkModel = new BookMarkModel();

        mBookNoteModel = new BookNoteModel();
    }


    @Override
    public void setChapterInfos(final long bookId) {
        // The remote fetch starts only in onCompleted of the local query, so local chapters reach
        // the view first; if the local query fails, onError only logs and no remote fetch happens.
        readerModel.getLocalChapterInfos(RApplication.userID, bookId, new Subscriber<List<ChapterInfo>>() {
            @Override
            public void onCompleted() {
                readerModel.getRemoteChapterInfos(bookId, new Subscriber<BasePage<ChapterInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        YLLog.e("debug", e.getMessage());
                    }

                    @Override
                    public void onNext(final BasePage<ChapterInfo> listBasePage) {
                        // The remote page is stored before the view is updated, so the chapters
                        // shown next are also in local storage.
                        readerModel.adds(bookId, listBasePage.list, new Subscriber<List<ChapterInfo>>() {
                            @Override
                            public void onCompleted() {
                                YLLog.e("debug", "onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                YLLog.e("debug", e.getMessage());
                            }

                            @Override
                            public void onNext(List<ChapterInfo> chapterInfos) {
                                // Shows the list from the server response, not the chapterInfos
                                // emitted by adds.
                                view.setChapterInfos(listBasePage.list);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                YLLog.e("debug", e.getMessage());
            }

            @Override
            public void onNext(List<ChapterInfo> chapterInfos) {
                view.setChapterInfos(chapterInfos);
            }
        });
    }

    @Override
    public void setBookMarksInfos(final long bookId) {
        readerModel.getLocalBookMarksInfos(bookId, new Subscriber<List<BookMarkInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<BookMarkInfo> bookMarkInfos) {


                view.setBookMarksInfos(bookMarkInfos);
                // The same local list is passed on so the remote sync can compare its size against
                // what is already shown.
                setBookMarkInfosFromRemote(bookId,bookMarkInfos);
            }
        });
    }

    @Override
    public void setBookMarksInfosLocal(final long bookId) {
        readerModel.getLocalBookMarksInfos(bookId, new Subscriber<List<BookMarkInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<BookMarkInfo> bookMarkInfos) {
                view.setBookMarksInfos(bookMarkInfos);
            }
        });
    }

    /**
     * Fetches the server bookmarks for bookId, converts each into a BookMarkInfo and merges them
     * into LiteOrm only when the filtered remote list is larger than bookMarkInfos; errors are
     * only logged.
     */
    public void setBookMarkInfosFromRemote(final long bookId, final List<BookMarkInfo> bookMarkInfos){
        mBookMarkModel.getBookMarkResult(new Subscriber<GetBookMark>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(GetBookMark getBookMark) {

                List<BookMarkInfo> bookMarkInfosRemote = new ArrayList<>();
                // Ids that readerModel still has queued for deletion; together with
                // needDelMarkFromCatalogue these keep deleted marks from being written back from
                // the server.
                List<Long> needDelMarks = getNeedDelMarks();

                for(int i=0;i<getBookMark.list.size();i++)
                {
                    BookMarkInfo bookMarkInfo = new BookMarkInfo();
                    bookMarkInfo.bookId = getBookMark.list.get(i).bookId;
                    bookMarkInfo.chapterId = getBookMark.list.get(i).chapterId;
                    bookMarkInfo.serverBookMarkId = getBookMark.list.get(i).bookmarkId;
                    bookMarkInfo.markLocation = getBookMark.list.get(i).markLocation;
                    bookMarkInfo.marksContent = getBookMark.list.get(i).markContent;
                    bookMarkInfo.chapterSerialNumber = getBookMark.list.get(i).chapterSerialNumber;
                    // The server's creation time becomes the local modifyTime.
                    bookMarkInfo.modifyTime = getBookMark.list.get(i).createTime;
                    // The filter runs after the copy, so skipped entries are built and dropped; a
                    // mark whose id appears in either list never reaches the merge.
                    if(needDelMarkFromCatalogue.contains(bookMarkInfo.serverBookMarkId)
                            || needDelMarks.contains(bookMarkInfo.serverBookMarkId)){
                        continue;
                    }
                    bookMarkInfo.isDel = 0;
                    // Every entry taken from the server is stored with isDel 0 and uploadTag 1.
                    bookMarkInfo.uploadTag = 1;
                    bookMarkInfosRemote.add(bookMarkInfo);
                }
                // The remote count logged here is the unfiltered server count, while the size
                // comparison below uses the filtered list.
                YLLog.d("getBookMark", "remote:"+getBookMark.list.size()+"---local:"+bookMarkInfos.size());
                //compare with the local bookMark data.
                if(bookMarkInfosRemote.size()>bookMarkInfos.size()){
                    for(BookMarkInfo bookMarkInfo:bookMarkInfosRemote){
                        addMarkFromRemote(bookMarkInfo);
                    }
                    // Reloads from storage so the view gets the merged rows with their local ids.
                    setBookMarksInfosLocal(bookId);
                }
            }
        }, bookId, 0, 0, 100000);
    }

    @Override
    public void setReadNotesInfos(final long bookId) {
        // Same local-then-remote order as setBookMarksInfos: the view gets local notes at once,
        // then the remote sync compares against them.
        readerModel.getLocalReadNotesInfos(bookId, new Subscriber<List<ReadNoteInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<ReadNoteInfo> readNoteInfos) {
                view.setReadNotesInfos(readNoteInfos);
                setReadNotesFromRemote(bookId,readNoteInfos);
            }
        });
    }

    /**
     * Local-only reload used after a note merge; it starts no further remote sync.
     */
    public void setReadNotesInfosLocal(long bookId){
        readerModel.getLocalReadNotesInfos(bookId, new Subscriber<List<ReadNoteInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<ReadNoteInfo> readNoteInfos) {
                view.setReadNotesInfos(readNoteInfos);
            }
        });
    }

    /**
     * Fetches server notes for bookId, converts each into a ReadNoteInfo, skips ids pending
     * deletion and upserts the rest only when more remote notes than local ones remain; errors are
     * only logged.
     */
    public void setReadNotesFromRemote(final long bookId, final List<ReadNoteInfo> readNoteInfos){
        mBookNoteModel.getBookNoteResult(new Subscriber<GetBookNote>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(GetBookNote getBookNote) {

                List<ReadNoteInfo> bookNoteInfosRemote = new ArrayList<>();
                // Notes are filtered only through readerModel's pending-deletion ids; there is no
                // in-memory list like needDelMarkFromCatalogue for notes.
                List<Long> needDelNotes = getNeedDelNotes();
                for (int i = 0; i < getBookNote.list.size(); i++) {

                    ReadNoteInfo readNoteInfo = new ReadNoteInfo();
                    readNoteInfo.bookId = getBookNote.list.get(i).bookId;
                    readNoteInfo.chapterId = getBookNote.list.get(i).chapterId;
                    readNoteInfo.serverNoteId = getBookNote.list.get(i).noteId;
                    readNoteInfo.noteThought = getBookNote.list.get(i).noteThought;
                    readNoteInfo.originalContent = getBookNote.list.get(i).originalContent;
                    readNoteInfo.modifyTime = getBookNote.list.get(i).editTime;
                    readNoteInfo.noteStart = getBookNote.list.get(i).noteStart;
                    readNoteInfo.noteEnd = getBookNote.list.get(i).noteEnd;
                    readNoteInfo.uploadTag = 1;
                    readNoteInfo.isDel = 0;
                    if(needDelNotes.contains(readNoteInfo.serverNoteId)){
                        continue;
                    }
                    bookNoteInfosRemote.add(readNoteInfo);
                }
                YLLog.d("getBookNote", "remote:"+bookNoteInfosRemote.size()+"---local:"+readNoteInfos.size());
                // Same strict rule as bookmarks: equal or smaller remote counts leave local notes
                // untouched.
                if(bookNoteInfosRemote.size()>readNoteInfos.size()){
                    for(ReadNoteInfo readNoteInfo:bookNoteInfosRemote){
                        addNoteFromRemote(readNoteInfo);
                    }
                    setReadNotesInfosLocal(bookId);
                }
            }
        },bookId,0,0,100000);
    }

    @Override
    public void add(BookMarkInfo bookMarksInfo) {
        readerModel.add(bookMarksInfo);
    }

    @Override
    public void add(ReadNoteInfo readNoteInfo) {
        readerModel.add(readNoteInfo);
    }

    @Override
    public void delete(BookMarkInfo bookMarksInfo) {
        readerModel.delete(bookMarksInfo);
    }

    @Override
    public void delete(ReadNoteInfo readNoteInfo) {
        readerModel.delete(readNoteInfo);
    }

    @Override
    public void deletes(List list) {
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof BookMarkInfo) {
                // The unchecked cast trusts every element to match the first; an element of
                // another type fails with ClassCastException inside the loop.
                List<BookMarkInfo> bookMarkInfos = (List<BookMarkInfo>) list;
                for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
                    needDelMarkFromCatalogue.add(bookMarkInfo.serverBookMarkId);
                    delete(bookMarkInfo);
                }
            } else if (list.get(0) instanceof ReadNoteInfo) {
                List<ReadNoteInfo> readNoteInfos = (List<ReadNoteInfo>) list;
                for (ReadNoteInfo readNoteInfo : readNoteInfos) {
                    delete(readNoteInfo);
                }
            }
        }
    }


    @Override
    public long getServerNoteId(ReadNoteInfo readNoteInfo) {
        return readerModel.getServerNoteId(readNoteInfo);
    }

    public List<Long> getNeedDelMarks() {
        return readerModel.getNeedDelMarks();
    }

    public List<Long> getNeedDelMarkFromCatalogue() {
        // Returns the live list rather than a copy, so changes made by a caller alter which server
        // marks later syncs skip.
        return needDelMarkFromCatalogue;
    }

    public List<Long> getNeedDelNotes() {
        return readerModel.getNeedDelNotes();
    }

    /**
     * Synchronous upsert keyed on bookId, chapterId and markLocation. With no matching row the
     * mark is inserted; otherwise the first match's id is reused so update overwrites that row
     * instead of adding a duplicate.
     */
    public void addMarkFromRemote(BookMarkInfo bookMarkInfo){
        StringBuffer where = new StringBuffer();
        where.append(" bookId = " + bookMarkInfo.bookId);
        where.append(" and chapterId = " + bookMarkInfo.chapterId);
        where.append(" and markLocation = " + bookMarkInfo.markLocation);
        List<BookMarkInfo> bookMarkInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<BookMarkInfo>(BookMarkInfo.class).where(where.toString()));
        if(bookMarkInfos.size() == 0){
            RApplication.getInstance().getLiteOrm().insert(bookMarkInfo);
        }else{
            bookMarkInfo.id = bookMarkInfos.get(0).id;
            // The local chapterSerialNumber wins over the server's value when a row already
            // exists.
            bookMarkInfo.chapterSerialNumber = bookMarkInfos.get(0).chapterSerialNumber;
            RApplication.getInstance().getLiteOrm().update(bookMarkInfo);
        }
    }

    /**
     * Synchronous upsert keyed on bookId, chapterId, noteStart and noteEnd; a note at the same
     * range in the same chapter overwrites the first matching row, reusing its id and
     * chapterSerialNumber.
     */
    public void addNoteFromRemote(ReadNoteInfo readNoteInfo){
        StringBuffer where = new StringBuffer();
        where.append(" bookId = " + readNoteInfo.bookId);
        where.append(" and chapterId = " + readNoteInfo.chapterId);
        where.append(" and noteStart = " + readNoteInfo.noteStart);
        where.append(" and noteEnd = " + readNoteInfo.noteEnd);
        final List<ReadNoteInfo> readNoteInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<ReadNoteInfo>(ReadNoteInfo.class).where(where.toString()));

        if(readNoteInfos.size() == 0){
            RApplication.getInstance().getLiteOrm().insert(readNoteInfo);
        }else{
            ReadNoteInfo rni = readNoteInfos.get(0);
            readNoteInfo.id = rni.id;
            readNoteInfo.chapterSerialNumber = rni.chapterSerialNumber;
            // Update uses ConflictAlgorithm.Replace, unlike the bookmark update, so a constraint
            // conflict replaces the conflicting row.
            RApplication.getInstance().getLiteOrm().update(readNoteInfo,ConflictAlgorithm.Replace);
        }

    }
}
