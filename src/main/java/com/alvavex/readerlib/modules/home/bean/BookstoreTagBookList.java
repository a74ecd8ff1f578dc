/*
 * Pairs a list of books with a list of tags; toString renders both as JSON through Gson.
 */
package com.alvavex.readerlib.modules.home.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

public class BookstoreTagBookList {
    public ArrayList<BookstoreTagBook> bookList;
    public ArrayList<BookstoreTag> tagList;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
