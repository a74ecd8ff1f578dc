/*
 * Holds one note record as public mutable fields: ids, a chapter, noteStart and noteEnd positions,
 * the note text and the quoted text, with a toString covering all ten fields.
 */
package com.alvavex.readerlib.bean;

public class RequestSynNote {

    public long appNoteId;
    public long bookId;
    public long chapterId;
    public long editTime;
    public int isDelete;
    /**
     * Nothing in this class compares noteStart with noteEnd; whatever range the caller assigns is
     * kept as is.
     */
    public long noteEnd;
    public long noteId;
    public long noteStart;

    public String noteThought;
    public String originalContent;

    @Override
    public String toString() {
        return "RequestSynNote{" +
                "appNoteId=" + appNoteId +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", editTime=" + editTime +
                ", isDelete=" + isDelete +
                ", noteEnd=" + noteEnd +
                ", noteId=" + noteId +
                ", noteStart=" + noteStart +
                ", noteThought='" + noteThought + '\'' +
                ", originalContent='" + originalContent + '\'' +
                '}';
    }
}
