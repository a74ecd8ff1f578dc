/*
 * Wraps a note-deletion result; data is kept as a plain String that callers parse.
 */
package com.alvavex.readerlib.bean;

public class DelBookNote {

    /**
     * data : {"bookNoteId":0,"deleteResult":0}
     */

    public String data;

    @Override
    public String toString() {
        return "DelBookNote{" +
                "data='" + data + '\'' +
                '}';
    }

}
