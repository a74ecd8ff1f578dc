/*
 * Defines, for each of five reading-note operations (add, delete, edit, query, sync), a model,
 * view and presenter interface that form one call path. A presenter method takes app-level
 * arguments and calls the model with an rx Subscriber plus request fields. That subscriber hands
 * the result bean to the matching view's show method. The outer class only groups these interfaces
 * and has no members of its own.
 */
package com.alvavex.readerlib.httprequest.booknote;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookNoteBean;
import com.alvavex.readerlib.bean.DelBookNote;
import com.alvavex.readerlib.bean.EditNote;
import com.alvavex.readerlib.bean.GetBookNote;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.bean.RequestSynNote;
import com.alvavex.readerlib.bean.ResponseSynNote;

import java.util.List;

import rx.Subscriber;

public class BookNoteContract {
    /**
     * The presenter fills these arguments from one ReadNoteInfo, field by field, so their order
     * must match the call in BookNotePresenter.
     */
    public interface IAddModel extends IBaseModel {
        /**
         * 添加读书笔记
         */
        void getAddBookNoteResult(Subscriber<BookNoteBean> subscriber ,long bookId,long chapterId,long modifyTime,
                                  long noteEnd,long noteStart,String noteThought,String originalContent);
    }

    public interface IAddView extends IBaseView {
        void showAddBookNoteResult(BookNoteBean bookNoteBean);
    }


    public interface IAddPresenter {
        void getAddBookNoteResult(ReadNoteInfo readNoteInfo);
    }

    public interface IDelModel extends IBaseModel {
        /**
         * 删除读书笔记
         */
        void getDelResult(Subscriber<DelBookNote> subscriber , List<Long> bookNoteIds);
    }

    public interface IDelView extends IBaseView {
        void showDelResult(DelBookNote delBookNote);
    }

    public interface IDelPresenter{
        void getDelResult(List<Long> bookNoteIds);
    }

    public interface IEditModel extends IBaseModel {
        /**
         * 编辑读书笔记
         */
        void getEditResult( Subscriber<EditNote> subscriber, long modifyTime,long noteId,String noteThought);
    }

    public interface IEditView extends IBaseView {
        void showEditResult(EditNote editNote);
    }

    public interface IEditPresenter{
        /**
         * noteId is passed apart from readNoteInfo; only its modifyTime and noteThought reach the
         * model.
         */
        void getEditResult(ReadNoteInfo readNoteInfo,long noteId);
    }


    public interface IGetModel extends IBaseModel {
        /**
         * 查询读书笔记
         */
        void getBookNoteResult( Subscriber<GetBookNote> subscriber, long bookId, long chapterId,int pNo,int pSize);
    }

    public interface IGetView extends IBaseView {
        void showGetBookNoteResult(GetBookNote getBookNote);
    }

    public interface IGetPresenter{
        /**
         * pNo and pSize go to the model unchanged; the presenter adds nothing to paging.
         */
        void getBookNoteResult(long bookId, long chapterId, int pNo, int pSize);
    }


    public interface ISynModel extends IBaseModel {
        /**
         * 同步读书笔记
         */
        void getSynResult(Subscriber<List<ResponseSynNote>> subscriber, List<RequestSynNote> requestSynNotes);
    }

    public interface ISynView extends IBaseView {
        void showSynResult(List<ResponseSynNote> responseSynNotes);
    }

    public interface ISynPresenter{
        /**
         * needSynNotes is paired by index with the response list, so element i must belong with
         * the i-th response.
         */
        void getSynResult(List<RequestSynNote> requestSynNotes, List<ReadNoteInfo> needSynNotes);
    }
}
