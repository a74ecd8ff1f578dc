/*
 * Carries one book's reading progress: position string, progress value, last read time and last
 * chapter.
 */
package com.alvavex.readerlib.bean;

public class BookRackProgress {
    //图书Id
    public long bookId;
    //阅读进度
    public float readNum;
    //最后阅读时间
    public long lastReadTime;
    //序列化
    public String readPosition;
    public long lastChapterId;
    public int lastPosition;
    public long lastChapterSerialNumber;
}
