/*
 * Sends add, delete, fetch and sync bookmark requests through one BookMarkModel shared by all
 * instances, then passes each response to the matching view. Add and sync also write results into
 * the local LiteOrm database via updataMark, which inserts or updates a row by book, chapter and
 * location. Each constructor stores only the views it receives, so an instance should be used only
 * for requests whose view it holds.
 */
package com.alvavex.readerlib.httprequest.bookmarks;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookMarkBean;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.bean.GetBookMark;
import com.alvavex.readerlib.bean.RequestSynMark;
import com.alvavex.readerlib.bean.ResponseSynMark;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

import rx.Subscriber;

/**
 * <p> 书签请求Presenter，负责添加、删除、获取、同步书签，并保存到本地数据库
 */

public class BookMarkPresenter implements BookMarkContract.IAddPresenter
        , BookMarkContract.IDelPresenter
        , BookMarkContract.IGetPresenter
        , BookMarkContract.ISynPresenter {

    /**
     * Static, so every presenter instance issues its requests through the same model object.
     */
    private static BookMarkModel mBookMarkModel = new BookMarkModel();
    private BookMarkContract.IAddView mAddBookMarkView;
    private BookMarkContract.IDelView mDelView;
    private BookMarkContract.IGetView mGetView;
    private BookMarkContract.ISynView mSynView;


    /**
     * The get view is not taken here and stays null, and the sync view may be null, so only add
     * and delete are guaranteed usable.
     */
    public BookMarkPresenter(BookMarkContract.IAddView addView, BookMarkContract.IDelView delView, BookMarkContract.ISynView synView) {
        if (addView == null || delView == null) {
            throw new IllegalArgumentException("mAddBookMarkView或mDelView不能为空！");
        }
        this.mAddBookMarkView = addView;
        this.mDelView = delView;
        this.mSynView = synView;
    }

    public BookMarkPresenter(BookMarkContract.IAddView addView) {
        if (addView == null) {
            throw new IllegalArgumentException("addView不能为空！");
        }
        this.mAddBookMarkView = addView;
    }

    public BookMarkPresenter(BookMarkContract.IDelView delView) {
        if (delView == null) {
            throw new IllegalArgumentException("delView不能为空！");
        }
        this.mDelView = delView;
    }

    public BookMarkPresenter(BookMarkContract.IGetView getView) {
        if (getView == null) {
            throw new IllegalArgumentException("getView不能为空！");
        }
        this.mGetView = getView;
    }

    public BookMarkPresenter(BookMarkContract.ISynView synView) {
        if (synView == null) {
            throw new IllegalArgumentException("synView不能为空！");
        }
        this.mSynView = synView;
    }

    @Override
    public void getAddBookMarkResult(final BookMarkInfo bookMarkInfo) {
        mBookMarkModel.getAddBookMarkResult(new Subscriber<BookMarkBean>() {
            @Override
            public void onCompleted() {
            }

            // On failure the bookmark is still saved locally with server id 0 and uploadTag 0, as
            // opposed to the server id and uploadTag 1 written on success. The view is not
            // notified.
            @Override
            public void onError(Throwable e) {
                bookMarkInfo.serverBookMarkId = 0;
                bookMarkInfo.uploadTag = 0;
                updataMark(bookMarkInfo);
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(BookMarkBean bean) {
                // Copies the server-assigned id onto the local record and sets uploadTag 1, then
                // saves the row before telling the view.
                bookMarkInfo.serverBookMarkId = bean.bookmarkId;
                bookMarkInfo.uploadTag = 1;
                updataMark(bookMarkInfo);
                YLLog.d("AddBookMarkBean", bookMarkInfo.toString());
                mAddBookMarkView.showAddBookMarkResult(bean);
            }
        }, bookMarkInfo.bookId, bookMarkInfo.chapterId, bookMarkInfo.modifyTime, bookMarkInfo.marksContent, bookMarkInfo.markLocation);
    }

    @Override
    public void getDelResult(List<Long> bookmarkIds) {
        mBookMarkModel.getDelResult(new Subscriber<DelBookMark>() {
            @Override
            public void onCompleted() {
            }

            // Delete, fetch and sync errors are only logged, so none of their views hears of a
            // failure.
            @Override
            public void onError(Throwable e) {
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(DelBookMark bean) {
                mDelView.showDelResult(bean);
            }
        }, bookmarkIds);
    }

    @Override
    public void getBookMarkResult(long bookId, long chapterId, int pNo, int pSize) {
        mBookMarkModel.getBookMarkResult(new Subscriber<GetBookMark>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(GetBookMark bean) {
                mGetView.showGetBookMarkResult(bean);
            }
        }, bookId, chapterId, pNo, pSize);
    }

    @Override
    public void getSynResult(final List<RequestSynMark> requestSynMarks, final List<BookMarkInfo> needBookMarks) {
        mBookMarkModel.getSynResult(new Subscriber<List<ResponseSynMark>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                YLLog.d("token", e.getMessage());
            }

            @Override
            public void onNext(List<ResponseSynMark> bean) {
                //同步结果返回
                YLLog.d("ResponseSynMark", requestSynMarks.size() + "" + bean.size());
                // Response entries are matched to needBookMarks by position, so the response list
                // must be in the same order and at least as long. For example, the third local
                // bookmark takes the id and delete flag of the third response entry.
                for (int i = 0; i < needBookMarks.size(); i++) {
                    BookMarkInfo bookMarkInfo = needBookMarks.get(i);
                    bookMarkInfo.serverBookMarkId = bean.get(i).bookmarkId;
                    bookMarkInfo.isDel = bean.get(i).isDelete;
                    bookMarkInfo.uploadTag = 1;
                    updataMark(bookMarkInfo);
                }
                mSynView.showSynResult(bean);
            }
        }, requestSynMarks);
    }

    /**
     * Upserts a bookmark keyed on bookId, chapterId and markLocation. For bookId 12, chapterId 3
     * and markLocation 40, the filter reads " bookId = 12 and chapterId = 3 and markLocation =
     * 40".
     */
    public void updataMark(BookMarkInfo bookMarkInfo) {
        StringBuffer where = new StringBuffer();
        where.append(" bookId = " + bookMarkInfo.bookId);
        where.append(" and chapterId = " + bookMarkInfo.chapterId);
        where.append(" and markLocation = " + bookMarkInfo.markLocation);
        List<BookMarkInfo> bookMarkInfos = RApplication.getInstance().getLiteOrm().query(new QueryBuilder<>(BookMarkInfo.class).where(where.toString()));
        // With no match the object is inserted as a new row. Otherwise the first match's id and
        // chapterSerialNumber are copied over, so update overwrites that row and keeps its stored
        // serial number rather than the one on the incoming object.
        if (bookMarkInfos.size() == 0) {
            RApplication.getInstance().getLiteOrm().insert(bookMarkInfo);
        } else {
            bookMarkInfo.id = bookMarkInfos.get(0).id;
            bookMarkInfo.chapterSerialNumber = bookMarkInfos.get(0).chapterSerialNumber;
            RApplication.getInstance().getLiteOrm().update(bookMarkInfo);
        }

    }
}
