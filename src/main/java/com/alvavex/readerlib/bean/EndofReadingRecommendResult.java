/*
 * Describes one book recommended at the end of reading, with its cover, author and readCount.
 * toString lists the fields alphabetically.
 */
package com.alvavex.readerlib.bean;

public class EndofReadingRecommendResult {
    /**
     * bookId : 80
     * bookName : 石油财务管理（第十一版）——第八至十一章
     * readCount : 1
     */

    public long bookId;
    public String bookName;
    public String coverUrl;
    public int readCount;
    public String author;

    @Override
    public String toString() {
        return "EndofReadingRecommendResult{" +
                "author='" + author + '\'' +
                ", bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", readCount=" + readCount +
                '}';
    }
}
