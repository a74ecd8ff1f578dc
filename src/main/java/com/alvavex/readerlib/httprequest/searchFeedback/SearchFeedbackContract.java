/*
 * MVP contract for posting search feedback: the presenter takes a book name and author, the model
 * commits them through an OnRequestCallback, and the view gets start, finish, success and error
 * notices.
 */
package com.alvavex.readerlib.httprequest.searchFeedback;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.http.OnRequestCallback;

public class SearchFeedbackContract {

    public interface IView extends IBaseView{
        void showFeedback();

        void showError();

        void showStart();

        void showFinish();
    }

    public interface IPresenter {

        void postLog(String bookName, String bookAuthor);
    }

    public interface IModel extends IBaseModel {

        void commitFeedback(OnRequestCallback subscriber, String bookName, String bookAuthor) ;
    }
}
