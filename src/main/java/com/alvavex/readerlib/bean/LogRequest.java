/*
 * Carries one log entry for a user, book and chapter: startTime and endTime bound it, while
 * channel, logType and source classify it. toString prints every field.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

public class LogRequest implements Serializable {

    public long userId; //用户id
    public long bookId; //图书id
    public int channel;
    public long chapterId;   //图书章节ID
    public long startTime;  //开始时间
    public long endTime;    //结束时间
    public int logType; //日志类型
    public int source;  //日志来源

    @Override
    public String toString() {
        return "LogRequest{" +
                "userId=" + userId +
                ", bookId=" + bookId +
                ", channel=" + channel +
                ", chapterId=" + chapterId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", logType=" + logType +
                ", source=" + source +
                '}';
    }
}
