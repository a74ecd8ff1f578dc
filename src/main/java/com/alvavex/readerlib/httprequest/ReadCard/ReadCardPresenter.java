/*
 * Connects a ReadCardContract view to a ReadCardModel that the presenter creates itself. On
 * getReadCard it asks the model and forwards each callback result to the matching view method: the
 * list to showReadCardList, code and message to onReadCardFailed, and thrown errors to
 * onReadCardException.
 */
package com.alvavex.readerlib.httprequest.ReadCard;

import com.alvavex.readerlib.bean.ReadCard;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

public class ReadCardPresenter implements ReadCardContract.IPresenter {

    private ReadCardContract.IView readCardView;
    private ReadCardContract.IModel readCardModel;

    /**
     * A null view is rejected at once with IllegalArgumentException, so the callbacks below can
     * call readCardView without a check.
     */
    public ReadCardPresenter(ReadCardContract.IView readCardView) {
        if(readCardView == null){
            throw new IllegalArgumentException("readCardView不能为空！");
        }
        this.readCardView = readCardView;
        // The model is built here rather than passed in, so every presenter owns its own
        // ReadCardModel.
        this.readCardModel = new ReadCardModel();
    }


    @Override
    public void getReadCard() {
        readCardModel.getReadCard(new OnRequestCallback<List<ReadCard>>() {
            @Override
            public void onSuccess(List<ReadCard> readCards) {
                readCardView.showReadCardList(readCards);
            }

            @Override
            public void onException(Throwable e) {
                readCardView.onReadCardException(e);
            }

            @Override
            public void onFailed(int code, String msg) {
                readCardView.onReadCardFailed(code, msg);
            }

            // Left empty, so onReadCardFinish on the view is not called from this presenter.
            @Override
            public void onFinish() {

            }
        });
    }
}
