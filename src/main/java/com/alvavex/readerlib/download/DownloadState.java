package com.alvavex.readerlib.download;

/**
 * States of a download. DownloadInfo stores the ordinal in its stateInte column.
 */
public enum DownloadState {
    START,   //开始
    DOWN,    //下载中
    PAUSE,   //暂停
    STOP,    //停止
    ERROR,   //错误
    FINISH   //完成
}
