/*
 * Holds one bookmark or underlined note in the flat shape used for syncing, and converts reader
 * Bookmark objects into that shape. transferToBookmarks walks a list of bookmarks, drops those
 * with modify type 0, and copies ids, positions, text and timestamps into new instances. toString
 * renders an instance as JSON through Gson.
 */
package com.alvavex.readerlib.modules.reader;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;

/**
 * 书签同步的数据结构
 */
public class SyncBookmarkInfo {
    
    /**
     * bookId, chapterId and serverMarkId come from the bookmark's server-side ids, while
     * clientMarkId holds the bookmark's local id.
     */
    public long bookId;
    public long chapterId;
    public long clientMarkId;
    public long createTime;
    public int endCharacter;
    public int endParagraph;
    public int endWord;
    /**
     * 是否删除
     */
    public int isDelete;
    /**
     * 书签内容
     */
    public String noteContent;
    /**
     * 书签划线的内容		如果 noteContent  为空这里为书的内容	 如果noteContent 存在则划线的内容
     */
    public String originalContent;
    public long serverMarkId;
    /**
     * The start fields are copied from the bookmark's own CharIndex, ParagraphIndex and
     * ElementIndex, and the end fields from getEnd(), so a word here is an element index within a
     * paragraph.
     */
    public int startCharacter;
    public int startParagraph;
    public int startWord;
    public int styleId;
    /**
     *  书签类型
     */
    public int type;
    /**
     * Stays 0 when the bookmark has no modification timestamp.
     */
    public long updateTime;
    


    @Override
    public String toString() {
        // Gson writes every public field; a default Gson instance leaves out null fields, such as
        // noteContent for a plain bookmark.
        Gson gson = new Gson() ;
        return gson.toJson(this);
    }

    public static List<SyncBookmarkInfo> transferToBookmarks(List<Bookmark> bookmarks) {
        List<SyncBookmarkInfo> syncBookmarkInfos = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            // Modify type 0 is skipped and any other value produces a record; only value 2 marks
            // it deleted, so types 1 and 2 give isDelete 0 and 1.
            switch (bookmark.getModifyType()) {
                case 0:
                    // 修改类型为 0 的不同步
                    continue;
                default:
                    SyncBookmarkInfo syncBookmarkInfo = new SyncBookmarkInfo();
                    syncBookmarkInfo.bookId = bookmark.getServerBookId();
                    syncBookmarkInfo.chapterId = bookmark.getServerChapterId();
                    syncBookmarkInfo.clientMarkId = bookmark.getId();
                    syncBookmarkInfo.createTime = bookmark.getTimestamp(Bookmark.DateType.Creation);
                    syncBookmarkInfo.endCharacter = bookmark.getEnd().getCharIndex();
                    syncBookmarkInfo.endParagraph = bookmark.getEnd().getParagraphIndex();
                    syncBookmarkInfo.endWord = bookmark.getEnd().getElementIndex();
                    syncBookmarkInfo.isDelete = bookmark.getModifyType() == 2 ? 1 : 0;

                    // 划线笔记
                    if (!TextUtils.isEmpty(bookmark.getOriginalText())) {
                        // 标签
                        syncBookmarkInfo.noteContent = bookmark.getText();
                        // 正文
                        syncBookmarkInfo.originalContent = bookmark.getOriginalText();
                    } else {
                        // 正文
                        syncBookmarkInfo.originalContent = bookmark.getText();
                    }
                    syncBookmarkInfo.serverMarkId = bookmark.getServerBookmarkId();
                    syncBookmarkInfo.startCharacter = bookmark.CharIndex;
                    syncBookmarkInfo.startParagraph = bookmark.ParagraphIndex;
                    syncBookmarkInfo.startWord = bookmark.ElementIndex;
                    syncBookmarkInfo.styleId = bookmark.getStyleId();
                    // type takes the bookmark's IsVisible value unchanged.
                    syncBookmarkInfo.type = bookmark.IsVisible;
                    // Checked first so that a missing modification time leaves updateTime at 0
                    // instead of unboxing null.
                    if (bookmark.getTimestamp(Bookmark.DateType.Modification) != null) {
                        syncBookmarkInfo.updateTime = bookmark.getTimestamp(Bookmark.DateType.Modification);
                    }
                    syncBookmarkInfos.add(syncBookmarkInfo);
                    break;
            }
        }
        return syncBookmarkInfos;
    }
}
