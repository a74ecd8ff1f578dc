/*
 * Holds the user's level: curScore, levelId, levelName and upgradeScore, plus levelList with every
 * level. Each LevelListBean points to the level after it through nextLevelId, so the list can be
 * walked as a chain. levelId is a long in the outer class and an int in entries.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * 用户等级信息
 */
public class LevelBean {

    /**
     * curScore : 1600
     * levelId : 9
     * levelName : 陂陀行道星难进（六级）
     * upgradeScore : 666
     */

    public int curScore;
    public long levelId;
    public String levelName;
    public int upgradeScore;
    public List<LevelListBean> levelList;

    @Override
    public String toString() {
        return "LevelBean{" +
                "curScore=" + curScore +
                ", levelId=" + levelId +
                ", levelName='" + levelName + '\'' +
                ", upgradeScore=" + upgradeScore +
                ", levelList=" + levelList +
                '}';
    }

    public static class LevelListBean {
        /**
         * levelId : 1
         * levelName :  一朝明断帝王前（一级）
         * nextLevelId : 2
         */

        public String icon;
        public int levelId;
        public String levelName;
        public int nextLevelId;

        @Override
        public String toString() {
            return "LevelListBean{" +
                    "icon='" + icon + '\'' +
                    ", levelId=" + levelId +
                    ", levelName='" + levelName + '\'' +
                    ", nextLevelId=" + nextLevelId +
                    '}';
        }
    }
}
