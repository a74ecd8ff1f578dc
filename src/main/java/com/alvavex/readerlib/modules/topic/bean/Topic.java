/*
 * Serializable bean for one topic category, holding its id, name, link, title, cover and banner
 * images, introduction and recommendation text.
 */
package com.alvavex.readerlib.modules.topic.bean;

import java.io.Serializable;

/**
 * 专题分类
 */

public class Topic implements Serializable {
    public int topicId;
    public String topicName;
    public String topicUrl;
    public String topicTitle;
    public String topicCoverUrl;
    public String topicBannerUrl;
    public String briefIntroduction;
    public String recommend;
}
