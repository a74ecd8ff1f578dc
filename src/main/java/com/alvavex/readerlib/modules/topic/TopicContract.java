/*
 * Declares the presenter, view and model roles of the topic screens: the view asks the presenter
 * for a page of topics or one topic by id, and gets back a list bean, an info bean or an error
 * signal. Model methods hand their results to an RxJava Subscriber rather than returning them.
 */
package com.alvavex.readerlib.modules.topic;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;

import rx.Subscriber;

/**
 * TopicActivity
 */
public class TopicContract extends BaseContract {
    /**
     * P层
     */
    public interface IPresenter extends BasePresenter<IView> {
        /**
         * 加载专题
         *
         * @param pNo
         * @param pSize
         */
        void loadTopicListData(int pNo, int pSize);

        /**
         * Asks for one topic's details by id; the answer arrives through showTopicInfo or
         * loadError on the view.
         */
        void loadTopicInfo(long topicId);
    }

    /**
     * V层
     */
    public interface IView extends IBaseView {
        void showTopicListData(TopicListBean listBean);

        void showTopicInfo(TopicInfoBean listBean);

        void loadError();
    }

    /**
     * M层
     */
    public interface IModel extends IBaseModel {
        /**
         * The caller supplies the Subscriber, so it decides what onNext and onError do with the
         * result.
         */
        void loadTopicListData(int pNo, int pSize, Subscriber<TopicListBean> mSubscriber);

        void loadTopicInfo(long topicId, Subscriber<TopicInfoBean> mSubscriber);
    }

}
