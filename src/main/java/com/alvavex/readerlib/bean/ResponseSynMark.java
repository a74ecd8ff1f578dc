/*
 * Holds the appMarkId, bookmarkId and isDelete of one bookmark; RequestSynMark carries the same
 * appMarkId and bookmarkId field names, which lets a reply be paired with its request.
 */
package com.alvavex.readerlib.bean;

public class ResponseSynMark {

    public long appMarkId;
    public long bookmarkId;
    public int isDelete;

    @Override
    public String toString() {
        return "ResponseSynMark{" +
                "appMarkId=" + appMarkId +
                ", bookmarkId=" + bookmarkId +
                ", isDelete=" + isDelete +
                '}';
    }
}
