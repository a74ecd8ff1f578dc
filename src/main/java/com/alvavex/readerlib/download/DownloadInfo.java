/*
 * Stores one download's address, target path, owner, byte counts and state, with links to its
 * running service and progress listener that exist only in memory. The state is kept as an enum
 * ordinal and turned back into a DownloadState by getState.
 */
package com.alvavex.readerlib.download;

import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Rows of DownloadInfoTable: one download, found by url and userId. The state is stored as the
 * int stateInte; the service and listener live only in memory. equals is identity, so a queued
 * info is recognised only as the same object that holds its service.
 */
@Table(value = "DownloadInfoTable")
public class DownloadInfo {

    //主键Id
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    //下载地址
    private String url;
    //存储路径
    private String savePath;
    //用户Id
    private long userId;
    //文件总长度
    private long countLength;
    //已下载长度
    private long readLength;
    //连接超时（秒）
    private int connectonTime = 10;
    //下载状态
    private int stateInte;

    /**
     * Not stored in the table, so a row loaded from the database has no service or listener until
     * they are set again.
     */
    @Ignore
    private DownloadService service;
    @Ignore
    private DownloadOnNextListener<DownloadInfo> listener;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Total file length in bytes. ProgressDownSubscriber sets it to the range start plus the
     * reply's length.
     */
    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    /**
     * Bytes already on disk; DownloadUtil writes the next reply from this offset.
     */
    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    /**
     * Defaults to 10 seconds.
     */
    public int getConnectonTime() {
        return connectonTime;
    }

    public void setConnectonTime(int connectonTime) {
        this.connectonTime = connectonTime;
    }

    public int getStateInte() {
        return stateInte;
    }

    public void setStateInte(int stateInte) {
        this.stateInte = stateInte;
    }

    /**
     * An ordinal outside the enum gives START: stateInte 2 gives PAUSE, while 7 or -1 gives START.
     */
    public DownloadState getState() {
        DownloadState[] states = DownloadState.values();
        if (stateInte >= 0 && stateInte < states.length) {
            return states[stateInte];
        }
        return DownloadState.START;
    }

    /**
     * Stores the ordinal, so reordering DownloadState changes the meaning of rows already saved.
     */
    public void setState(DownloadState state) {
        this.stateInte = state.ordinal();
    }

    public DownloadService getService() {
        return service;
    }

    public void setService(DownloadService service) {
        this.service = service;
    }

    public DownloadOnNextListener<DownloadInfo> getListener() {
        return listener;
    }

    public void setListener(DownloadOnNextListener<DownloadInfo> listener) {
        this.listener = listener;
    }
}
