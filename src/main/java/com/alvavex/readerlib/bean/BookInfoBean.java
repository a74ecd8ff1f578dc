package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 书籍购买信息 (app/content/book/getBookInfo). Prices are in fen. Serializable because it is
 * passed to the buy screen.
 */
public class BookInfoBean implements Serializable {

    //图书Id
    public long bookId;
    //书籍名称
    public String bookName;
    //作者
    public String author;
    //封面url
    public String coverUrl;
    //图书总字数
    public long wordCount;
    //文件格式 1:txt 2:epub
    public int fileFormat;
    //epub下载地址
    public String downUrl;
    //试读章节号
    public int tryReadSerialNumber;
    //是否已购买
    public int isPay;
    //是否VIP免费
    public int isVipFree;
    //收费方式 1:按章 其他:按本
    public int chargeType;
    //千字单价
    public int unitPrice;
    //整本价格
    public int totalPrice;
    //可追加购买的章节数
    public int addToBuyChapterNum;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
