/*
 * Serializable bean for a topic's detail: the same descriptive fields as a category plus a share
 * link and a list of books, each with id, name, author, cover and introduction.
 */
package com.alvavex.readerlib.modules.topic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专题实体类
 */
public class TopicInfoBean implements Serializable {

    public String briefIntroduction;
    public String recommend;
    public String shareUrl;
    public String topicBannerUrl;
    public String topicCoverUrl;
    public long topicId;
    public String topicName;
    public String topicTitle;
    public List<listBean> list;

    /**
     * Dumps every field in order; listBean does not override toString, so each list entry prints
     * as its class name and hash rather than its book fields.
     */
    @Override
    public String toString() {
        return "TopicInfoBean{" +
                "briefIntroduction='" + briefIntroduction + '\'' +
                ", recommend='" + recommend + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", topicBannerUrl='" + topicBannerUrl + '\'' +
                ", topicCoverUrl='" + topicCoverUrl + '\'' +
                ", topicId=" + topicId +
                ", topicName='" + topicName + '\'' +
                ", topicTitle='" + topicTitle + '\'' +
                ", list=" + list +
                '}';
    }


    private class listBean {
        public long bookId;
        public String bookName;
        public String bookAuthor;
        public String bookCoverUrl;
        public String bookBriefIntroduction;

    }

}
