package com.alvavex.readerlib.bean;

/**
 * Reply of app/content/bookmark/add: the server's id of the new bookmark.
 */
public class BookMarkBean {

    public long bookmarkId;
}
