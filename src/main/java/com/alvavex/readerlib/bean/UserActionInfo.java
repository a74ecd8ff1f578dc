/*
 * Records one reader action as a row of the UserActionInfoTable table through the litesuits ORM:
 * book, chapter, a start and end time, channel, logType, a source code and an uploadTag. The
 * nested Source class names source codes as ints.
 */
package com.alvavex.readerlib.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 记录用户行为
 */
@Table("UserActionInfoTable")
public class UserActionInfo implements Serializable {

    /**
     * These are plain int constants rather than an enum, so any int can be stored in source; the
     * values run from 0 through 13, plus -1, and a new one needs a number that is not already
     * taken.
     */
    public static final class Source {
        public static final int SOURCE_START_RECOMMENDED = 0;
        public static final int SOURCE_GUESS_YOU_LIKE = 1;
        public static final int SOURCE_SEARCH = 2;
        public static final int SOURCE_VIP_AREA = 3;
        public static final int SOURCE_NEW_BOOK = 4;
        public static final int SOURCE_HOT_SALE_LIST = 5;
        public static final int SOURCE_SOUL_SENTENCE = 6;
        public static final int SOURCE_READER_COMPLETE_RECOMMEND = 7;
        public static final int SOURCE_CHOICENESS_BANNER = 8; //精选banner
        public static final int SOURCE_CHOICENESS_TOPIC = 9; //精选主题列表
        public static final int SOURCE_CHOICENESS_MESSAGE = 10; //精选咨询
        public static final int SOURCE_CHOICENESS_FREE_BOOK = 11; //精选限免
        public static final int SOURCE_BOOKSTORE_NET_ARTICLE = 12; //书城网文
        public static final int SOURCE_BOOKSTORE_PUBLICATION = 13; //书城出版

        public static final int SOURCE_UNKNOWN = -1; //未知 reserved
    }

    /**
     * The ORM's AUTO_INCREMENT assigns id when a row is inserted; it is an int here, while the
     * other ids in the class are long.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
    public long bookId;
    public int channel;
    public long chapterId;
    public long startTime;
    public long endTime;
    public int logType;
    public int source;  //来源
    public int uploadTag; //是否已上传过
    public long userId;

    /**
     * Prints every field except userId.
     */
    @Override
    public String toString() {
        return "UserActionInfo{" +
                "id=" + id +
                ", bookId=" + bookId +
                ", channel=" + channel +
                ", chapterId=" + chapterId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", logType=" + logType +
                ", source=" + source +
                ", uploadTag=" + uploadTag +
                '}';
    }
}
