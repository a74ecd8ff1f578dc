/*
 * Answers the two local-copy checks by wrapping a synchronous LoadingModel lookup in an RxJava
 * Observable that emits one Boolean and then completes. Each Observable is handed, together with
 * the caller's Subscriber, to the inherited toSubscribe. One LoadingModel is built in the
 * constructor with this object as its LoadListener, and it is shared by both checks. unBindService
 * passes straight through to that LoadingModel.
 */
package com.alvavex.readerlib.ui;

import android.content.Context;

import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.loading.LoadListener;
import com.alvavex.readerlib.loading.LoadingModel;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Observable;
import rx.Subscriber;

public class SearchBookDetailsModel extends ApiModel implements SearchBookDetailsContract.IModel, LoadListener {

    /**
     * Created once per model and used by both checks, so it lives as long as this model does.
     */
    private LoadingModel loadingModel;

    public SearchBookDetailsModel(Context context, BookCollectionShadow bookCollection) {

        loadingModel = new LoadingModel(context, this, bookCollection);

    }

    @Override
    public void isEpubExist(final BookInfo bookInfo, Subscriber<Boolean> subscriber) {

            //本地信号源
            Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    boolean isExist = false;
                    // The EPUB answer is exactly what checkEpubExists returns; the false set just
                    // above is always overwritten.
                    isExist = loadingModel.checkEpubExists(bookInfo);
                    subscriber.onNext(isExist);
                    subscriber.onCompleted();
                }
            });

            // Observable.create defers the lookup until subscription, so the LoadingModel query
            // runs wherever toSubscribe subscribes it, not in this method.
            toSubscribe(observable, subscriber);

    }

    @Override
    public void isTxtExist(final BookInfo bookInfo, Subscriber<Boolean> subscriber) {

            Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    boolean isExit = false;
                    // The TXT copy is judged only by the first locally stored chapter: an empty
                    // list gives false with no file check, and with three stored chapters only the
                    // one at list position 0 is checked.
                    List<ChapterInfo> chapterInfos = loadingModel.queryLocalChapterInfos(bookInfo.userId, bookInfo.bookId);
                    if (!chapterInfos.isEmpty()) {
                        isExit = loadingModel.checkChapterExist(chapterInfos.get(0));
                    }
                    subscriber.onNext(isExit);
                    subscriber.onCompleted();
                }
            });

            toSubscribe(observable, subscriber);

    }

    /**
     * The LoadListener callbacks are required because this class is passed to LoadingModel as its
     * listener; none of them does anything here.
     */
    @Override
    public void loadSuccess() {

    }

    @Override
    public void loadFail() {

    }

    @Override
    public void responeError(int code, String msg) {

    }

    @Override
    public void loadUpdate() {

    }

    @Override
    public void chapterCompleted(ChapterInfo chapter) {

    }

    public void unBindService() {
        loadingModel.unBindService();
    }

}
