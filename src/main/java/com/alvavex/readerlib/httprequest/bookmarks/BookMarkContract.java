/*
 * Groups the model, view and presenter interfaces for four bookmark requests: add, delete, paged
 * fetch and sync. Each presenter method takes plain arguments, and its model counterpart adds an
 * RxJava Subscriber typed to the response bean. The view gets that bean back, and one presenter
 * class may implement all four presenter interfaces.
 */
package com.alvavex.readerlib.httprequest.bookmarks;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookMarkBean;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.bean.GetBookMark;
import com.alvavex.readerlib.bean.RequestSynMark;
import com.alvavex.readerlib.bean.ResponseSynMark;

import java.util.List;

import rx.Subscriber;

/**
 * <p> 书签请求合约
 */

public class BookMarkContract {
    /**
     * 添加书签请求Model
     */
    public interface IAddModel extends IBaseModel{
        /**
         * The add request passes the bookmark's book, chapter, modification time, text and
         * location as separate arguments, while the presenter side receives them bundled in one
         * BookMarkInfo.
         */
        void getAddBookMarkResult(Subscriber<BookMarkBean> subscriber, long bookId, long chapterId, long modifyTime, String markContent, int location);
    }

    /**
     * 添加书签请求View
     */
    public interface IAddView extends IBaseView{
        void showAddBookMarkResult(BookMarkBean bean);
    }

    /**
     * 添加书签请求Presenter
     */
    public interface IAddPresenter {
        void getAddBookMarkResult(BookMarkInfo markInfo);
    }

    /**
     * 删除书签请求Model
     */
    public interface IDelModel extends IBaseModel{
        /**
         * Deletion takes a list of bookmark ids, so several bookmarks can go in one request.
         */
        void getDelResult(Subscriber<DelBookMark> subscriber, List<Long> bookmarkId);
    }

    /**
     * 删除书签请求View
     */
    public interface IDelView extends IBaseView{
        void showDelResult(DelBookMark bean);
    }

    /**
     * 删除书签请求Presenter
     */
    public interface IDelPresenter{
        void getDelResult(List<Long> bookmarkId);
    }



    /**
     * 获取书签请求Model
     */
    public interface IGetModel extends IBaseModel{
        void getBookMarkResult(Subscriber<GetBookMark> subscriber, long bookId, long chapterId, int pNo, int pSize);
    }

    /**
     * 获取书签请求View
     */
    public interface IGetView extends IBaseView{
        void showGetBookMarkResult(GetBookMark bean);
    }

    /**
     * 获取书签请求Presenter
     */
    public interface IGetPresenter {
        void getBookMarkResult(long bookId, long chapterId, int pNo, int pSize);
    }


    /**
     * 同步书签请求Model
     */
    public interface ISynModel extends IBaseModel{
        void getSynResult(Subscriber<List<ResponseSynMark>> subscriber, List<RequestSynMark> requestSynMarks);
    }

    /**
     * 同步书签请求View
     */
    public interface ISynView extends IBaseView{
        void showSynResult(List<ResponseSynMark> markResults);
    }

    /**
     * 同步书签请求Presenter
     */
    public interface ISynPresenter{
        /**
         * Unlike the model side, the sync presenter also receives the local BookMarkInfo list,
         * which the implementation updates position by position from the response.
         */
        void getSynResult(List<RequestSynMark> requestSynMarks, List<BookMarkInfo> list);
    }
}
