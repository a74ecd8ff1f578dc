/*
 * Holds one popular search word with its type and id.
 */
package com.alvavex.readerlib.modules.books.bean;

import java.io.Serializable;

/**
 * 热门搜索信息
 */

public class HotWordInfo implements Serializable {

    public int type;
    public String word;
    public int id;
}
