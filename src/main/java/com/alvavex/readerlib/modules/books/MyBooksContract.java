/*
 * MVP contract for the bookshelf. The view receives shelf lists and the presenter loads and
 * deletes. The model offers local loading plus separate remote and local deletion, each reporting
 * to an RxJava Subscriber.
 */
package com.alvavex.readerlib.modules.books;

import com.alvavex.lib.BaseContract;
import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.DelBookMark;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Subscriber;

public class MyBooksContract extends BaseContract {

    interface IView extends IBaseView{
        /**
         * MyBooksActivity implements this by replacing the grid contents with the list.
         */
        void setBooks(List<BookRackInfo> list);
    }

    interface IModel extends IBaseModel{

        /**
         * In MyBooksModel this emits the current user's non-deleted shelf rows, most recently read
         * first.
         */
        void getLocalBooks(Subscriber<List<BookRackInfo>> subscriber);

        /**
         * 删除远程书籍
         */
        void delRemoteBooks(Subscriber<DelBookMark> subscriber, List<BookRackInfo> delList);

        /**
         * 删除本地的已读书籍
         * @param myCollection
         */
        void delLocalBooks(Subscriber<Integer> subscriber,List<BookRackInfo> delList, BookCollectionShadow myCollection);

    }

    interface IPresenter{
        void getLocalBooks();

        /**
         * 删除远程书籍和本地书籍
         * @param delList 需要删除的书籍列表
         * @param myCollection
         */
        void delBooks(List<BookRackInfo> delList,BookCollectionShadow myCollection);
    }
}
