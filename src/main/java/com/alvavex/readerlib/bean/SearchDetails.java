/*
 * Holds the details of one book as public fields: descriptive text, counts and prices, int flags,
 * download and share links, a list of chapter strings and last-read chapter and position fields.
 * It is Serializable, and its toString prints all 29 fields in declaration order, so a field added
 * here must also be added there to show up in logs.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field then makes older serialized copies fail to deserialize.
 */
public class SearchDetails implements Serializable {
    public int addToBuyChapterNum;
    public String author;
    public long bookId;
    public String bookName;
    public String briefIntroduction;
    public int chapterCount;
    public int chargeType;
    public String coverUrl;
    public int isSerialize;
    public int isVipFree;
    public int isFree;
    public int borrowStatus; //1在库可借 2未在库或者都被借完了 3-存在未归还的图书
    public int source;
    public int totalPrice;
    public int unitPrice;
    public long wordCount;
    public int fileFormat;
    public int isPay;
    public String downloadUrl;
    public String shareUrl;
    public int hasShareUrl;
    /**
     * Stays null when unset; toString then prints chapterList=null, because the list is
     * concatenated without a null check.
     */
    public List<String> chapterList;
    public int tryReadSerialNumber;
    public int isBorrow;
    public long lastReadChapterId;
    public long lastChapterSerialNumber;
    public int lastPosition;
    /**
     * Stored as a float, unlike the int and long counters around it, so it prints with a decimal
     * point, e.g. 12.0.
     */
    public float readNum;
    public String readPosition;

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, so author='null' marks an
        // unset string while a bare 0 marks an unset number.
        return "SearchDetails{" +
                "addToBuyChapterNum=" + addToBuyChapterNum +
                ", author='" + author + '\'' +
                ", bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", briefIntroduction='" + briefIntroduction + '\'' +
                ", chapterCount=" + chapterCount +
                ", chargeType=" + chargeType +
                ", coverUrl='" + coverUrl + '\'' +
                ", isSerialize=" + isSerialize +
                ", isVipFree=" + isVipFree +
                ", isFree=" + isFree +
                ", borrowStatus=" + borrowStatus +
                ", source=" + source +
                ", totalPrice=" + totalPrice +
                ", unitPrice=" + unitPrice +
                ", wordCount=" + wordCount +
                ", fileFormat=" + fileFormat +
                ", isPay=" + isPay +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", hasShareUrl=" + hasShareUrl +
                ", chapterList=" + chapterList +
                ", tryReadSerialNumber=" + tryReadSerialNumber +
                ", isBorrow=" + isBorrow +
                ", lastReadChapterId=" + lastReadChapterId +
                ", lastChapterSerialNumber=" + lastChapterSerialNumber +
                ", lastPosition=" + lastPosition +
                ", readNum=" + readNum +
                ", readPosition='" + readPosition + '\'' +
                '}';
    }
}
