/*
 * Groups the view, presenter and model interfaces of the hot-sale ranking screen. The presenter
 * takes requests for the category index or for one category's books, the model runs them with an
 * RxJava Subscriber that receives the result, and the view is handed the data or told that the
 * load failed.
 */
package com.alvavex.readerlib.modules.hotsale;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleListBean;

import java.util.List;

import rx.Subscriber;

/**
 * 热销排行模块契约类
 */
public class HotSaleContract extends BaseContract {
    /**
     * Presenter
     */
    public interface IPresenter extends BasePresenter<IView> {
        /**
         * 获取分类数据
         */
        void loadHotSaleIndex();

        /**
         * 获取指定分类下的书籍数据
         *
         * @param categoryId 分类ID
         */
        void loadHotSaleData(long categoryId);
    }

    /**
     * View
     */
    public interface IView extends IBaseView {

        /**
         * Receives the result of the index request.
         */
        void showHotSaleIndex(List<HotSaleBook> hotSaleBookList);

        /**
         * Receives the books of one category together with the category list carried in the same
         * bean.
         */
        void showHotSaleData(HotSaleListBean hotSaleListBean);

        /**
         * Called when either request fails.
         */
        void loadError();
    }

    /**
     * Model
     */
    public interface IModel extends IBaseModel {
        /**
         * 获取分类数据
         *
         * @param mSubscriber 分类信息
         */
        void loadHotSaleIndex(Subscriber<List<HotSaleBook>> mSubscriber);

        /**
         * 获取指定分类下的书籍数据
         *
         * @param categoryId  分类ID
         * @param mSubscriber 书籍列表信息
         */
        void loadHotSaleData(long categoryId, Subscriber<HotSaleListBean> mSubscriber);
    }
}
