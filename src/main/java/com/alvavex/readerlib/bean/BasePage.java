package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * A page of items, e.g. the chapter list of a book.
 */
public class BasePage<T> {

    public List<T> list;
}
