package com.alvavex.readerlib.bean;

/**
 * One row read back from the collection provider, in the column order of the query.
 */
public class CollectBean {

    //标题
    public String title;
    //图标url
    public String iconUrl;
    //链接url
    public String linkUrl;
    //收藏时间
    public long time;
    //来源
    public int source;
}
