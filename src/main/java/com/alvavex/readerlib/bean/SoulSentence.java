/*
 * Stored by the litesuits ORM in the SoulSentence table, with an ORM-assigned id, validTime and
 * invalidTime bounds, a picture URL and a link, and a type code; toString renders it as JSON
 * through Gson.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * The string names the table, so changing it makes the ORM read and write a different table from
 * the one existing rows sit in.
 */
@Table("SoulSentence")
public class SoulSentence {

    public long bookId;
    public String description;
    public String href;
    /**
     * AUTO_INCREMENT has the database assign id when a row is inserted.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public long invalidTime;
    public String picUrl;
    public int type; //0-无type 1-h5跳转 2-阅读器跳转
    public long validTime;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
