/*
 * Forwards postLog to a SearchFeedbackModel that the presenter creates itself, and maps the
 * request's callbacks onto the view: onStart to showStart, onSuccess to showFeedback, both
 * onException and onFailed to showError, and onFinish to showFinish.
 */
package com.alvavex.readerlib.httprequest.searchFeedback;

import com.alvavex.readerlib.http.OnRequestCallback;

public class SearchFeedbackPresenter implements SearchFeedbackContract.IPresenter {
    private final SearchFeedbackContract.IView mFeedbackView;
    private final SearchFeedbackModel mFeedbackModel;

    public SearchFeedbackPresenter(SearchFeedbackContract.IView feedbackView) {
        // Rejecting a null view here lets every callback below use mFeedbackView without a check.
        if(feedbackView == null){
            throw new IllegalArgumentException("feedbackView不能为空！");
        }
        this.mFeedbackView = feedbackView;
        mFeedbackModel = new SearchFeedbackModel();
    }

    @Override
    public void postLog(String bookName, String bookAuthor) {
        mFeedbackModel.commitFeedback(new OnRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                mFeedbackView.showFeedback();
            }

            @Override
            public void onStart() {
                super.onStart();
                mFeedbackView.showStart();
            }

            @Override
            public void onException(Throwable e) {
                mFeedbackView.showError();
            }

            @Override
            public void onFailed(int failed, String errorMsg) {
                mFeedbackView.showError();
            }

            @Override
            public void onFinish() {
                mFeedbackView.showFinish();
            }
        }, bookName,bookAuthor);
    }
}
