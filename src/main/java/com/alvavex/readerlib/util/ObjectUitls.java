/*
 * Converts between the reader's book records: BookRackInfo for shelf entries, BookInfo for opening
 * and downloading, and the detail and purchase beans that become shelf entries. Each converter
 * returns null for null input and otherwise copies fields one by one into a new object. Fields
 * named differently, such as downUrl and downloadUrl, are mapped by hand. bookDetail2BookInfo runs
 * through BookRackInfo, so it picks up the current user and the timestamps set there.
 */
package com.alvavex.readerlib.util;

import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.SearchDetails;

/**
 * 书籍对象之间的转换
 */
public class ObjectUitls {

    /**
     * 书架书籍转为打开/下载用的书籍信息（除表主键外全部字段）
     */
    public static BookInfo bookRackInfo2BookInfo(BookRackInfo bookRackInfo) {
        if (bookRackInfo == null) {
            return null;
        }
        BookInfo bookInfo = new BookInfo();
        // These are plain field assignments, so object-valued fields such as strings are shared
        // with the source, not duplicated. A field added to either class must be added here and in
        // bookInfo2BookRackInfo to survive a round trip.
        bookInfo.userId = bookRackInfo.userId;
        bookInfo.bookId = bookRackInfo.bookId;
        bookInfo.bookName = bookRackInfo.bookName;
        bookInfo.author = bookRackInfo.author;
        bookInfo.coverUrl = bookRackInfo.coverUrl;
        bookInfo.briefIntroduction = bookRackInfo.briefIntroduction;
        bookInfo.wordCount = bookRackInfo.wordCount;
        bookInfo.chapterCount = bookRackInfo.chapterCount;
        bookInfo.readNum = bookRackInfo.readNum;
        bookInfo.isSerialise = bookRackInfo.isSerialise;
        bookInfo.isFree = bookRackInfo.isFree;
        bookInfo.isTryRead = bookRackInfo.isTryRead;
        bookInfo.tryReadSerialNumber = bookRackInfo.tryReadSerialNumber;
        bookInfo.modifyTime = bookRackInfo.modifyTime;
        bookInfo.lastReadTime = bookRackInfo.lastReadTime;
        bookInfo.isPay = bookRackInfo.isPay;
        bookInfo.isDel = bookRackInfo.isDel;
        bookInfo.isUpload = bookRackInfo.isUpload;
        bookInfo.fbReaderBookId = bookRackInfo.fbReaderBookId;
        bookInfo.savePath = bookRackInfo.savePath;
        // The two classes name the download URL differently; this line and its twin in
        // bookInfo2BookRackInfo keep them paired.
        bookInfo.downloadUrl = bookRackInfo.downUrl;
        bookInfo.lastReadChapterId = bookRackInfo.lastReadChapterId;
        bookInfo.belongLocalFolder = bookRackInfo.belongLocalFolder;
        bookInfo.bookSourceType = bookRackInfo.bookSourceType;
        bookInfo.readPosition = bookRackInfo.readPosition;
        bookInfo.lastReadChapterSerialNumber = bookRackInfo.lastReadChapterSerialNumber;
        bookInfo.lastReadChapterWord = bookRackInfo.lastReadChapterWord;
        bookInfo.fileFormat = bookRackInfo.fileFormat;
        bookInfo.isVipFree = bookRackInfo.isVipFree;
        bookInfo.hasShareUrl = bookRackInfo.hasShareUrl;
        bookInfo.shareUrl = bookRackInfo.shareUrl;
        bookInfo.isBorrow = bookRackInfo.isBorrow;
        bookInfo.isGift = bookRackInfo.isGift;
        return bookInfo;
    }

    /**
     * 书籍信息转为书架书籍；没有阅读时间时记为当前时间
     */
    public static BookRackInfo bookInfo2BookRackInfo(BookInfo bookInfo) {
        if (bookInfo == null) {
            return null;
        }
        BookRackInfo bookRackInfo = new BookRackInfo();
        bookRackInfo.userId = bookInfo.userId;
        bookRackInfo.bookId = bookInfo.bookId;
        bookRackInfo.bookName = bookInfo.bookName;
        bookRackInfo.author = bookInfo.author;
        bookRackInfo.coverUrl = bookInfo.coverUrl;
        bookRackInfo.briefIntroduction = bookInfo.briefIntroduction;
        bookRackInfo.wordCount = bookInfo.wordCount;
        bookRackInfo.chapterCount = bookInfo.chapterCount;
        bookRackInfo.readNum = bookInfo.readNum;
        bookRackInfo.isSerialise = bookInfo.isSerialise;
        bookRackInfo.isFree = bookInfo.isFree;
        bookRackInfo.isTryRead = bookInfo.isTryRead;
        bookRackInfo.tryReadSerialNumber = bookInfo.tryReadSerialNumber;
        bookRackInfo.modifyTime = bookInfo.modifyTime;
        // Copied even when it is 0; the fallback to the current time is applied only after all the
        // copies.
        bookRackInfo.lastReadTime = bookInfo.lastReadTime;
        bookRackInfo.isPay = bookInfo.isPay;
        bookRackInfo.isDel = bookInfo.isDel;
        bookRackInfo.isUpload = bookInfo.isUpload;
        bookRackInfo.fbReaderBookId = bookInfo.fbReaderBookId;
        bookRackInfo.savePath = bookInfo.savePath;
        bookRackInfo.downUrl = bookInfo.downloadUrl;
        bookRackInfo.lastReadChapterId = bookInfo.lastReadChapterId;
        bookRackInfo.belongLocalFolder = bookInfo.belongLocalFolder;
        bookRackInfo.bookSourceType = bookInfo.bookSourceType;
        bookRackInfo.readPosition = bookInfo.readPosition;
        bookRackInfo.lastReadChapterSerialNumber = bookInfo.lastReadChapterSerialNumber;
        bookRackInfo.lastReadChapterWord = bookInfo.lastReadChapterWord;
        bookRackInfo.fileFormat = bookInfo.fileFormat;
        bookRackInfo.isVipFree = bookInfo.isVipFree;
        bookRackInfo.hasShareUrl = bookInfo.hasShareUrl;
        bookRackInfo.shareUrl = bookInfo.shareUrl;
        bookRackInfo.isBorrow = bookInfo.isBorrow;
        bookRackInfo.isGift = bookInfo.isGift;
        // A lastReadTime of 0 is replaced by the current time from TimeUtils; any nonzero value is
        // kept as copied.
        if (bookRackInfo.lastReadTime == 0) {
            bookRackInfo.lastReadTime = TimeUtils.getCurrentTimeInLong();
        }
        return bookRackInfo;
    }

