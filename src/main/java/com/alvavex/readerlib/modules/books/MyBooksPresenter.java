/*
 * Presenter for the user's stored books. It asks MyBooksModel for the BookRackInfo list and pushes
 * it to the view, and it deletes books through the same model. After a successful delete, and
 * after a failed remote delete, the list is read again with getLocalBooks, so the view is
 * refreshed from storage and never edited in place. Other errors are only logged.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.DelBookMark;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Subscriber;

public class MyBooksPresenter extends BasePresenter implements MyBooksContract.IPresenter {

    private static final String TAG = MyBooksPresenter.class.getSimpleName();

    private MyBooksContract.IView view;
    private MyBooksModel model;

    public MyBooksPresenter(MyBooksContract.IView view) {
        this.view = view;
        this.model = new MyBooksModel();
    }

    @Override
    public void getLocalBooks() {
        model.getLocalBooks(new Subscriber<List<BookRackInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e(TAG, "getLocalBooks: " + e.getMessage());
            }

            @Override
            public void onNext(List<BookRackInfo> bookRackInfos) {
                // The view's list is replaced by whatever the model emits; onError only logs, so
                // the view keeps its previous list.
                view.setBooks(bookRackInfos);
            }
        });
    }

    /**
     * A signed-in user's books are deleted on the server and then on this device (marked for a
     * later upload when the server cannot be reached), a guest's on this device only; the list is
     * read again after each step.
     */
    @Override
    public void delBooks(List<BookRackInfo> delList, BookCollectionShadow myCollection) {
        // A userID of 0 counts as no signed-in user, so only the local delete below runs.
        if (RApplication.userID != 0) {
            model.delRemoteBooks(new Subscriber<DelBookMark>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    YLLog.e(TAG, "delRemoteBooks: " + e.getMessage());
                    getLocalBooks();
                }

                @Override
                public void onNext(DelBookMark delBookMark) {
                    getLocalBooks();
                }
            }, delList);
        }
        // This starts right after the remote request is started, not after it finishes. The two
        // callbacks can therefore finish in either order, and getLocalBooks can run up to twice
        // per call.
        model.delLocalBooks(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e(TAG, "delLocalBooks: " + e.getMessage());
            }

            @Override
            public void onNext(Integer integer) {
                getLocalBooks();
            }
        }, delList, myCollection);
    }
}
