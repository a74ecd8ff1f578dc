/*
 * Holds one banner's data: its type, whether login is needed, text, image, link, related book id
 * and validity times. toString returns its Gson JSON form.
 */
package com.alvavex.readerlib.modules.books.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Banner Info
 */

public class BannerInfo implements Serializable {

    /**
     * Named values for the type field; the values 3 and 4 have no constant here.
     */
    public static class BannerType {
        public static final int TYPE_AD = 1; //广告
        public static final int TYPE_BOOK = 2; //书籍界面
        public static final int TYPE_TOPIC = 5; //专题
    }

    public int type; //1-广告，2-书籍界面，5-专题
    public int isLogin; //是否需要登录（0 不使用 1登陆后使用）
    public String description;
    public String picUrl;
    public String href;
    public long bookId;
    public long validTime;
    public long invalidTime;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
