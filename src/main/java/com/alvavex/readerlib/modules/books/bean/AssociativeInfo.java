/*
 * Holds one search suggestion with its id, full name and type; toString returns its Gson JSON
 * form.
 */
package com.alvavex.readerlib.modules.books.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 搜索联想词对象
 */

public class AssociativeInfo implements Serializable {

    public long id;
    public String fullName;
    public int type;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
