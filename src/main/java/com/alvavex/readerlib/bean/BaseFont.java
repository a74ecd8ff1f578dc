package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * Reply of the font sync: the server's sync time and the fonts changed since lastSyncTime.
 */
public class BaseFont<T> {

    //本次同步时间
    public long lastSyncTime;
    //字体列表
    public List<T> list;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
