/*
 * Gson target of the shelf list reply.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * 书架书籍列表 (app/content/bookrack/getBookList).
 */
public class BookList {

    /**
     * Null when the reply has no list.
     */
    public List<BookRackInfo> list;
}
