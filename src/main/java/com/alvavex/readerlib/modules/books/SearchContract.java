/*
 * Declares the roles for the keyword search screen: hot words, search history, book search and
 * suggestions while typing. Every model method answers through an RxJava Subscriber rather than a
 * return value, so each presenter call wraps a subscriber that hands the result to the matching
 * view callback.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;

import java.util.List;

import rx.Subscriber;

public class SearchContract extends BaseContract{
    interface IView extends IBaseView{
        void searchError();
        void setSearchBook(SearchResult searchBooks);
        void setSearchTip(List<AssociativeInfo> searchTips);
        void setSearchTipError();
        void setHistory(List<String> historys);
        /**
         * The type is passed back so the view can tell which hot-word list it has been given.
         */
        void setHotWord(int type,List<HotWordInfo> hotWords);
    }
    interface IPresenter{
        void getHotWord(int type);
        void getLocalHistory();
        void setLocalHistory(List<String> historys);
        /**
         * SearchPresenter records searchKey in the history only when the key is non-empty and
         * searchId is 0.
         */
        void searchBook(int pNo,int pSize,int searchId,int searchType,String searchKey);
        void searchTip(String word);
    }
    interface IModel extends IBaseModel{
        void getLocalHotWord(Subscriber<List<HotWordInfo>> subscriber,int type);
        void getRemoteHotWord(Subscriber<List<HotWordInfo>> subscriber,int type);
        void setLocalHotWord(Subscriber<List<HotWordInfo>> subscriber,int type,List<HotWordInfo> test);
        void getLocalHistory(Subscriber<List<String>> subscriber);
        /**
         * The presenter shows whatever list this emits, treating it as the stored history.
         */
        void setLocalHistory(Subscriber<List<String>> subscriber,List<String> test);
        void searchBook(Subscriber<SearchResult> subscriber, int pNo, int pSize, int searchId, int searchType, String searchKey);
        void searchTip(Subscriber<List<AssociativeInfo>> subscriber, String word);
    }
}
