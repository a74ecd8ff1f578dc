/*
 * Connects the recharge and integral views to one model and turns each model callback into a call
 * on the matching view. Each constructor sets only one of the two view fields and leaves the other
 * null. A presenter built with IView therefore supports only getActivateDetail, and one built with
 * IIntegralView supports only the other three. Calling across would hit a null view when a result
 * arrives. Failures are logged, and non-server errors are reported with the message for code -2.
 */
package com.alvavex.readerlib.modules.me.mocardtopup;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.AccInfo;
import com.alvavex.readerlib.bean.GiftResult;
import com.alvavex.readerlib.http.ApiException;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.http.ReturnCode;
import com.alvavex.readerlib.util.ToastUtil;

import java.util.List;

import rx.Subscriber;

public class MoCardTopUpPresenter implements MoCardTopUpContract.IPresenter, MoCardTopUpContract.IIntegralPresenter{
    /**
     * Exactly one of these two view fields is non-null, depending on which constructor was used.
     */
    private MoCardTopUpContract.IView moCardTopUpView;
    private MoCardTopUpContract.IIntegralView integralView;
    private MoCardTopUpModel moCardTopUpModel;

    public MoCardTopUpPresenter(MoCardTopUpContract.IView moCardTopUpView) {
        if (moCardTopUpView == null) {
            throw new IllegalArgumentException("moCardTopUpView不能为空！");
        }
        this.moCardTopUpView = moCardTopUpView;
        // Each presenter creates and owns its own model instance.
        moCardTopUpModel = new MoCardTopUpModel();
    }

    public MoCardTopUpPresenter(MoCardTopUpContract.IIntegralView integralView) {
        if (integralView == null) {
            throw new IllegalArgumentException("integralView不能为空！");
        }
        this.integralView = integralView;
        moCardTopUpModel = new MoCardTopUpModel();
    }



    @Override
    public void getActivateDetail(String secretKey, String verifyCode) {
        moCardTopUpModel.getActivateDetail(new OnRequestCallback<String>() {
            @Override
            public void onSuccess(String t) {
                moCardTopUpView.showSuccess(t);
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e("getActivateDetail"," e = " + e.toString());
                // Any thrown error becomes code -2, which the fragment handles in its general
                // branch: a toast and an image reload.
                moCardTopUpView.onFailed(-2, ReturnCode.getMessage(-2));
            }

            @Override
            public void onFailed(int code, String msg) {
                // Server codes pass through unchanged, including 61009 and 61010, which make the
                // fragment show the verification area.
                moCardTopUpView.onFailed(code, msg);
                YLLog.e("getActivateDetail"," msg = " + msg);
            }

            @Override
            public void onFinish() {

            }
        }, secretKey, verifyCode);
    }

    @Override
    public void getExGifts() {
        moCardTopUpModel.getExGifts(new Subscriber<List<GiftResult>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failure is only logged, so integralView gets no callback and keeps whatever it
                // last showed.
                YLLog.e("getExGifts"," e = " + e.toString());
            }

            @Override
            public void onNext(List<GiftResult> giftResultList) {
                integralView.showGiftList(giftResultList);
            }
        });
    }

    @Override
    public void getAccInfo() {
        moCardTopUpModel.getAccInfo(new Subscriber<AccInfo>() {
            @Override
            public void onCompleted() {

            }

            // Errors reach integralView as no account, which closes its loading dialog.
            @Override
            public void onError(Throwable e) {
                YLLog.e("getAccInfo"," e = " + e.toString());
                integralView.showAccInfo(null);
            }

            @Override
            public void onNext(AccInfo accInfo) {
                YLLog.i("getAccInfo","accInfo = " + accInfo);
                integralView.showAccInfo(accInfo);
            }
        });
    }

    @Override
    public void exchangeIntegral(long giftId) {
        moCardTopUpModel.exchangeIntegral(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e("exchangeIntegral"," e = " + e.toString());
                // An ApiException's own message is shown; any other error gets the generic message
                // for code -2. The view then gets the same null account that a failed getAccInfo
                // delivers.
                ToastUtil.show(e instanceof ApiException ? e.getMessage() : ReturnCode.getMessage(-2), null);
                integralView.showAccInfo(null);
            }

            @Override
            public void onNext(String result) {
                // The raw result string is passed to the view unchanged.
                integralView.exchangeIntegral(result);
            }
        }, giftId);
    }
}
