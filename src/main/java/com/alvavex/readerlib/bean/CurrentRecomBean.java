/*
 * Describes a recommended book: cover and picture addresses, download and share links, format
 * code, and the isPay and isVipFree flags, plus a code number. toString lists every field except
 * code, in alphabetical order, for logging.
 */
package com.alvavex.readerlib.bean;

public class CurrentRecomBean {

    /**
     * bookId : 2230319
     * isPay : 1
     * code : 0
     * bookName : 金融服务营销创新
     * briefIntroduction : 网点的核心功能与营销功能
     * fileFormat : 0
     * hasShareUrl : 1
     */

    public long bookId;
    public String picUrl;
    public int isPay;
    public int code;
    public String bookName;
    public String author;
    public String briefIntroduction;
    public String coverUrl;
    public int fileFormat;
    public String downUrl;
    public int hasShareUrl;
    public String shareUrl;
    public int isVipFree;

    @Override
    public String toString() {
        return "CurrentRecomBean{" +
                "author='" + author + '\'' +
                ", bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", briefIntroduction='" + briefIntroduction + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", fileFormat=" + fileFormat +
                ", hasShareUrl=" + hasShareUrl +
                ", isPay=" + isPay +
                ", isVipFree=" + isVipFree +
                ", picUrl='" + picUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }
}
