package com.alvavex.readerlib.bean;

/**
 * Reply of app/content/note/add: the server's id of the new note.
 */
public class BookNoteBean {

    public long noteId;
}
