/*
 * Persists a named folder as a row of FolderInfoTable, with an auto-increment id, last read time
 * and bookBelongId; toString dumps it as JSON.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 描述：文件夹
 */
@Table(value = "FolderInfoTable")
public class FolderInfo implements Serializable {


    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public long lastReadTime;
    public String folderName;
    public int bookBelongId;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
