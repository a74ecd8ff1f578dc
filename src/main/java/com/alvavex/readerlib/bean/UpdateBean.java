/*
 * Holds update data: a code, size, download link, force-update flag, release time, tips, and both
 * a String version and an int versionCode; nothing here keeps the two version fields consistent.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

    public int code;
    public long appSize;
    public String description;
    public String downUrl;
    public int isForceUpdate;
    public long releaseTime;
    public String updateTips;
    public String version;

    public int versionCode;

}
