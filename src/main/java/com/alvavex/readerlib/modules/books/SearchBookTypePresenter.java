/*
 * Links the category search view to a SearchBookTypeModel that it builds for itself. searchKind
 * hands its arguments on unchanged and forwards each emitted SearchResult to setKindSearchBook and
 * any error to setHttpError. Completion does nothing, so when the view is told depends only on
 * when the model emits.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.readerlib.bean.SearchResult;

import rx.Subscriber;

public class SearchBookTypePresenter extends BasePresenter implements SearchBookTypeContract.IPresenter{
    private SearchBookTypeContract.IView view;
    private SearchBookTypeModel model;

    public SearchBookTypePresenter(SearchBookTypeContract.IView view) {
        this.view = view;
        model = new SearchBookTypeModel();
    }

    /**
     * 根据关键字和类型搜索书籍
     * @param name
     * @param pNo
     * @param pSize
     * @param type
     */
    @Override
    public void searchKind(String name, int pNo, int pSize, int type) {
        model.searchKindSearchList(new Subscriber<SearchResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.setHttpError();
            }

            @Override
            public void onNext(SearchResult searchResult) {
                view.setKindSearchBook(searchResult);
            }
        },name,pNo,pSize,type);
    }
}
