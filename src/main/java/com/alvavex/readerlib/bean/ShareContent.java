/*
 * Carries the text and book data for a share as private fields behind plain getters and setters
 * that store and return values unchanged.
 */
package com.alvavex.readerlib.bean;

public class ShareContent {

    private long bookId;
    /**
     * time is a plain long set through setTime; no unit or clock is applied inside this class.
     */
    private long time;
    /**
     * setTemplateType accepts any int; the class defines no allowed values.
     */
    private int templateType;
    private String bookName;
    private String author;
    private String originalText;
    private String noteText;
    private String shareLink;
    private int bookSourceType;

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getOriginalText() {
        return originalText;
    }

    public int getBookSourceType() {
        return bookSourceType;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setBookSourceType(int bookSourceType) {
        this.bookSourceType = bookSourceType;
    }

    /**
     * Prints only bookName, author, the two texts, shareLink and bookSourceType; bookId, time and
     * templateType are left out, so logs from this method will not show them.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "bookName='" + bookName + '\'' +
                ", author='" + author + '\'' +
                ", originalText='" + originalText + '\'' +
                ", noteText='" + noteText + '\'' +
                ", shareLink='" + shareLink + '\'' +
                ", bookSourceType=" + bookSourceType +
                '}';
    }

}
