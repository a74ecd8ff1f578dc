/*
 * Passes shelf page requests to its own BookRackModel and shows each BookRack it gets on the view
 * given at construction.
 */
package com.alvavex.readerlib.httprequest.bookrack;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.BookRack;

import rx.Subscriber;

public class BookRackPresenter implements BookRackContract.IPresenter {
    private BookRackContract.IView mBookRackView;
    private BookRackModel mBookRackModel;



    /**
     * The null check means mBookRackView is always set, so onNext can call it without a guard.
     */
    public BookRackPresenter(BookRackContract.IView userView){
        if (userView == null){
            throw new IllegalArgumentException("userView不能为空！");
        }
        this.mBookRackView = userView;
        mBookRackModel=new BookRackModel();
    }

    @Override
    public void getBookRack(int pNo,int pSize) {
        mBookRackModel.getBookRack(new Subscriber<BookRack>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure is only logged under the "token" tag; showBookRack is not called for
                // it.
                YLLog.d("token",e.getMessage());
            }

            @Override
            public void onNext(BookRack bookRack) {
                mBookRackView.showBookRack(bookRack);

            }
        },pNo,pSize);

    }
}
