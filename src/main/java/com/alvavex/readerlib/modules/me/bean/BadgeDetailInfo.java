package com.alvavex.readerlib.modules.me.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 徽章   成就
 */

public class BadgeDetailInfo implements Serializable{

    /**
     *badgeDesc : 徽章详情描述
     *badgeId : 1
     *badgeTitle : 累计时长
     *badgeUrl : 图标路径
     *isEvent : 0
     *isLighten : 0
     *createTime:1
     */

    public String badgeDesc;
    public long badgeId;
    public String badgeTitle;
    public String badgeUrl;
    public int isEvent;
    public int isLighten;
    public long createTime;

    @Override
    public String toString() {
        // Builds a new Gson on every call and writes all public fields as JSON.
        return new Gson().toJson(this);
    }
}
