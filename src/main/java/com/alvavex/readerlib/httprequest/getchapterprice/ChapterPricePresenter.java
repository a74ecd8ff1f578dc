/*
 * Turns chapter price requests into view updates. Each call passes the model a new
 * OnRequestCallback whose success, exception and failure branches forward to the matching view
 * method.
 */
package com.alvavex.readerlib.httprequest.getchapterprice;

import com.alvavex.readerlib.bean.ChapterPriceBean;
import com.alvavex.readerlib.http.OnRequestCallback;

public class ChapterPricePresenter implements ChapterPriceContract.IPresenter {

    private ChapterPriceContract.IView mChapterPriceView;
    private ChapterPriceModel mChapterPriceModel;

    /**
     * A null view is rejected here because each callback branch calls it without a check.
     */
    public ChapterPricePresenter(ChapterPriceContract.IView view) {
        if (view == null) {
            throw new IllegalArgumentException(ChapterPricePresenter.class.getName() + ".ChapterPricePresenter(ChapterPricePresenter.IView view)参数不能为空！");
        }
        mChapterPriceView = view;
        mChapterPriceModel = new ChapterPriceModel();
    }

    @Override
    public void getChapterPriceInfo(long bookId, int chapterNum, long userId) {
        mChapterPriceModel.getChapterPriceInfo(new OnRequestCallback<ChapterPriceBean>() {
            @Override
            public void onSuccess(ChapterPriceBean result) {
                mChapterPriceView.showChapterPriceInfo(result);
            }

            @Override
            public void onException(Throwable e) {
                mChapterPriceView.onChapterPriceException(e);
            }

            // Coded failures pass the error code and message through unchanged, which keeps them
            // distinct from thrown exceptions.
            @Override
            public void onFailed(int errCode, String msg) {
                mChapterPriceView.onChapterPriceFailed(errCode,msg);
            }

            @Override
            public void onFinish() {

            }
        },bookId,chapterNum,userId);
    }
}
