// Stand-in for the FBReader engine: a bookmark or a note of a book, with the fields that the app's
// bookmark sync keeps (server ids and modify type: 0 in step with the server, 1 to upload, 2 to
// delete on the server). IsVisible is the kind: 0 a page bookmark, 1 a note.
package org.geometerplus.fbreader.book;

import android.text.TextUtils;

import com.alvavex.readerlib.modules.reader.SyncBookmarkInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class Bookmark implements Serializable {
    /**
     * The engine's enum also has Access; here getTimestamp gives the access time only as part of
     * Latest.
     */
    public enum DateType {
        Creation,
        Modification,
        Latest
    }

    public static class ByTimeComparator implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark bm0, Bookmark bm1) {
            final long t0 = bm0.getTimestamp(DateType.Latest);
            final long t1 = bm1.getTimestamp(DateType.Latest);
            if (t0 != t1) {
                return t0 > t1 ? -1 : 1;
            }
            if (bm0.myId != bm1.myId) {
                return bm0.myId > bm1.myId ? -1 : 1;
            }
            return bm0.Uid.compareTo(bm1.Uid);
        }
    }

    long myId;
    public final String Uid;
    final String myVersionUid;
    public final long BookId;
    final String myBookTitle;
    private String myText;
    final String myOriginalText;
    public final long CreationTimestamp;
    private long myModificationTimestamp;
    private long myAccessTimestamp;
    final String myModelId;
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;
    final int myEndParagraphIndex;
    final int myEndElementIndex;
    final int myEndCharIndex;
    public final int IsVisible;
    final int myStyleId;
    private long myServerBookmarkId;
    final long myServerBookId;
    final long myServerChapterId;
    private int myModifyType;

    public Bookmark(long id, String uid, String versionUid, long bookId, String bookTitle,
                    String text, String originalText,
                    long creationTimestamp, long modificationTimestamp, long accessTimestamp,
                    String modelId,
                    int startParagraphIndex, int startElementIndex, int startCharIndex,
                    int endParagraphIndex, int endElementIndex, int endCharIndex,
                    int isVisible, int styleId,
                    long serverBookmarkId, long serverBookId, long serverChapterId, int modifyType) {
        myId = id;
        Uid = TextUtils.isEmpty(uid) ? UUID.randomUUID().toString() : uid;
        myVersionUid = versionUid;
        BookId = bookId;
        myBookTitle = bookTitle;
        myText = text != null ? text : "";
        myOriginalText = originalText;
        CreationTimestamp = creationTimestamp;
        myModificationTimestamp = modificationTimestamp;
        myAccessTimestamp = accessTimestamp;
        myModelId = modelId;
        ParagraphIndex = startParagraphIndex;
        ElementIndex = startElementIndex;
        CharIndex = startCharIndex;
        myEndParagraphIndex = endParagraphIndex;
        myEndElementIndex = endElementIndex;
        myEndCharIndex = endCharIndex;
        IsVisible = isVisible;
        myStyleId = styleId;
        myServerBookmarkId = serverBookmarkId;
        myServerBookId = serverBookId;
        myServerChapterId = serverChapterId;
        myModifyType = modifyType;
    }

    public long getId() {
        return myId;
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text != null ? text : "";
        myModificationTimestamp = System.currentTimeMillis();
    }

    public String getOriginalText() {
        return myOriginalText;
    }

    public int getStyleId() {
        return myStyleId;
    }

    public Long getTimestamp(DateType type) {
        switch (type) {
            case Creation:
                return CreationTimestamp;
            case Modification:
                return myModificationTimestamp != 0 ? Long.valueOf(myModificationTimestamp) : null;
            default:
                return Math.max(CreationTimestamp, Math.max(myModificationTimestamp, myAccessTimestamp));
        }
    }

    long getAccessTimestamp() {
        return myAccessTimestamp;
    }

    long getModificationTimestamp() {
        return myModificationTimestamp;
    }

    public ZLTextPosition getEnd() {
        return new ZLTextPosition(myEndParagraphIndex, myEndElementIndex, myEndCharIndex);
    }

    public void markAsAccessed() {
        myAccessTimestamp = System.currentTimeMillis();
    }

    public int getModifyType() {
        return myModifyType;
    }

    public void setModifyType(int modifyType) {
        myModifyType = modifyType;
    }

    public long getServerBookmarkId() {
        return myServerBookmarkId;
    }

    public void setServerBookmarkId(long serverBookmarkId) {
        myServerBookmarkId = serverBookmarkId;
    }

    public long getServerBookId() {
        return myServerBookId;
    }

    public long getServerChapterId() {
        return myServerChapterId;
    }

    /**
     * Turns the server's bookmarks into bookmarks of the given reader book, in step with the server
     * (modify type 0). Entries the server marks as deleted are left out. A note keeps its note as
     * the text and the marked passage as the original text; a plain bookmark has the passage as its
     * text.
     */
    public static List<Bookmark> transferToSyncBookmarkInfos(long bookId, String bookTitle, List<SyncBookmarkInfo> infos) {
        final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        if (infos == null) {
            return bookmarks;
        }
        for (SyncBookmarkInfo info : infos) {
            if (info.isDelete == 1) {
                continue;
            }
            final boolean isNote = !TextUtils.isEmpty(info.noteContent);
            bookmarks.add(new Bookmark(0L, null, null, bookId, bookTitle,
                    isNote ? info.noteContent : info.originalContent,
                    isNote ? info.originalContent : null,
                    info.createTime, info.updateTime, 0L, null,
                    info.startParagraph, info.startWord, info.startCharacter,
                    info.endParagraph, info.endWord, info.endCharacter,
                    info.type, info.styleId, info.serverMarkId, info.bookId, info.chapterId, 0));
        }
        return bookmarks;
    }
}
