/*
 * Pairs an appNoteId with a noteId, the same two id fields that RequestSynNote carries.
 */
package com.alvavex.readerlib.bean;

public class ResponseSynNote {

    public long appNoteId;
    public long noteId;

    @Override
    public String toString() {
        return "ResponseSynNote{" +
                "appNoteId=" + appNoteId +
                ", noteId=" + noteId +
                '}';
    }
}
