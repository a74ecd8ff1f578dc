/*
 * Declares the news-list roles: the presenter takes a page number and size, the model reports to
 * an RxJava Subscriber, and the view receives the result.
 */
package com.alvavex.readerlib.httprequest.news;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.NewsResult;

import rx.Subscriber;

public class NewsContract extends BaseContract {

    public interface IView extends IBaseView{

        /**
         * Called with null when the request fails.
         */
        void showNewsList(NewsResult mNewsResult);

    }

    public interface IPresenter{

        //这里只暴露业务接口，数据接口直接调用mModel来完成
        void getNewsList(int pNo, int pSize);
    }

    public interface IModel extends IBaseModel{

        //从model的角度来提供数据接口
        void getNewsList(Subscriber<NewsResult> callBack, int pNo, int pSize);
    }
}
