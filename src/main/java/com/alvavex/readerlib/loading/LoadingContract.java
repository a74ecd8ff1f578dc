/*
 * Declares the book-loading roles: the presenter downloads TXT books whole or by chapter and
 * downloads EPUB books, counts EPUB updates and fetches books by type, id and user. The model does
 * the download work, and the view receives results, chapter lists and borrow outcomes.
 */
package com.alvavex.readerlib.loading;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;

import java.util.List;

import rx.functions.Action1;

/**
 * 1,提供相关接口<br>
 * 2,提供注释<br>
 */
public class LoadingContract extends BaseContract {
    public interface IModel extends IBaseModel {
        void downloadTxt(BookInfo bookInfo);

        void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter);

        /**
         * The int returned here is what presenters pass on to the view as its update count.
         */
        int updateLoadingEpub();

        void downlaodEpub(BookInfo bookInfo, Action1 action1);
    }

    public interface IView extends IBaseView {
        void loadingSuccess();

        void loadingFail();

        void responeError(int code,String msg);

        void loadingUpdate(int updateNum);

        void chapterCompleted(ChapterInfo chapterInfo);

        void returnTxtChaterInfos(List<ChapterInfo> chapterInfos);

        void borrowResult(BookRackInfo bookRackInfo);

        void borrowInvalidate(int code,String msg);
    }

    public interface IPresenter {
        void downloadTxt(BookInfo bookInfo);

        void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter);

        /**
         * This overload adds an isBuyChapter flag that IModel lacks, so LoadingPresenter calls it
         * on the concrete LoadingModel type.
         */
        void downloadTxt(BookInfo bookInfo, ChapterInfo needDownlaodChapter,boolean isBuyChapter);

        void downlaodEpub(BookInfo bookInfo);

        void loadingUpadte();

        void getFbrBook(int type,long bookId,long userId, Action1 action1);
    }
}
