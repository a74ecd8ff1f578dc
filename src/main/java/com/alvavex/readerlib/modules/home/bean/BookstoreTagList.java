/*
 * Holds the chosen and the not-chosen tags as two separate lists.
 */
package com.alvavex.readerlib.modules.home.bean;

import java.util.List;

public class BookstoreTagList {
    public List<BookstoreTag> tagChoose;
    public List<BookstoreTag> tagNotChoose;
}
