package com.alvavex.readerlib.bean;

import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bookstore section (a shop tag) with its books. Serializable because the sections are cached
 * in shared preferences and a section is passed to the "more" page.
 */
public class BookCityInfo implements Serializable {

    //标签Id
    public long tagId;
    //标签名称
    public String tagName;
    //是否固定标签 1:是（不显示"更多"）
    public int isStatic;
    //标签下的书籍
    public List<BookCityDetailInfo> bookList;

    /**
     * The section's books as rows for HotSellListAdapter. An absent book list gives an empty list.
     */
    public List<HotSaleBook> transformationHotSaleBook() {
        List<HotSaleBook> hotSaleBooks = new ArrayList<>();
        if (bookList == null) {
            return hotSaleBooks;
        }
        for (BookCityDetailInfo detail : bookList) {
            HotSaleBook hotSaleBook = new HotSaleBook();
            hotSaleBook.bookId = detail.bookId;
            hotSaleBook.bookName = detail.bookName;
            hotSaleBook.authorName = detail.author;
            hotSaleBook.coverUrl = detail.coverUrl;
            hotSaleBook.briefIntroduction = detail.briefIntroduction;
            hotSaleBook.categoryId = detail.categoryId;
            hotSaleBook.categoryName = detail.categoryName;
            hotSaleBooks.add(hotSaleBook);
        }
        return hotSaleBooks;
    }

    public static class BookCityDetailInfo implements Serializable {
        //图书Id
        public long bookId;
        //书籍名称
        public String bookName;
        //作者
        public String author;
        //封面url
        public String coverUrl;
        //书籍简介
        public String briefIntroduction;
        //分类Id
        public long categoryId;
        //分类名称
        public String categoryName;
    }
}
