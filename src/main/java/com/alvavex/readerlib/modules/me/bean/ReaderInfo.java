/*
 * Reading-card totals for one user, Java-serializable.
 */
package com.alvavex.readerlib.modules.me.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 阅读卡信息
 */

public class ReaderInfo implements Serializable{

    /**
     *totalBooks : 2
     *totalTime : 2
     *readDays : 2
     *userId : 1234
     */

    public int totalBooks;
    public long totalTime;
    public int readDays;
    public long userId;

    @Override
    public String toString() {
        // Returns all four fields as JSON through a fresh Gson instance.
        return new Gson().toJson(this);
    }
}
