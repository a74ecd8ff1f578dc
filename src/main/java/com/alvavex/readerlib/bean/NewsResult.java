/*
 * Holds one page of news: pNo, pSize and totalCount describe the page, and list carries the items.
 * Each item has a title, description, author, dateStr, icon, cover and url. newsId is a String
 * although the sample shows a number.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * description : 新闻列表
 */
public class NewsResult implements Serializable{


    /**
     * pNo : 1
     * pSize : 20
     * totalCount : 1
     */

    public int pNo;
    public int pSize;
    public int totalCount;
    public List<ListBean> list;


    /**
     * Must be Serializable too, because Java serialization of the outer object writes every
     * element of list.
     */
    public static class ListBean implements Serializable{
        /**
         * dateStr : 2019-05-27
         * author : 新浪
         * title : 朋友们都在刷法拉利公司怎么还不保时捷
         * description : 其实首先品牌方宣传上都会打这张牌
         * icon :
         * url : http://www.people.com.cn/
         * newsId : 32132
         */

        public String dateStr;
        public String author;
        public String title;
        public String description;
        public String icon;
        public String coverUrl;
        public String url;
        public String newsId;


    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
