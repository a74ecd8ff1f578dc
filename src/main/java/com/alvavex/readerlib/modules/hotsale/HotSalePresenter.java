/*
 * Connects the hot-sale view to HotSaleModel. attachView stores the view and creates the model if
 * there is none, each load method hands the model a Subscriber that forwards a result to
 * showHotSaleIndex or showHotSaleData and any error to loadError, and detachView drops both
 * references. The load methods must be called between attachView and detachView, or they throw
 * IllegalArgumentException.
 */
package com.alvavex.readerlib.modules.hotsale;

import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.List;

import rx.Subscriber;

/**
 * 热销排行模块Presenter层 （控制View、Model）
 */
public class HotSalePresenter implements HotSaleContract.IPresenter {

    private static final String TAG = HotSalePresenter.class.getName();
    private HotSaleContract.IView mHotSaleView;
    private HotSaleModel mHotSaleModel;

    @Override
    public void attachView(HotSaleContract.IView iView) {
        // The model is created only when missing, so attaching again keeps the same instance,
        // while attaching after detachView builds a new one.
        if (mHotSaleModel == null) {
            mHotSaleModel = new HotSaleModel();
        }
        mHotSaleView = iView;
    }

    @Override
    public void detachView() {
        // detachView does not unsubscribe running requests; their callbacks find the view null and
        // skip it.
        if (mHotSaleModel != null) {
            mHotSaleModel = null;
        }
        if (mHotSaleView != null) {
            mHotSaleView = null;
        }
    }

    @Override
    public void loadHotSaleIndex() {
        if (mHotSaleModel != null && mHotSaleView != null) {
            /*
             * 特别注意：以下的匿名内部类在订阅处理回调时，先进行了判断当前View是否已卸载，
             *         因为View已经卸载后再访问View会出现异常。
             */
            mHotSaleModel.loadHotSaleIndex(new Subscriber<List<HotSaleBook>>() {

                // Nothing is needed on completion because onNext has already delivered the data.
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Any error from the request shows the view's error state, the same one
                    // loadHotSaleData uses.
                    if (mHotSaleView != null) {
                        mHotSaleView.loadError();
                    }
                }

                @Override
                public void onNext(List<HotSaleBook> hotSaleBookList) {
                    if (mHotSaleView != null) {
                        mHotSaleView.showHotSaleIndex(hotSaleBookList);
                    }
                }
            });
        } else {
            // Reached when attachView has not run yet or detachView already has.
            throw new IllegalArgumentException("mHotSaleModel or mHotSaleView is null," +
                    "Please attach view!");
        }
    }

    @Override
    public void loadHotSaleData(long categoryId) {
        if (mHotSaleModel != null && mHotSaleView != null) {
            /*
             * 特别注意：以下的匿名内部类在订阅处理回调时，先进行了判断当前View是否已卸载，
             *         因为View已经卸载后再访问View会出现异常。
             */
            mHotSaleModel.loadHotSaleData(categoryId, new Subscriber<HotSaleListBean>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (mHotSaleView != null) {
                        mHotSaleView.loadError();
                    }
                }

                @Override
                public void onNext(HotSaleListBean hotSaleListBean) {
                    // The whole bean, categories and books together, goes to the view, which
                    // decides what to redraw.
                    if (mHotSaleView != null) {
                        mHotSaleView.showHotSaleData(hotSaleListBean);
                    }
                }
            });
        } else {
            // Same precondition as the index request: the presenter must be attached.
            throw new IllegalArgumentException("mHotSaleModel or mHotSaleView is null," +
                    "Please attach view!");
        }
    }
}
