/*
 * Connects the three book-detail views to SearchDetailsModel. Each constructor accepts one kind of
 * view and fills only that field, so the other two view fields stay null. Each request method
 * reports to exactly one view: getSearchDetails to IView, getPaperBookInfo to IPagerView, and
 * getBookReadProgress to IProgressView. A presenter should therefore only be asked for the request
 * that matches the view it was built with.
 */
package com.alvavex.readerlib.httprequest.searchdetails;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.BookRackProgress;
import com.alvavex.readerlib.bean.PagerBookInfo;
import com.alvavex.readerlib.bean.SearchDetails;
import com.alvavex.readerlib.http.OnRequestCallback;

public class SearchDetailsPresenter implements SearchDetailsContract.IPresenter {

    /**
     * Created in every constructor, so it is never null once construction succeeds.
     */
    private  SearchDetailsModel mSearchDetailsModel;
    private   SearchDetailsContract.IView mSearchDetailsView;
    private   SearchDetailsContract.IProgressView mBookReadProgressView;
    private   SearchDetailsContract.IPagerView mSearchPagerDetailsView;


    /**
     * The constructors are overloaded on view type, so the static type of the argument decides
     * which field gets filled.
     */
    public SearchDetailsPresenter(SearchDetailsContract.IView searchDetailsView) {
        if(searchDetailsView == null){
            throw  new IllegalArgumentException("searchDetailsView不能为空！");
        }
        mSearchDetailsView = searchDetailsView;
        mSearchDetailsModel = new SearchDetailsModel();
    }

    public SearchDetailsPresenter(SearchDetailsContract.IProgressView bookReadProgressView) {
        if(bookReadProgressView == null){
            throw  new IllegalArgumentException("mBookReadProgressView！");
        }
        mBookReadProgressView = bookReadProgressView;
        mSearchDetailsModel = new SearchDetailsModel();
    }

    public SearchDetailsPresenter(SearchDetailsContract.IPagerView searchPagerDetailsView) {
        if(searchPagerDetailsView == null){
            throw  new IllegalArgumentException("searchPagerDetailsView不能为空！");
        }
        mSearchPagerDetailsView = searchPagerDetailsView;
        mSearchDetailsModel = new SearchDetailsModel();
    }

    @Override
    public void getSearchDetails(long bookId) {
        mSearchDetailsModel.getSearchDetails(new OnRequestCallback<SearchDetails>(){
            @Override
            public void onStart() {
                // The view is told of the start before the base onStart runs.
                mSearchDetailsView.onSearchStart();
                super.onStart();
            }

            @Override
            public void onSuccess(SearchDetails searchDetails) {
                mSearchDetailsView.showSearchDetails(searchDetails);
            }

            @Override
            public void onException(Throwable e) {
                // The exception, and the failure code and message below, reach the view unchanged,
                // so the view can tell the two cases apart.
                mSearchDetailsView.onSearchException(e);
            }

            @Override
            public void onFailed(int failed, String errorMsg) {
                mSearchDetailsView.onSearchFailed(failed,errorMsg);
            }

            @Override
            public void onFinish() {
                mSearchDetailsView.onSearchFinish();
            }
        },bookId);
    }

    @Override
    public void getPaperBookInfo(long skus) {

        // There is no onStart override here, so the pager view gets no start notice and the base
        // OnRequestCallback alone handles the start.
        mSearchDetailsModel.getPaperBookInfo(new OnRequestCallback<PagerBookInfo>() {

            @Override
            public void onSuccess(PagerBookInfo pagerBookInfos) {
                mSearchPagerDetailsView.showPagerSearchDetails(pagerBookInfos);
            }

            @Override
            public void onException(Throwable e) {
                mSearchPagerDetailsView.onSearchException(e);
            }

            @Override
            public void onFailed(int failed, String errorMsg) {
                mSearchPagerDetailsView.onSearchFailed(failed,errorMsg);
            }

            @Override
            public void onFinish() {
                mSearchPagerDetailsView.onSearchFinish();

            }
        },skus);
    }

    @Override
    public void getBookReadProgress(long bookId) {
        // Progress errors are only logged under the tag "getBookReadProgress", and onFinish does
        // nothing, so the progress view only ever hears of success.
        mSearchDetailsModel.getBookReadProgress(new OnRequestCallback<BookRackProgress>() {

            @Override
            public void onSuccess(BookRackProgress bookRackProgress) {
                // Passes the server's progress object straight through, and this is the only call
                // this request makes on mBookReadProgressView.
                mBookReadProgressView.onGetBookReadProgress(bookRackProgress);
            }

            @Override
            public void onException(Throwable e) {
                YLLog.e("getBookReadProgress"," e = "+e.toString());
            }

            @Override
            public void onFailed(int failed, String errorMsg) {
                YLLog.e("getBookReadProgress"," msg = "+errorMsg);
            }

            @Override
            public void onFinish() {

            }
        },bookId);
    }
}
