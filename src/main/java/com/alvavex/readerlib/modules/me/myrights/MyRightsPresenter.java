/*
 * Connects a rights view to a model it creates itself. getRightsList forwards the paging arguments
 * to the model and, on success, hands the bean unchanged to the view's showRightsList. Exceptions
 * and server failures are only logged, so the view is not notified on those paths, and onFinish
 * does nothing.
 */
package com.alvavex.readerlib.modules.me.myrights;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.LevelRightsInfoBean;
import com.alvavex.readerlib.http.OnRequestCallback;

public class MyRightsPresenter implements MyRightsContract.IPresenter {

    private MyRightsContract.IView myRightsView;
    private MyRightsModel myRightsModel;

    public MyRightsPresenter(MyRightsContract.IView myRightsView) {
        // A null view is rejected up front because the success callback calls it without a check.
        if (myRightsView == null) {
            throw new IllegalArgumentException("myRightsView不能为空！");
        }
        this.myRightsView = myRightsView;
        this.myRightsModel = new MyRightsModel();
    }

    @Override
    public void getRightsList(int pNo, int pSize) {
        myRightsModel.getRightsList( new OnRequestCallback<LevelRightsInfoBean>() {
            @Override
            public void onSuccess(LevelRightsInfoBean levelRightsInfoBean) {

                myRightsView.showRightsList(levelRightsInfoBean);
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e( "getBookReadProgress" ," e = "+e.toString() );
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                YLLog.e( "getBookReadProgress" ," msg = "+errorMsg );
            }

            @Override
            public void onFinish() {

            }
        },pNo,pSize);
    }
}
