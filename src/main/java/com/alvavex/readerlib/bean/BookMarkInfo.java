package com.alvavex.readerlib.bean;

import com.alvavex.readerlib.application.RApplication;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Rows of BookMarksTable. id is assigned by LiteOrm on insert; serverBookMarkId holds the
 * server's key separately. Serializable because lists of marks are passed to the catalogue.
 */
@Table(value = "BookMarksTable")
public class BookMarkInfo implements Serializable {

    //主键Id
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
    /**
     * 用户Id. A new mark belongs to the user signed in when it is made; the local queries select
     * marks by the current userId.
     */
    public long userId = RApplication.userID;
    //书签Id
    public long bookMarkId;
    //图书Id
    public long bookId;
    //章节编号
    public int chapterSerialNumber;
    //章节Id
    public long chapterId;
    //书签位置
    public int markLocation;
    //书签内容
    public String marksContent;
    //修改时间
    public long modifyTime;
    //是否已上传
    public int uploadTag;
    //是否已被删除
    public int isDel;
    //后台书签主键
    public long serverBookMarkId;
}
