/*
 * Connects a TopicContract.IView to a SelectionChannelModel. attachView creates the model once and
 * stores the view, and each load call passes an anonymous Subscriber. That Subscriber sends onNext
 * to showTopicListData or showTopicInfo and onError to loadError. Every forward checks mTopicView
 * first, so results that arrive after detachView are dropped. The load methods call the model
 * directly, so attachView must run before them.
 */
package com.alvavex.readerlib.modules.topic;

import com.alvavex.readerlib.httprequest.selectionchannel.SelectionChannelModel;
import com.alvavex.readerlib.modules.topic.bean.TopicInfoBean;
import com.alvavex.readerlib.modules.topic.bean.TopicListBean;

import rx.Subscriber;

/**
 * 专题界面
 */
public class TopicPresenter implements TopicContract.IPresenter {

    private final static String TAG = TopicPresenter.class.getName();

    private TopicContract.IView mTopicView;
    private SelectionChannelModel mSelectionChannelModel;

    @Override
    public void attachView(TopicContract.IView view) {
        // The model is kept across repeated attaches and created again only after detachView has
        // cleared it.
        if (mSelectionChannelModel == null) {
            mSelectionChannelModel = new SelectionChannelModel();
        }
        mTopicView = view;
    }

    @Override
    public void detachView() {
        if (mSelectionChannelModel != null) {
            mSelectionChannelModel = null;
        }
        if (mTopicView != null) {
            mTopicView = null;
        }
    }

    @Override
    public void loadTopicListData(int pNo, int pSize) {
        // Unlike loadTopicInfo, a null list bean is dropped here, and the view gets neither data
        // nor an error for it. onCompleted does nothing.
        mSelectionChannelModel.getRemoteTopicListData(pNo, pSize, new Subscriber<TopicListBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The view is checked inside each callback because the response may arrive after
                // detachView.
                if (mTopicView != null) {
                    mTopicView.loadError();
                }
            }

            @Override
            public void onNext(TopicListBean listBean) {
                if (listBean != null) {
                    if (mTopicView != null) {
                        mTopicView.showTopicListData(listBean);
                    }
                }
            }
        });
    }

    @Override
    public void loadTopicInfo(long topicId) {
        // Errors go to loadError; unlike list loading, a null bean is still forwarded to the
        // view.
        mSelectionChannelModel.getTopicInfo(topicId, new Subscriber<TopicInfoBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (mTopicView != null) {
                    mTopicView.loadError();
                }
            }

            @Override
            public void onNext(TopicInfoBean topicInfoBean) {
                if (mTopicView != null) {
                    mTopicView.showTopicInfo(topicInfoBean);
                }
            }
        });
    }
}
