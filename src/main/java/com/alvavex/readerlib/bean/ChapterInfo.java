/*
 * Persists one chapter of a user's book as a row of ChapterTable, with its download address, local
 * path, and pay and upload flags. Equality and hashing key on userId, bookId and chapterId. The
 * auto-increment id, paths and flags therefore do not affect matches in sets or lists. exist is
 * marked @Ignore, so it lives only in memory and is not stored in the table.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table(value = "ChapterTable")
public class ChapterInfo implements Serializable {

    //主键Id
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
    //用户Id
    public long userId;
    //图书Id
    public long bookId;
    //章节Id
    public long chapterId;
    //章节编号
    public int chapterSerialNumber;
    //章节名称
    public String chapterName;
    //章节字数
    public long wordCount;
    //章节是否已支付
    public int isPay;
    //章节排版页数
    public int chapterPageNum;
    //修改时间
    public long modifyTime;
    //章节是否已上传
    public int upload;
    //章节下载地址
    public String downUrl;
    //fbReader图书Id
    public long fbReaderBookId;
    //章节本地地址
    public String savePath;

    //不存入数据库
    @Ignore
    public boolean exist;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChapterInfo that = (ChapterInfo) o;

        if (userId != that.userId)
            return false;
        if (bookId != that.bookId)
            return false;
        return chapterId == that.chapterId;

    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (bookId ^ (bookId >>> 32));
        result = 31 * result + (int) (chapterId ^ (chapterId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
