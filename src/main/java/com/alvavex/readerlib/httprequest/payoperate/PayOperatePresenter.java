/*
 * Drives the buy-book flow from an Activity. pay shows a loading dialog and hands the book id to
 * PayOperateModel, whose book-info reply comes back through mBookInfoCallBack. On success the book
 * may be added to the shelf through BookRackListPresenter and the buy screen opens. On failure the
 * dialog closes and a message is shown.
 */
package com.alvavex.readerlib.httprequest.payoperate;

import android.app.Activity;
import android.text.TextUtils;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.List;

public class PayOperatePresenter implements PayOperateContract.IPresenter {

    private final Activity mActivity;
    private PayOperateModel mPayOperateModel;
    private final BookRackListPresenter mBookRackListPresenter;
    /**
     * Holds the last book received, which is the one converted for the shelf.
     */
    private BookInfoBean mBookInfoBean;
    private String TAG =  PayOperatePresenter.class.getName();


    public PayOperatePresenter(Activity activity) {

        mActivity = activity;
        // mBookInfoCallBack and mBookRackListCallBack are field initializers, which run before
        // this constructor body, so both are already set here.
        mPayOperateModel = new PayOperateModel(mBookInfoCallBack);
        mBookRackListPresenter = new BookRackListPresenter(activity, mBookRackListCallBack);

    }

    @Override
    public void pay(long bookId) {
        LoadingDialog.showDialog(mActivity, false);
        mPayOperateModel.pay(mActivity, bookId);
    }

    @Override
    public void pay(long bookId, boolean isCanCancle) {
        mPayOperateModel.pay(mActivity, bookId);
    }

    private BookInfoContract.IView mBookInfoCallBack = new BookInfoContract.IView() {
        @Override
        public void showBookInfo(BookInfoBean mBookInfoBean) {
            if (mBookInfoBean != null) {
                PayOperatePresenter.this.mBookInfoBean = mBookInfoBean;
                // Because && binds before ||, a book is shelved when it is EPUB with a non-empty
                // downUrl, or TXT with tryReadSerialNumber above 0. A TXT book with
                // tryReadSerialNumber 0 is not shelved, but the buy screen still opens.
                if (!TextUtils.isEmpty(mBookInfoBean.downUrl) && mBookInfoBean.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB || mBookInfoBean.tryReadSerialNumber > 0 && mBookInfoBean.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                    mBookRackListPresenter.add(ObjectUitls.bookInfoBean2BookRackInfo(PayOperatePresenter.this.mBookInfoBean));
                }
                LoadingDialog.dismissDialog();
                ReaderJumpManager.jumpToBuyBook(mActivity, mBookInfoBean);
            } else {
                // A null book is reported as a connection failure.
                LoadingDialog.dismissDialog();
                ToastUtil.show(R.string.connect_fail, null, true);
            }

        }

        @Override
        public void onBookInfoException(Throwable e) {
            failForRetry();
            YLLog.d(TAG, "onSearchException: " + e.getMessage());
        }

        @Override
        public void onBookInfoFinish() {

        }

        @Override
        public void onBookInfoFailed(int code, String msg) {
            // 61019 starts login and then runs the failure path; 63006 shows its own message;
            // other codes run the failure path.
            if(code == 61019){
                UserModel.getInstance().login(mActivity);
                failForRetry();
            } else if(code == 63006){
                LoadingDialog.dismissDialog();
                ToastUtil.show(R.string.ERROR_63006, null, true);
            } else {
                failForRetry();
            }
            YLLog.d(TAG, "onSearchFailed--->code："+code +" ,Msg："+ msg);
        }
    };

    /**
     * Both methods are empty because this presenter uses the shelf presenter only to add books.
     */
    private BookRackListContract.IView mBookRackListCallBack = new BookRackListContract.IView() {

        @Override
        public void showBookRackList(List<BookRackInfo> data) {

        }

        @Override
        public void showNationalCeremonyBooks(List<BookRackInfo> data) {

        }
    };

    /**
     * Shared failure ending: closes the loading dialog opened by pay and shows the
     * connection-failure toast.
     */
    private void failForRetry(){
        LoadingDialog.dismissDialog();
        ToastUtil.show(R.string.connect_fail, null, true);
    }
}
