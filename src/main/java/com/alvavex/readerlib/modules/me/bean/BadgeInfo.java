/*
 * Holds one category of a user's badges: a type code, the user id and the list of BadgeDetailInfo
 * entries. The object is Java-serializable, and toString gives its JSON form through Gson.
 */
package com.alvavex.readerlib.modules.me.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 徽章   成就
 */

public class BadgeInfo implements Serializable{
    /**
     *badgeType : 1
     *list : [{"badgeDesc":"徽章详情描述","badgeId":1,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":2,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":3,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":4,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":5,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":6,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":7,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":8,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0},{"badgeDesc":"徽章详情描述","badgeId":9,"badgeTitle":"累计时长","badgeUrl":"图标路径","isEvent":0,"isLighten":0}]
     *userId : 12345678
     */

    public int badgeType;
    public long userId;
    /**
     * These are int codes labelled by their trailing comments. The only field in this class they
     * could describe is badgeType.
     */
    public static class BadgeType{
        public static final int BADGE_TYPE_CUMULATIVE_LENGTH = 1;//累计时长
        public static final int BADGE_TYPE_READER_BOOK = 2;//看书的本数
        public static final int BADGE_TYPE_CONTINUOUS_LEARNING = 3;//连续学习
        public static final int BADGE_TYPE_ACTIVITY_BADGE = 4;//活动徽章

    }
    /**
     * Entries are serialized along with this object. The element class is Serializable too, so
     * Java serialization of the whole tree can succeed.
     */
    public List<BadgeDetailInfo> list;


    @Override
    public String toString() {
        // A new Gson is built on each call and writes every public field, nested list included.
        return new Gson().toJson(this);
    }
}
