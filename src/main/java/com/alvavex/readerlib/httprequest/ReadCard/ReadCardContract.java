/*
 * Declares the view, model and presenter roles for fetching the reading-card list. The model
 * answers through an OnRequestCallback, and the presenter pushes the list or the error to the
 * view.
 */
package com.alvavex.readerlib.httprequest.ReadCard;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.ReadCard;
import com.alvavex.readerlib.http.OnRequestCallback;

import java.util.List;

public class ReadCardContract {

    public interface IView extends IBaseView{

        void showReadCardList(List<ReadCard> readCards);

        /**
         * Receives the code and message of a failed request; thrown errors go to
         * onReadCardException instead.
         */
        void onReadCardFailed(int code,String msg);

        void onReadCardException(Throwable e);

        void onReadCardFinish();
    }

    public interface IModel extends IBaseModel{

        void getReadCard(OnRequestCallback<List<ReadCard>> readCardListener);
    }

    public interface IPresenter{

        void getReadCard();
    }
}
