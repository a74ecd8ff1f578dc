package com.alvavex.readerlib.bean;

import java.io.Serializable;

/**
 * A shelf book as it travels between screens (in Intents, or as Gson text from the shelf). It
 * carries the book fields of BookRackInfo, without the table's own id, so that a book converted
 * from the shelf and back keeps its name, cover and reading state. The download address is named
 * downloadUrl here, downUrl in BookRackInfo.
 */
public class BookInfo implements Serializable {

    //用户Id
    public long userId;
    //图书Id
    public long bookId;
    //书籍名称
    public String bookName;
    //作者
    public String author;
    //封面url
    public String coverUrl;
    //书籍简介
    public String briefIntroduction;
    //图书总字数
    public long wordCount;
    //图书总章节数
    public int chapterCount;
    //阅读进度
    public float readNum;
    //是否连载
    public int isSerialise;
    //是否免费
    public int isFree;
    //是否试读
    public int isTryRead;
    //试读章节号
    public int tryReadSerialNumber;
    //修改时间
    public long modifyTime;
    //最后阅读时间
    public long lastReadTime;
    //是否付费
    public int isPay;
    //是否已被删除
    public int isDel;
    //是否已上传
    public int isUpload;
    //fbReader图书id
    public long fbReaderBookId;
    //书籍存储路径
    public String savePath;
    public long lastReadChapterId;
    public int belongLocalFolder;
    //图书来源类型
    public int bookSourceType;
    //阅读位置（ReadPosition的json）
    public String readPosition;
    public int lastReadChapterSerialNumber;
    //下载地址
    public String downloadUrl;
    public int lastReadChapterWord;
    //文件格式 1:txt 2:epub
    public int fileFormat;

    public int isVipFree;
    public int hasShareUrl;
    public String shareUrl;
    public int isBorrow;
    public int isGift;
}
