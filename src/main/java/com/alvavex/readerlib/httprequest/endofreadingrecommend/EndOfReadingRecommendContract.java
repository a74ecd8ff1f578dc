/*
 * Declares the MVP contract for books recommended at the end of reading. The presenter takes a
 * book id, and the model fills an RxJava subscriber with the result list. The view receives start,
 * list, error and completion callbacks.
 */
package com.alvavex.readerlib.httprequest.endofreadingrecommend;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.EndofReadingRecommendResult;

import java.util.List;

import rx.Subscriber;

public class EndOfReadingRecommendContract {

    public interface IView extends IBaseView{
        /**
         * 显示推荐阅读结果
         * @param recommendResult
         */
        void showEndOfReadingRecommendResult(List<EndofReadingRecommendResult> recommendResult);

        void searchStart();

        void searchError();

        void searchComplete();
    }

    public interface IPresenter{
       void getEndOfReadingRecommendResult(long bookId);
    }

    public interface IModel extends IBaseModel{
        void getEndOfReadingRecommendResult(Subscriber<List<EndofReadingRecommendResult>> mSubscriber, long bookId);
    }

}