    /**
     * 书籍详情转为书籍信息
     */
    public static BookInfo bookDetail2BookInfo(SearchDetails searchDetails) {
        // Goes through the shelf record, so the BookInfo gets the current userId, with
        // lastReadTime and modifyTime set to now. Fields the details lack, such as savePath and
        // reading progress, keep their new-object values, and null details give null.
        return bookRackInfo2BookInfo(bookDetail2BookRackInfo(searchDetails));
    }

    /**
     * 书籍详情转为当前用户的书架书籍，不带阅读进度
     */
    public static BookRackInfo bookDetail2BookRackInfo(SearchDetails searchDetails) {
        if (searchDetails == null) {
            return null;
        }
        BookRackInfo bookRackInfo = new BookRackInfo();
        // userId is read from RApplication.userID at call time, so the entry carries whatever id
        // is held there at that moment.
        bookRackInfo.userId = RApplication.userID;
        bookRackInfo.bookId = searchDetails.bookId;
        bookRackInfo.bookName = searchDetails.bookName;
        bookRackInfo.author = searchDetails.author;
        bookRackInfo.coverUrl = searchDetails.coverUrl;
        bookRackInfo.briefIntroduction = searchDetails.briefIntroduction;
        bookRackInfo.wordCount = searchDetails.wordCount;
        bookRackInfo.chapterCount = searchDetails.chapterCount;
        bookRackInfo.isSerialise = searchDetails.isSerialize;
        bookRackInfo.isFree = searchDetails.isFree;
        bookRackInfo.isVipFree = searchDetails.isVipFree;
        bookRackInfo.isPay = searchDetails.isPay;
        // isTryRead is derived from isPay: only an isPay of 1 gives 0, and any other value, such
        // as 0 or 2, marks the book as a trial read with 1.
        bookRackInfo.isTryRead = searchDetails.isPay == 1 ? 0 : 1;
        bookRackInfo.tryReadSerialNumber = searchDetails.tryReadSerialNumber;
        bookRackInfo.isBorrow = searchDetails.isBorrow;
        bookRackInfo.fileFormat = searchDetails.fileFormat;
        bookRackInfo.downUrl = searchDetails.downloadUrl;
        bookRackInfo.hasShareUrl = searchDetails.hasShareUrl;
        bookRackInfo.shareUrl = searchDetails.shareUrl;
        // One timestamp feeds both fields, so lastReadTime and modifyTime are equal on a fresh
        // entry.
        long now = TimeUtils.getCurrentTimeInLong();
        bookRackInfo.lastReadTime = now;
        bookRackInfo.modifyTime = now;
        return bookRackInfo;
    }

    /**
     * 购买页的书籍信息转为当前用户的书架书籍
     */
    public static BookRackInfo bookInfoBean2BookRackInfo(BookInfoBean bookInfoBean) {
        if (bookInfoBean == null) {
            return null;
        }
        // Only the fields the purchase bean carries are set; others, such as briefIntroduction,
        // chapterCount and isFree, keep the values a new BookRackInfo has.
        BookRackInfo bookRackInfo = new BookRackInfo();
        bookRackInfo.userId = RApplication.userID;
        bookRackInfo.bookId = bookInfoBean.bookId;
        bookRackInfo.bookName = bookInfoBean.bookName;
        bookRackInfo.author = bookInfoBean.author;
        bookRackInfo.coverUrl = bookInfoBean.coverUrl;
        bookRackInfo.wordCount = bookInfoBean.wordCount;
        bookRackInfo.isVipFree = bookInfoBean.isVipFree;
        bookRackInfo.isPay = bookInfoBean.isPay;
        // Same rule as for search details: an isPay of 1 gives isTryRead 0, and anything else
        // gives 1.
        bookRackInfo.isTryRead = bookInfoBean.isPay == 1 ? 0 : 1;
        bookRackInfo.tryReadSerialNumber = bookInfoBean.tryReadSerialNumber;
        bookRackInfo.fileFormat = bookInfoBean.fileFormat;
        bookRackInfo.downUrl = bookInfoBean.downUrl;
        long now = TimeUtils.getCurrentTimeInLong();
        bookRackInfo.lastReadTime = now;
        bookRackInfo.modifyTime = now;
        return bookRackInfo;
    }
}
