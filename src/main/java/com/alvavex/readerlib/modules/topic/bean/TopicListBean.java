/*
 * Paged list of topic categories with totalCount, pNo, pSize and the Topic entries; toString
 * renders the whole page as JSON through Gson.
 */
package com.alvavex.readerlib.modules.topic.bean;

import com.google.gson.Gson;

import java.util.List;

public class TopicListBean {
    public int totalCount;
    public int pNo;
    public int pSize;
    public List<Topic> list;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
