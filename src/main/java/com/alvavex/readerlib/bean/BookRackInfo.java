/*
 * Persists one book on a user's shelf as a row of BookRackInfoTable through the litesuits ORM
 * annotations, holding book metadata, reading progress and sync flags. Equality and hashing use
 * only userId, bookId and savePath. Two entries for the same user and book stored at different
 * paths therefore count as distinct. The auto-increment id and all progress fields play no part in
 * matching. toString serializes the whole object to JSON with Gson.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table(value = "BookRackInfoTable")
public class BookRackInfo implements Serializable {

    /**
     * id : 342
     * userId : 153
     * bookId : 76
     * briefIntroduction : 特色资源、集萃荟珍
     * isPay : 1
     */

    //主键Id
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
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
    //序列化
    public String readPosition;
    public int lastReadChapterSerialNumber;

    /**
     * Maps this field to the column named downloadUrl, so the stored column name differs from the
     * field name; changing the value points the field at a different column than existing tables
     * use.
     */
    @Column(value = "downloadUrl")
    public String downUrl;
    public int lastReadChapterWord;
    public int fileFormat;

    public int isVipFree;
    public int hasShareUrl;
    public String shareUrl;
    public int isBorrow;
    public int isGift;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BookRackInfo that = (BookRackInfo) o;

        if (userId != that.userId)
            return false;
        if (bookId != that.bookId)
            return false;
        // A null savePath matches only another null savePath.
        return savePath != null ? savePath.equals(that.savePath) : that.savePath == null;

    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (bookId ^ (bookId >>> 32));
        result = 31 * result + (savePath != null ? savePath.hashCode() : 0);
        return result;
    }

    /**
     * Int codes stored in fileFormat; 0 covers any format not listed.
     */
    public static class FileFormat {
        public static final int FILE_FORMAT_OTHER = 0; //其他
        public static final int FILE_FORMAT_TXT = 1; //txt格式
        public static final int FILE_FORMAT_EPUB = 2; //epub格式
        public static final int FILE_FORMAT_DOC = 3; //doc格式
        public static final int FILE_FORMAT_XLS = 4; //xls格式
        public static final int FILE_FORMAT_PDF = 5; //pdf格式
        public static final int FILE_FORMAT_PPT = 6; //ppt格式
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
