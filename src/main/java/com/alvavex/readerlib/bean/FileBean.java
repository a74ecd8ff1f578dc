/*
 * Wraps a File as a list entry. isAdd, isSelect and isDelete start false. isFile also stays false
 * until a caller sets it.
 */
package com.alvavex.readerlib.bean;

import java.io.File;

public class FileBean {

    public boolean isAdd = false;
    public boolean isSelect = false;
    public boolean isFile;
    public File file;
    public boolean isDelete = false;

    @Override
    public String toString() {
        return "FileBean{" +
                "isAdd=" + isAdd +
                ", isSelect=" + isSelect +
                ", isFile=" + isFile +
                ", file=" + file +
                ", isDelete=" + isDelete +
                '}';
    }
}
