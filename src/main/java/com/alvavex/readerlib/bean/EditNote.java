/*
 * Wraps a bookmark-edit result; data is one String carrying the bookmark's fields, so callers must
 * parse it.
 */
package com.alvavex.readerlib.bean;

public class EditNote {

    /**
     * data : {"bookmarkId":4,"originalContent":"书签","bookId":2268540,"chapterId":573229425,"bookmarkResult":0,"markLocation":38,"chapterSerialNumber":3}
     */

    public String data;

    @Override
    public String toString() {
        return "EditNote{" +
                "data='" + data + '\'' +
                '}';
    }

}
