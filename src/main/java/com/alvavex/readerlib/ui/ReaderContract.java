/*
 * Defines the MVP contract for the reader. The view receives lists of chapters, bookmarks and
 * notes for display. The model loads those lists asynchronously through RxJava Subscriber
 * callbacks and also writes individual bookmarks and notes directly. The presenter exposes
 * per-book operations that connect the two.
 */
package com.alvavex.readerlib.ui;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BasePage;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ReadNoteInfo;

import java.util.List;

import rx.Subscriber;

public class ReaderContract extends BaseContract{
    public interface IView extends IBaseView{
        void setChapterInfos(List<ChapterInfo> chapterInfos);
        void setBookMarksInfos(List<BookMarkInfo> bookMarkInfos);
        void setReadNotesInfos(List<ReadNoteInfo> readNoteInfos);
    }

    public interface IModel extends IBaseModel{

        /**
         * Only the local chapter lookup takes userId explicitly. The bookmark and note lookups
         * take just a book id and rely on the implementation to supply the user.
         */
        void getLocalChapterInfos(long userId, long bookId, Subscriber<List<ChapterInfo>> subscriber);
        /**
         * Results arrive wrapped in a BasePage rather than as a plain list.
         */
        void getRemoteChapterInfos(long bookId,Subscriber<BasePage<ChapterInfo>> subscriber);
        /**
         * Replaces the stored chapters of the book with the given list and emits the list as
         * stored.
         */
        void adds(long bookId, List<ChapterInfo> chapterInfos, Subscriber<List<ChapterInfo>> subscriber);
        void getLocalBookMarksInfos(long bookId, Subscriber<List<BookMarkInfo>> subscriber);
        void getLocalReadNotesInfos(long bookId, Subscriber<List<ReadNoteInfo>> subscriber);
        void add(BookMarkInfo bookMarkInfo);
        void add(ReadNoteInfo readNoteInfo);
        void delete(BookMarkInfo bookMarkInfo);
        void delete(ReadNoteInfo readNoteInfo);
        /**
         * Returns 0 when no stored note matches.
         */
        long getServerNoteId(ReadNoteInfo readNoteInfo);
    }

    public interface Presenter{
        void setChapterInfos(long bookId);
        void setBookMarksInfos(long bookId);
        void setBookMarksInfosLocal(long bookId);
        void setReadNotesInfos(long bookId);

        void add(BookMarkInfo bookMarkInfo);
        void add(ReadNoteInfo readNoteInfo);
        void delete(BookMarkInfo bookMarkInfo);
        void delete(ReadNoteInfo readNoteInfo);
        /**
         * Declared with a raw List, so the element type of ids is not fixed by the contract.
         */
        void deletes(List ids);
        long getServerNoteId(ReadNoteInfo readNoteInfo);
    }

}
