/*
 * Holds one bookmark record as public mutable fields, with a toString that prints all eight of
 * them; nothing is validated, so any field left unassigned keeps Java's default of 0 or null.
 */
package com.alvavex.readerlib.bean;

public class RequestSynMark {

    public long appMarkId;
    public long bookId;
    public long bookmarkId;
    public long chapterId;
    public long createTime;
    public int isDelete;
    public int markLocation;

    public String markContent;

    @Override
    public String toString() {
        // A null markContent prints as 'null' inside the quotes, because string concatenation
        // turns a null reference into the text null.
        return "RequestSynMark{" +
                "appMarkId=" + appMarkId +
                ", bookId=" + bookId +
                ", bookmarkId=" + bookmarkId +
                ", chapterId=" + chapterId +
                ", createTime=" + createTime +
                ", isDelete=" + isDelete +
                ", markLocation=" + markLocation +
                ", markContent='" + markContent + '\'' +
                '}';
    }
}
