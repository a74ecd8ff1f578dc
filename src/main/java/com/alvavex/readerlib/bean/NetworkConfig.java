/*
 * Holds two rule lists. ruleList pairs a keyWord with an appPackage, and websiteList pairs a
 * website with code and regkey. Entries in both carry updateTime and isDelete, and website entries
 * add isHistory.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.util.List;

public class NetworkConfig {


    public List<RuleListBean> ruleList;
    public List<WebsiteListBean> websiteList;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class WebsiteListBean {
        /**
         * code :
         * regkey :
         * updateTime : 13456545678
         * isHistory : 0
         * isDelete : 0
         */

        public String website;
        public String code;
        public String regkey;
        public long updateTime;
        public int isHistory;
        public int isDelete;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public static class RuleListBean {
        /**
         * keyWord :
         * appPackage :
         * isDelete : 0
         * updateTime : 13244567890
         */

        public String keyWord;
        public String appPackage;
        public int isDelete;
        public long updateTime;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
