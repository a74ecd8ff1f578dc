/*
 * Declares the MVP contract for asking the price of one chapter of a book. The presenter takes a
 * book id, a chapter number and a user id, and the model reports through an OnRequestCallback.
 */
package com.alvavex.readerlib.httprequest.getchapterprice;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.http.OnRequestCallback;

/**
 * 获取章节价格
 */
public class ChapterPriceContract {
    public interface IView extends IBaseView{
        /**
         * 展示章节信息
         * @param priceBean 章节信息
         */
        void showChapterPriceInfo(ChapterPriceBean priceBean);

        /**
         * Thrown exceptions and coded failures (a code plus a message) arrive on separate methods,
         * so the view can tell them apart.
         */
        void onChapterPriceException(Throwable e);
        void onChapterPriceFailed(int code, String msg);
        void onChapterPriceFinish();
    }

    public interface IPresenter{
        /**
         * 获取章节信息（价格信息）
         * @param bookId 小说id
         * @param chapterNum 章节数
         * @param userId 用户id
         */
        void getChapterPriceInfo(long bookId, int chapterNum,long userId);
    }

    public interface IModel extends IBaseModel {
        void getChapterPriceInfo(OnRequestCallback<ChapterPriceBean> subscriber, long bookId, int chapterNum, long userId);
    }
}
