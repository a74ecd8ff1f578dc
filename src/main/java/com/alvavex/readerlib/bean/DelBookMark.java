/*
 * Wraps a bookmark-deletion result; data is kept as a plain String that callers parse.
 */
package com.alvavex.readerlib.bean;

public class DelBookMark {

    /**
     * data : {"bookmarkId":0,"deleteResult":0}
     */

    public String data;

    @Override
    public String toString() {
        return "DelBookMark{" +
                "data='" + data + '\'' +
                '}';
    }
}
