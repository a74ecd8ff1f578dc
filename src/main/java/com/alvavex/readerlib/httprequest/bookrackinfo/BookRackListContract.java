/*
 * Declares the contract between the bookshelf screens, the presenter that drives them and the
 * model that loads and stores shelf entries. A view implementing IView receives lists of
 * BookRackInfo, and IPresenter methods are the actions the screens trigger. IModel methods do the
 * work and report back asynchronously through an rx Subscriber, an rx Action1 or an
 * OnRequestCallback, so most results arrive in callbacks rather than as return values. IDelView is
 * a separate listener, told when a batch deletion has finished.
 */
package com.alvavex.readerlib.httprequest.bookrackinfo;

import android.content.Context;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookList;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.DelBookMark;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Subscriber;
import rx.functions.Action1;

public class BookRackListContract {
    public interface IView extends IBaseView {

        void showBookRackList(List<BookRackInfo> list);

        /**
         * The presenter routes the results of both getNationalCeremonyBooks and
         * importNationalCeremonyBooks here, not to showBookRackList.
         */
        void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos);
    }

    public interface IPresenter {
        /**
         * The presenter fetches only when the device is online and userId is nonzero.
         */
        void setBookRackList(int pNo, int pSize, long userId);

        void getLocalBookRackSmall(boolean isSyn);

        void getLocalBookRackList();

        void getLocalImportBookRackList();

        void deletes(long userId);

        void getNationalCeremonyBooks();

        void importNationalCeremonyBooks(Context context);

        void add(BookRackInfo book);

        void add(BookRackInfo book, boolean isServer);

        void add(long bookId);

        void adds(List<File> fileList);

        void deletes(List<BookRackInfo> list,BookCollectionShadow collection);

        void addForDelete(BookRackInfo bookRackInfo);
    }

    public interface IModel extends IBaseModel {
        void getRemoteBookRackList(OnRequestCallback<BookList> callback, int pNo, int pSize, long userId);

        void getLocalBookRackSmall(Subscriber<List<BookRackInfo>> subscriber);

        void adds(BookList data, Subscriber<List<BookRackInfo>> subscriber);

        void adds(List<File> list, Subscriber<List<BookRackInfo>> subscriber);

        void uploadReadProcess(Subscriber<Object> subscriber, long userId, List<BookRackProgress> list);

        void getLocalBookRackList(Subscriber<List<BookRackInfo>> subscriber);

        void getLocalImportBookRackList(Subscriber<List<BookRackInfo>> subscriber);

        void getNationalCeremonyBooks(Action1<List<BookRackInfo>> action);

        void importNationalCeremonyBooks(Context context, Action1<List<BookRackInfo>> action);

        void add(Subscriber<Object> subscriber, long bookId, long userId);

        /**
         * Both boolean add methods report synchronously whether the local store accepted the
         * entry, and the presenter contacts the server only when they return true.
         */
        boolean add(BookRackInfo book, boolean isServer);

        boolean addForDelete(BookRackInfo book);

        void deletes(Subscriber<DelBookMark> subscriber, long userId);

        void deletes(Subscriber<DelBookMark> subscriber, List<BookRackInfo> list);
    }

    public interface IDelView extends IBaseView{
        /**
         * The presenter calls this at the end of every branch of a list deletion, whether the
         * server call succeeded, failed or was skipped.
         */
        void deletesResult();
    }
}
