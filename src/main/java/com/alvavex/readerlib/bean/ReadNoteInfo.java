package com.alvavex.readerlib.bean;

import com.alvavex.readerlib.application.RApplication;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Rows of ReadNotesTable. The local id is assigned by LiteOrm; serverNoteId holds the server's key
 * separately.
 */
@Table(value = "ReadNotesTable")
public class ReadNoteInfo implements Serializable {

    //主键Id
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public int id;
    //用户Id: a new note, made here or pulled from the server, belongs to the user signed in
    public long userId = RApplication.userID;
    //笔记Id
    public long noteId;
    //图书Id
    public long bookId;
    //章节编号
    public int chapterSerialNumber;
    //章节Id
    public long chapterId;
    //原文内容
    public String originalContent;
    //笔记内容
    public String noteThought;
    //修改时间
    public long modifyTime;
    //是否已上传
    public int uploadTag;
    //笔记起始位置
    public int noteStart;
    //笔记终止位置
    public int noteEnd;
    //是否已被删除
    public int isDel;
    //后台笔记主键
    public long serverNoteId;

    @Override
    public String toString() {
        // Leaves out id, chapterId and serverNoteId. There is no equals, so rows compare by
        // identity.
        return
                "bookId = " + bookId +
                        ",noteId = " + noteId +
                        ",noteThought = " + noteThought +
                        ",originalContent = " + originalContent +
                        ",isDel = " + isDel +
                        ",chapterSerialNumber = " + chapterSerialNumber +
                        ",modifyTime = " + modifyTime +
                        ",uploadTag = " + uploadTag +
                        ",noteStart = " + noteStart +
                        ",noteEnd = " + noteEnd;
    }
}
