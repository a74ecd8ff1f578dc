package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 书架信息: the same reply as BookList (app/content/bookrack/getBookList), read only for the log.
 */
public class BookRack {

    public List<BookRackInfo> list;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
