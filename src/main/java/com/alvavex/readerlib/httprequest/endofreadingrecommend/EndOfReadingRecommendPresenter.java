/*
 * Bridges the end-of-reading recommendation view to its model. Each request builds a fresh RxJava
 * subscriber that forwards start, each result list, error and completion to the view. It also logs
 * the start and any error message. The presenter creates its own model and holds the view for its
 * whole life.
 */
package com.alvavex.readerlib.httprequest.endofreadingrecommend;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.EndofReadingRecommendResult;

import java.util.List;

import rx.Subscriber;

public class EndOfReadingRecommendPresenter implements EndOfReadingRecommendContract.IPresenter{

    private EndOfReadingRecommendContract.IView mEndOfReadingRecommendView;
    private EndOfReadingRecommendModel mEndOfReadingRecommendModel;

    /**
     * A null view is rejected up front because every subscriber callback dereferences it without a
     * check.
     */
    public EndOfReadingRecommendPresenter(EndOfReadingRecommendContract.IView endOfReadingRecommendView) {
        if (endOfReadingRecommendView == null) {
            throw new IllegalArgumentException("userView不能为空！");
        }
        this.mEndOfReadingRecommendView = endOfReadingRecommendView;
        this.mEndOfReadingRecommendModel = new EndOfReadingRecommendModel();
    }

    @Override
    public void getEndOfReadingRecommendResult(long bookId) {
        mEndOfReadingRecommendModel.getEndOfReadingRecommendResult(new Subscriber<List<EndofReadingRecommendResult>>() {
            // In RxJava 1, onCompleted and onError are terminal and exclusive, so searchComplete
            // fires only after success and searchError only on failure. The view must end its
            // loading state in both.
            @Override
            public void onCompleted() {
                mEndOfReadingRecommendView.searchComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                mEndOfReadingRecommendView.searchStart();
                YLLog.i("getEndOfReadingRecommendResult","onStart");
            }

            @Override
            public void onError(Throwable e) {
                mEndOfReadingRecommendView.searchError();
                YLLog.i("getEndOfReadingRecommendResult", "e=" + e.getMessage());
            }

            @Override
            public void onNext(List<EndofReadingRecommendResult> searchResultList) {
                mEndOfReadingRecommendView.showEndOfReadingRecommendResult(searchResultList);
            }
        }, bookId);
    }
}
