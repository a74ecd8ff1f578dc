/*
 * Gates a book purchase on network and login before fetching book details. Without a connection it
 * closes the loading dialog and shows a toast. Without a logged-in user it closes the dialog and
 * opens login. Otherwise it asks BookInfoPresenter for the book after one second, and the answer
 * goes to the view callback given to the constructor.
 */
package com.alvavex.readerlib.httprequest.payoperate;

import android.app.Activity;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoContract;
import com.alvavex.readerlib.httprequest.bookinfo.BookInfoPresenter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.google.gson.Gson;

public class PayOperateModel extends ApiModel implements PayOperateContract.IModel {

    private final BookInfoPresenter mBookInfoPresenter;
    private Gson mGson;


    public PayOperateModel(BookInfoContract.IView mBookInfoCallBack) {
        mGson = new Gson();
        mBookInfoPresenter = new BookInfoPresenter(mBookInfoCallBack);
    }

    @Override
    public void pay(final Activity activity,final long bookId) {
        //这里只做判断，其他交给P处理
        if (!NetworkUtils.isConnected(UIUtils.getContext())) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(R.string.connect_fail, null, true);
            return;
        }

        // The return value is discarded; the login test below reads the static RApplication.userID
        // and sends a value of 0 to the login branch.
        UserModel.getInstance().getLocalUserId();
        //判断登录
        if(RApplication.userID != 0){
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取书籍信息
                    mBookInfoPresenter.getBookInfo(bookId);
                }
            }, 1000);
        } else {
            LoadingDialog.dismissDialog();
            UserModel.getInstance().login(activity);
        }
    }
}
